// Stand-in for the IDE's DeploymentTask: what to deploy, with which settings, in which project and mode.
package com.intellij.remoteServer.runtime.deployment;

import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;

/**
 * Built directly from its four values here, whereas the IDE declares DeploymentTask as an
 * interface.
 */
public class DeploymentTask<D> {
  private final DeploymentSource mySource;
  private final D myConfiguration;
  private final Project myProject;
  private final boolean myDebugMode;

  public DeploymentTask(DeploymentSource source, D configuration, Project project, boolean debugMode) {
    mySource = source;
    myConfiguration = configuration;
    myProject = project;
    myDebugMode = debugMode;
  }

  public DeploymentSource getSource() {
    return mySource;
  }

  public D getConfiguration() {
    return myConfiguration;
  }

  public Project getProject() {
    return myProject;
  }

  public boolean isDebugMode() {
    return myDebugMode;
  }
}
