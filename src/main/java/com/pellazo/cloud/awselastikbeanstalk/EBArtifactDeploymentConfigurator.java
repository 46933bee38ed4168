/*
 * Supplies artifact-specific pieces to the base deployment configurator by overriding two factory
 * methods: one returns the default settings object, the other builds the settings editor for a
 * given source and server.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EBArtifactDeploymentConfigurator extends EBDeploymentConfigurator {
  public EBArtifactDeploymentConfigurator(Project project) {
    super(project);
  }

  @Override
  @NotNull
  public EBDeploymentConfiguration createDefaultConfiguration(@NotNull DeploymentSource source) {
    // The source is ignored, so every source gets the same fresh configuration, with no repository
    // path set.
    return new EBArtifactDeploymentConfiguration();
  }

  @Override
  @Nullable
  public SettingsEditor<EBDeploymentConfiguration> createEditor(@NotNull DeploymentSource source, @NotNull RemoteServer<EBServerConfiguration> server) {
    // Never returns null, although the signature allows it; the project comes from the base class
    // through getProject().
    return new EBArtifactDeploymentEditor(getProject(), source, server);
  }
}
