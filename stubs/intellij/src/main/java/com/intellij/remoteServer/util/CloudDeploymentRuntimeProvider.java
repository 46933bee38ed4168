// Stand-in for the IDE's CloudDeploymentRuntimeProvider: registered in plugin.xml, lists a server type's deployment sources and makes the runtime for a source it supports (null otherwise).
package com.intellij.remoteServer.util;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;

import java.util.Collection;

public abstract class CloudDeploymentRuntimeProvider {
  public static final ExtensionPointName<CloudDeploymentRuntimeProvider> EP_NAME =
    new ExtensionPointName<>("com.intellij.remoteServer.deploymentRuntimeProvider", CloudDeploymentRuntimeProvider.class);

  public abstract ServerType<?> getServerType();

  public abstract Collection<DeploymentSource> getDeploymentSources(Project project);

  public abstract CloudDeploymentRuntime createDeploymentRuntime(DeploymentSource source,
                                                                 CloudMultiSourceServerRuntimeInstance serverRuntimeInstance,
                                                                 DeploymentTask<? extends CloudDeploymentNameConfiguration> deploymentTask,
                                                                 DeploymentLogManager logManager) throws ServerRuntimeException;
}
