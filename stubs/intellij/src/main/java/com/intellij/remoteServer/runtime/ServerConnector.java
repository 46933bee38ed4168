// Stand-in for the IDE's ServerConnector: connects to a server and hands back its runtime instance.
package com.intellij.remoteServer.runtime;

import com.intellij.remoteServer.runtime.deployment.ServerRuntimeInstance;

public abstract class ServerConnector<D> {
  public abstract void connect(ConnectionCallback<D> callback);

  public interface ConnectionCallback<D> extends RemoteOperationCallback {
    void connected(ServerRuntimeInstance<D> serverRuntimeInstance);
  }
}
