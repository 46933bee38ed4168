/*
 * Editor for artifact deployments that adds no behaviour of its own: its constructor passes the
 * project, source and server straight to the base editor.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;

public class EBArtifactDeploymentEditor extends EBDeploymentEditor {
  public EBArtifactDeploymentEditor(Project project,
                                    DeploymentSource deploymentSource,
                                    RemoteServer<EBServerConfiguration> server) {
    super(project, deploymentSource, server);
  }
}
