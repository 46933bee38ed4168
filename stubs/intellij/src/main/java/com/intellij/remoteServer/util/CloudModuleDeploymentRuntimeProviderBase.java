// Stand-in for the IDE's CloudModuleDeploymentRuntimeProviderBase: the project's modules as sources, each deployed from its content root.
package com.intellij.remoteServer.util;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.configuration.deployment.ModuleDeploymentSource;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class CloudModuleDeploymentRuntimeProviderBase extends CloudDeploymentRuntimeProvider {
  @Override
  public Collection<DeploymentSource> getDeploymentSources(Project project) {
    List<DeploymentSource> sources = new ArrayList<>();
    for (Module module : project.getModules()) {
      sources.add(new ModuleDeploymentSource(module));
    }
    return sources;
  }

  @Override
  public CloudDeploymentRuntime createDeploymentRuntime(DeploymentSource source,
                                                        CloudMultiSourceServerRuntimeInstance serverRuntimeInstance,
                                                        DeploymentTask<? extends CloudDeploymentNameConfiguration> deploymentTask,
                                                        DeploymentLogManager logManager) throws ServerRuntimeException {
    if (!(source instanceof ModuleDeploymentSource)) {
      return null;
    }
    ModuleDeploymentSource moduleSource = (ModuleDeploymentSource)source;
    // This stub hands on the content root without checking that the module or its content root
    // exists, whereas IntelliJ throws ServerRuntimeException when either cannot be found.
    return doCreateDeploymentRuntime(moduleSource, moduleSource.getContentRoot(), serverRuntimeInstance, deploymentTask, logManager);
  }

  protected abstract CloudDeploymentRuntime doCreateDeploymentRuntime(ModuleDeploymentSource moduleSource, File contentRootFile,
                                                                      CloudMultiSourceServerRuntimeInstance serverRuntime,
                                                                      DeploymentTask<? extends CloudDeploymentNameConfiguration> deploymentTask,
                                                                      DeploymentLogManager logManager) throws ServerRuntimeException;
}
