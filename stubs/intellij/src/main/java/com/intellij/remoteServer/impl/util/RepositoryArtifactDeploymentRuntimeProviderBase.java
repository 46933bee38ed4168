// Stand-in for the IDE's RepositoryArtifactDeploymentRuntimeProviderBase: also passes the git repository root, the configuration's repository path or else a folder of the project named after the artifact.
package com.intellij.remoteServer.impl.util;

import com.intellij.remoteServer.configuration.deployment.ArtifactDeploymentSource;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.util.CloudDeploymentNameConfiguration;
import com.intellij.remoteServer.util.CloudDeploymentRuntime;
import com.intellij.remoteServer.util.CloudMultiSourceServerRuntimeInstance;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.File;

public abstract class RepositoryArtifactDeploymentRuntimeProviderBase extends ArtifactDeploymentRuntimeProviderBase {
  @Override
  protected CloudDeploymentRuntime doCreateDeploymentRuntime(ArtifactDeploymentSource source, File file,
                                                             CloudMultiSourceServerRuntimeInstance serverRuntimeInstance,
                                                             DeploymentTask<? extends CloudDeploymentNameConfiguration> deploymentTask,
                                                             DeploymentLogManager logManager) throws ServerRuntimeException {
    String repositoryPath = ((RepositoryDeploymentConfiguration)deploymentTask.getConfiguration()).getRepositoryPath();
    File repositoryRoot = repositoryPath != null
                          ? new File(repositoryPath)
                          : new File(deploymentTask.getProject().getBasePath(), "repositories/" + source.getArtifact().getName());
    if (!repositoryRoot.isDirectory() && !repositoryRoot.mkdirs()) {
      throw new ServerRuntimeException("Cannot create repository folder " + repositoryRoot);
    }
    return doCreateDeploymentRuntime(source, file, serverRuntimeInstance, deploymentTask, logManager, repositoryRoot);
  }

  protected abstract CloudDeploymentRuntime doCreateDeploymentRuntime(ArtifactDeploymentSource source, File file,
                                                                      CloudMultiSourceServerRuntimeInstance serverRuntimeInstance,
                                                                      DeploymentTask<? extends CloudDeploymentNameConfiguration> deploymentTask,
                                                                      DeploymentLogManager logManager,
                                                                      File repositoryRootFile) throws ServerRuntimeException;
}
