/*
 * Registers Elastic Beanstalk as a remote server type in the IDE. It gives the type a name and
 * icon, creates server configurations with their settings panel, and hands out connectors that
 * start the connection. Which deployment configurator and debugger launcher it returns depends on
 * the running IDE product, and the debug connector pulls its connection data from the deployment
 * runtime.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfigurator;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.runtime.ServerConnector;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.debug.DebugConnectionDataNotAvailableException;
import com.intellij.remoteServer.runtime.deployment.debug.DebugConnector;
import com.intellij.remoteServer.runtime.deployment.debug.DebuggerLauncher;
import com.intellij.remoteServer.runtime.deployment.debug.JavaDebugConnectionData;
import com.intellij.remoteServer.runtime.deployment.debug.JavaDebuggerLauncher;
import com.intellij.remoteServer.util.CloudDeploymentNameProvider;
import com.intellij.util.PlatformUtils;
import com.pellazo.cloud.awselastikbeanstalk.php.debug.EBPhpDebugLauncher;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EBCloudType extends ServerType<EBServerConfiguration> implements CloudDeploymentNameProvider {

  /**
   * Scans the registered server type extensions and returns the first EBCloudType instance, or
   * null when none is registered.
   */
  public static EBCloudType getInstance() {
    for (ServerType serverType : EP_NAME.getExtensions()) {
      if (serverType instanceof EBCloudType) {
        return (EBCloudType)serverType;
      }
    }

    return null;
  }

  /**
   * Identifier passed to the base ServerType constructor.
   */
  public static final String CLOUD_DESCRIPTOR = "awselasticbeanstalk";

  public EBCloudType() {
    super(CLOUD_DESCRIPTOR);
  }

  @NotNull
  @Override
  public String getPresentableName() {
    return "AWS ElasticBeanstalk";
  }

  @NotNull
  @Override
  public Icon getIcon() {
    return EBIcons.ElasticBeanstalk;
  }

  @Override
  @NotNull
  public EBServerConfiguration createDefaultConfiguration() {
    return new EBServerConfiguration();
  }

  @NotNull
  @Override
  public UnnamedConfigurable createConfigurable(@NotNull EBServerConfiguration configuration) {
    return new EBCloudConfigurable(configuration);
  }

  @NotNull
  @Override
  public DeploymentConfigurator<?, EBServerConfiguration> createDeploymentConfigurator(Project project) {
    // IDEA Ultimate gets the artifact-based configurator; every other product gets the plain one.
    return PlatformUtils.isIdeaUltimate() ?
           new EBArtifactDeploymentConfigurator(project) :
           new EBDeploymentConfigurator(project);
  }

  @NotNull
  @Override
  public ServerConnector<?> createConnector(@NotNull EBServerConfiguration configuration, @NotNull ServerTaskExecutor asyncTasksExecutor) {
    return new EBConnector(configuration, asyncTasksExecutor);
  }

  @Nullable
  @SuppressWarnings("unchecked")
  @Override
  public DebugConnector<?, ?> createDebugConnector() {
    // Java debugging in IntelliJ products, PHP debugging in PhpStorm; any other product gets no
    // debug connector, so debugging is unavailable there.
    final DebuggerLauncher supportedDebugLauncher;

    if(PlatformUtils.isIntelliJ()) {
      supportedDebugLauncher = JavaDebuggerLauncher.getInstance();
    }
    else if(PlatformUtils.isPhpStorm()) {
      supportedDebugLauncher = new EBPhpDebugLauncher();
    }
    else {
      return null;
    }

    return new DebugConnector<JavaDebugConnectionData, DeploymentRuntime>() {
      @NotNull
      @Override
      public DebuggerLauncher<JavaDebugConnectionData> getLauncher() {
        return supportedDebugLauncher;
      }

      @NotNull
      @Override
      public JavaDebugConnectionData getConnectionData(@NotNull DeploymentRuntime runtime) throws DebugConnectionDataNotAvailableException {
        // Requires the runtime to implement EBDebugConnectionDataProvider; any other runtime fails
        // with ClassCastException.
        return ((EBDebugConnectionDataProvider)runtime).getDebugConnectionData();
      }
    };
  }

  @NotNull
  @Override
  public String getDeploymentName(@NotNull DeploymentSource deploymentSource) {
    // The deployment takes the source's own display name.
    return deploymentSource.getPresentableName();
  }
}
