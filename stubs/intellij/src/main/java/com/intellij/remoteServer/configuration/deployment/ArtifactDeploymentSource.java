// Stand-in for the IDE's ArtifactDeploymentSource: an artifact as a deployment source.
package com.intellij.remoteServer.configuration.deployment;

import com.intellij.packaging.artifacts.Artifact;

public interface ArtifactDeploymentSource extends DeploymentSource {
  Artifact getArtifact();
}
