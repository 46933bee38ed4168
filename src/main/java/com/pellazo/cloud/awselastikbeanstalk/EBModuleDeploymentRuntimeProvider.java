/*
 * Plugs the Elastic Beanstalk server type into module-based cloud deployment: the base provider
 * calls doCreateDeploymentRuntime with the module source, its content root and the runtime
 * instance, and this class answers with a git-based deployment runtime.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.deployment.ModuleDeploymentSource;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.util.CloudDeploymentNameConfiguration;
import com.intellij.remoteServer.util.CloudDeploymentRuntime;
import com.intellij.remoteServer.util.CloudModuleDeploymentRuntimeProviderBase;
import com.intellij.remoteServer.util.CloudMultiSourceServerRuntimeInstance;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.File;

public class EBModuleDeploymentRuntimeProvider extends CloudModuleDeploymentRuntimeProviderBase {

  @Override
  public ServerType<?> getServerType() {
    return EBCloudType.getInstance();
  }

  /**
   * The content root file becomes the repository root of the new runtime; constructor failures
   * surface as ServerRuntimeException.
   */
  protected CloudDeploymentRuntime doCreateDeploymentRuntime(final ModuleDeploymentSource moduleSource,
                                                             final File contentRootFile,
                                                             final CloudMultiSourceServerRuntimeInstance serverRuntime,
                                                             final DeploymentTask<? extends CloudDeploymentNameConfiguration> deploymentTask,
                                                             final DeploymentLogManager logManager) throws ServerRuntimeException {

    return new EBModuleDeploymentRuntime(serverRuntime, moduleSource, contentRootFile, deploymentTask, logManager);
  }
}
