// Stand-in for the IDE's JavaDeploymentSourceUtilImpl: the project's artifacts of a type as sources.
package com.intellij.remoteServer.impl.configuration.deployment;

import com.intellij.openapi.project.Project;
import com.intellij.packaging.artifacts.Artifact;
import com.intellij.packaging.artifacts.ArtifactType;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;

import java.util.ArrayList;
import java.util.List;

public class JavaDeploymentSourceUtilImpl {
  public List<DeploymentSource> createArtifactDeploymentSources(Project project, ArtifactType type) {
    List<DeploymentSource> sources = new ArrayList<>();
    for (Artifact artifact : project.getArtifacts()) {
      if (artifact.getArtifactType().equals(type)) {
        sources.add(new ArtifactDeploymentSourceImpl(artifact));
      }
    }
    return sources;
  }
}
