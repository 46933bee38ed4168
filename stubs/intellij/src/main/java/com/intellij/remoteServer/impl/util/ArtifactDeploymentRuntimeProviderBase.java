// Stand-in for the IDE's ArtifactDeploymentRuntimeProviderBase: passes an artifact source's output file on.
package com.intellij.remoteServer.impl.util;

import com.intellij.remoteServer.configuration.deployment.ArtifactDeploymentSource;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.util.CloudDeploymentNameConfiguration;
import com.intellij.remoteServer.util.CloudDeploymentRuntime;
import com.intellij.remoteServer.util.CloudDeploymentRuntimeProvider;
import com.intellij.remoteServer.util.CloudMultiSourceServerRuntimeInstance;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.File;

public abstract class ArtifactDeploymentRuntimeProviderBase extends CloudDeploymentRuntimeProvider {
  @Override
  public CloudDeploymentRuntime createDeploymentRuntime(DeploymentSource source,
                                                        CloudMultiSourceServerRuntimeInstance serverRuntimeInstance,
                                                        DeploymentTask<? extends CloudDeploymentNameConfiguration> deploymentTask,
                                                        DeploymentLogManager logManager) throws ServerRuntimeException {
    if (!(source instanceof ArtifactDeploymentSource)) {
      return null;
    }
    ArtifactDeploymentSource artifactSource = (ArtifactDeploymentSource)source;
    // A missing artifact or a null output path fails here with a NullPointerException in this
    // stub, while the IDE's class checks both and throws ServerRuntimeException with a message.
    File file = new File(artifactSource.getArtifact().getOutputFilePath());
    return doCreateDeploymentRuntime(artifactSource, file, serverRuntimeInstance, deploymentTask, logManager);
  }

  protected abstract CloudDeploymentRuntime doCreateDeploymentRuntime(ArtifactDeploymentSource source, File file,
                                                                      CloudMultiSourceServerRuntimeInstance serverRuntimeInstance,
                                                                      DeploymentTask<? extends CloudDeploymentNameConfiguration> deploymentTask,
                                                                      DeploymentLogManager logManager) throws ServerRuntimeException;
}
