/*
 * Supplies Elastic Beanstalk runtimes for packaged WAR artifacts. getDeploymentSources offers the
 * project's artifacts of that type. createDeploymentRuntime passes a source to the base class only
 * when it is such an artifact and returns null for any other source. The base class then calls
 * doCreateDeploymentRuntime, which builds an EBDeploymentRuntime.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.javaee.ui.packaging.WarArtifactType;
import com.intellij.openapi.project.Project;
import com.intellij.packaging.artifacts.ArtifactType;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.deployment.ArtifactDeploymentSource;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.impl.configuration.deployment.JavaDeploymentSourceUtilImpl;
import com.intellij.remoteServer.impl.util.ArtifactDeploymentRuntimeProviderBase;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.util.CloudDeploymentNameConfiguration;
import com.intellij.remoteServer.util.CloudDeploymentRuntime;
import com.intellij.remoteServer.util.CloudMultiSourceServerRuntimeInstance;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.File;
import java.util.Collection;

public class EBDeploymentRuntimeProvider extends ArtifactDeploymentRuntimeProviderBase {

  /**
   * Packaged WAR is the only artifact type this provider lists or accepts; the exploded variant is
   * handled by a separate provider.
   */
  private final ArtifactType SUPPORTED_ARTIFACT_TYPE = WarArtifactType.getInstance();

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
    // True only for an artifact source whose artifact is non-null and whose type equals the WAR
    // type.
    if (EBDeploymentUtil.isSupportedArtifactDeploymentSource(source, SUPPORTED_ARTIFACT_TYPE)) {
      return super.createDeploymentRuntime(source, serverRuntimeInstance, deploymentTask, logManager);
    }
    return null;
  }

  @Override
  protected CloudDeploymentRuntime doCreateDeploymentRuntime(ArtifactDeploymentSource source, File file,
                                                             CloudMultiSourceServerRuntimeInstance serverRuntimeInstance,
                                                             DeploymentTask<? extends CloudDeploymentNameConfiguration> deploymentTask,
                                                             DeploymentLogManager logManager) throws ServerRuntimeException {
    // Both casts assume the Elastic Beanstalk server runtime and configuration. A different
    // runtime instance fails here with ClassCastException, and a different configuration fails
    // when getCloudDeploymentConfig casts it.
    return new EBDeploymentRuntime(source,
                                   (EBServerRuntimeInstance)serverRuntimeInstance,
                                   (DeploymentTask<EBDeploymentConfiguration>)deploymentTask, logManager);
  }
}
