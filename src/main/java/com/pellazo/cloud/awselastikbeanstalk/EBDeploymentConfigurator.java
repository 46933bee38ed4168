/*
 * Builds Elastic Beanstalk deployment settings for the run configuration framework: a fresh
 * default configuration per source, and an editor bound to the project, source and chosen server.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.util.CloudDeploymentConfiguratorBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EBDeploymentConfigurator extends CloudDeploymentConfiguratorBase<EBDeploymentConfiguration, EBServerConfiguration> {

  private final Project myProject;

  public EBDeploymentConfigurator(final Project project) {
    // Binds the base class to the EBCloudType instance found through its extension lookup.
    super(project, EBCloudType.getInstance());
    myProject = project;
  }

  protected final Project getProject() {
    return myProject;
  }

  @NotNull
  @Override
  public EBDeploymentConfiguration createDefaultConfiguration(@NotNull DeploymentSource source) {
    return new EBDeploymentConfiguration();
  }

  @Nullable
  @Override
  public SettingsEditor<EBDeploymentConfiguration> createEditor(@NotNull DeploymentSource source, @NotNull RemoteServer<EBServerConfiguration> server) {
    return new EBDeploymentEditor(myProject, source, server);
  }
}
