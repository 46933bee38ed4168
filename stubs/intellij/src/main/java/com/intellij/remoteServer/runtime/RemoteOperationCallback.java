// Stand-in for the IDE's RemoteOperationCallback: where a remote operation reports its error.
package com.intellij.remoteServer.runtime;

public interface RemoteOperationCallback {
  void errorOccurred(String errorMessage);
}
