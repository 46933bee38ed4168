// Stand-in for the IDE's DebuggerLauncher: starts a debug session from connection data.
package com.intellij.remoteServer.runtime.deployment.debug;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.remoteServer.configuration.RemoteServer;

public interface DebuggerLauncher<D> {
  void startDebugSession(D info, ExecutionEnvironment executionEnvironment, RemoteServer<?> server) throws ExecutionException;
}
