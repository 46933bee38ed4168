/*
 * Connects to Elastic Beanstalk through a cloud agent loaded from a separate specifics jar, and
 * exposes agent queries to the rest of the plugin. Each query runs on the agent task executor, and
 * doConnect hands the server configuration and that executor to the agent.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.openapi.util.Computable;
import com.intellij.remoteServer.agent.util.CloudAgentLogger;
import com.intellij.remoteServer.agent.util.ILogger;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;
import com.intellij.remoteServer.util.CloudDeploymentNameProvider;
import com.intellij.remoteServer.util.CloudMultiSourceServerRuntimeInstance;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.pellazo.cloud.awselastikbeanstalk.wrappers.EBEnvironmentDomain;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class EBServerRuntimeInstance extends CloudMultiSourceServerRuntimeInstance<EBDeploymentConfiguration, EBCloudAgentConfig, EBCloudAgent, EBServerConfiguration>
  implements CloudDeploymentNameProvider {

  private static final String SPECIFICS_JAR_PATH = "specifics/AWSElasticBeanstalkSpecifics.jar";
  private static final String SPECIFICS_MODULE_NAME = "AwsElasticBeanstalkSrv";

  public EBServerRuntimeInstance(EBServerConfiguration configuration, ServerTaskExecutor taskExecutor, List<File> libraryFiles) throws Exception {
    // The agent class is loaded by name from the specifics jar, with ILogger shared so the agent
    // can log back into the platform.
    super(EBCloudType.getInstance(), configuration, taskExecutor, libraryFiles, Arrays.<Class>asList(ILogger.class), SPECIFICS_MODULE_NAME, SPECIFICS_JAR_PATH, EBCloudAgent.class, "com.pellazo.cloud.awselastikbeanstalk.EBCloudAgentImpl");
  }

  @NotNull
  public String getDeploymentName(@NotNull DeploymentSource source) {
    return EBCloudType.getInstance().getDeploymentName(source);
  }

  /**
   * Runs on the agent task executor; agent failures are surfaced as ServerRuntimeException.
   */
  public EBEnvironmentDomain getEnvironmentDomain(final String applicationName) throws ServerRuntimeException {
    return getAgentTaskExecutor().execute(new Computable<EBEnvironmentDomain>() {
      public EBEnvironmentDomain compute() {
        return getAgent().getEnvironmentDomain(applicationName);
      }
    });
  }

  /**
   * Returns whatever stack names the agent reports, through the same executor.
   */
  public String[] getSupportedSolutionStacks() throws ServerRuntimeException {
    return getAgentTaskExecutor().execute(new Computable<String[]>() {
      public String[] compute() {
        return getAgent().getSupportedSolutionStacks();
      }
    });
  }

  public boolean checkEnvironmentName(final String environmentName) throws ServerRuntimeException {
    return getAgentTaskExecutor().execute(new Computable<Boolean>() {
      @Override
      public Boolean compute() {
        return getAgent().checkEnvironmentName(environmentName);
      }
    });
  }

  /**
   * Lets deployment runtimes reach the agent to create deployments.
   */
  public EBCloudAgent getCloudAgent() {
    return getAgent();
  }

  @Override
  protected void doConnect(EBServerConfiguration configuration, CloudAgentLogger logger) {
    getAgent().connect(configuration, getAgentTaskExecutor(), logger);
  }
}
