// Stand-in for the IDE's CloudDeploymentRuntime: the runtime of one deployment of a cloud server.
package com.intellij.remoteServer.util;

import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.agent.util.CloudAgentDeployment;
import com.intellij.remoteServer.agent.util.CloudRemoteApplication;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.runtime.deployment.ServerRuntimeInstance;

public abstract class CloudDeploymentRuntime extends DeploymentRuntime {
  private final Project myProject;

  public CloudDeploymentRuntime(CloudMultiSourceServerRuntimeInstance serverRuntime,
                                DeploymentSource source,
                                DeploymentTask<? extends CloudDeploymentNameConfiguration> task,
                                DeploymentLogManager logManager) throws ServerRuntimeException {
    myProject = task.getProject();
  }

  protected Project getProject() {
    return myProject;
  }

  public abstract CloudAgentDeployment getDeployment();

  public abstract void deploy(ServerRuntimeInstance.DeploymentOperationCallback callback);

  /**
   * The synchronous forms are not used by the stand-in's framework, which deploys and undeploys
   * through the callback forms.
   */
  public CloudRemoteApplication deploy() throws ServerRuntimeException {
    throw new UnsupportedOperationException();
  }

  public void undeploy() throws ServerRuntimeException {
    throw new UnsupportedOperationException();
  }
}
