// Stand-in for the IDE's DebugConnector: gives a deployment's debug connection data and the launcher that attaches to it.
package com.intellij.remoteServer.runtime.deployment.debug;

import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;

public abstract class DebugConnector<D, R extends DeploymentRuntime> {
  public abstract DebuggerLauncher<D> getLauncher();

  public abstract D getConnectionData(R runtime) throws DebugConnectionDataNotAvailableException;
}
