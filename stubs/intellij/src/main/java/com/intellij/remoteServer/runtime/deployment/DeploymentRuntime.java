// Stand-in for the IDE's DeploymentRuntime: a deployment on a running server, which can be undeployed.
package com.intellij.remoteServer.runtime.deployment;

import com.intellij.remoteServer.runtime.RemoteOperationCallback;

public abstract class DeploymentRuntime {
  public abstract void undeploy(UndeploymentTaskCallback callback);

  public interface UndeploymentTaskCallback extends RemoteOperationCallback {
    void succeeded();
  }
}
