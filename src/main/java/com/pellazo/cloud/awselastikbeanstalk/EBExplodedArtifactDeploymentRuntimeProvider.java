/*
 * Supplies Elastic Beanstalk runtimes for exploded WAR artifacts by way of a repository directory
 * that the base class provides. Sources are filtered to the exploded WAR type the same way as in
 * the packaged-WAR provider, and non-matching sources get null. doCreateDeploymentRuntime copies
 * the artifact output into the repository root and builds an EBModuleDeploymentRuntime over that
 * directory. An IOException during the copy becomes a ServerRuntimeException.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.javaee.ui.packaging.ExplodedWarArtifactType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.packaging.artifacts.ArtifactType;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.deployment.ArtifactDeploymentSource;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.impl.configuration.deployment.JavaDeploymentSourceUtilImpl;
import com.intellij.remoteServer.impl.util.RepositoryArtifactDeploymentRuntimeProviderBase;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.util.CloudDeploymentNameConfiguration;
import com.intellij.remoteServer.util.CloudDeploymentRuntime;
import com.intellij.remoteServer.util.CloudMultiSourceServerRuntimeInstance;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

public class EBExplodedArtifactDeploymentRuntimeProvider extends RepositoryArtifactDeploymentRuntimeProviderBase {

  /**
   * Exploded WAR is the only artifact type this provider lists or accepts; packaged WARs go
   * through EBDeploymentRuntimeProvider.
   */
  private final ArtifactType SUPPORTED_ARTIFACT_TYPE = ExplodedWarArtifactType.getInstance();

  @Override
  public ServerType<?> getServerType() {
    return EBCloudType.getInstance();
  }

  @Override
  public Collection<DeploymentSource> getDeploymentSources(Project project) {
    // Collect all artifacts of the supported artifact type
    JavaDeploymentSourceUtilImpl sourceUtil = new JavaDeploymentSourceUtilImpl();
    return sourceUtil.createArtifactDeploymentSources(project, SUPPORTED_ARTIFACT_TYPE);
  }

  @Override
  public CloudDeploymentRuntime createDeploymentRuntime(DeploymentSource source,
                                                        CloudMultiSourceServerRuntimeInstance serverRuntimeInstance,
                                                        DeploymentTask<? extends CloudDeploymentNameConfiguration> deploymentTask,
                                                        DeploymentLogManager logManager) throws ServerRuntimeException {
    // True only for an artifact source whose artifact is non-null and whose type is the exploded
    // WAR type.
    if (EBDeploymentUtil.isSupportedArtifactDeploymentSource(source, SUPPORTED_ARTIFACT_TYPE)) {
      return super.createDeploymentRuntime(source, serverRuntimeInstance, deploymentTask, logManager);
    }
    return null;
  }

  @Override
  protected CloudDeploymentRuntime doCreateDeploymentRuntime(ArtifactDeploymentSource artifactDeploymentSource,
                                                             File artifactFile,
                                                             CloudMultiSourceServerRuntimeInstance serverRuntimeInstance,
                                                             DeploymentTask<? extends CloudDeploymentNameConfiguration> deploymentTask,
                                                             DeploymentLogManager logManager,
                                                             File repositoryRootFile) throws ServerRuntimeException {
    try {
      // The contents of the artifact directory, not the directory itself, land in the repository
      // root. This copy runs before the runtime is built, so the runtime sees the current output.
      FileUtil.copyDirContent(artifactFile, repositoryRootFile);
      // The runtime works on the repository root rather than on the artifact output directory.
      return new EBModuleDeploymentRuntime(serverRuntimeInstance, artifactDeploymentSource, repositoryRootFile, deploymentTask, logManager);
    } catch (IOException e) {
      // Only the IOException's message is carried over; the exception itself is not attached as
      // the cause.
      throw new ServerRuntimeException("Unable to update git repository from artifact output: " + e.getMessage());
    }
  }
}
