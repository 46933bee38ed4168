package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.impl.configuration.deployment.ArtifactDeploymentSourceImpl;

public class EBArtifactDeploymentEditor extends EBDeploymentEditor {
  public EBArtifactDeploymentEditor(Project project,
                                    DeploymentSource deploymentSource,
                                    RemoteServer<EBServerConfiguration> server) {
    // The last flag is true only for an ArtifactDeploymentSourceImpl source. Any other source kind
    // passes false.
    super(project, deploymentSource, server, (deploymentSource instanceof ArtifactDeploymentSourceImpl));
  }
}
