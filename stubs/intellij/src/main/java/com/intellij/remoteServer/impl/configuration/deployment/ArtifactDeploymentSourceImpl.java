// Stand-in for the IDE's ArtifactDeploymentSourceImpl: deploys an artifact's output.
package com.intellij.remoteServer.impl.configuration.deployment;

import com.intellij.packaging.artifacts.Artifact;
import com.intellij.remoteServer.configuration.deployment.ArtifactDeploymentSource;

import java.io.File;

public class ArtifactDeploymentSourceImpl implements ArtifactDeploymentSource {
  private final Artifact myArtifact;

  public ArtifactDeploymentSourceImpl(Artifact artifact) {
    myArtifact = artifact;
  }

  @Override
  public Artifact getArtifact() {
    return myArtifact;
  }

  @Override
  public String getPresentableName() {
    return myArtifact.getName();
  }

  @Override
  public File getFile() {
    return new File(myArtifact.getOutputFilePath());
  }

  /**
   * An artifact whose output is a single file (a .war) is an archive; a folder is not.
   */
  @Override
  public boolean isArchive() {
    return !getFile().isDirectory();
  }
}
