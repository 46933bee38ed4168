// Stand-in for the IDE's JavaDebuggerLauncher: prints that it attaches to host:port (the stand-in has no debugger) and keeps the last connection data.
package com.intellij.remoteServer.runtime.deployment.debug;

import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.remoteServer.configuration.RemoteServer;

public class JavaDebuggerLauncher implements DebuggerLauncher<JavaDebugConnectionData> {
  private static final JavaDebuggerLauncher INSTANCE = new JavaDebuggerLauncher();
  private JavaDebugConnectionData myLastConnectionData;

  public static JavaDebuggerLauncher getInstance() {
    return INSTANCE;
  }

  @Override
  public void startDebugSession(JavaDebugConnectionData info, ExecutionEnvironment executionEnvironment, RemoteServer<?> server) {
    myLastConnectionData = info;
    System.out.println("Attaching Java debugger to " + info.getHost() + ":" + info.getPort());
  }

  public JavaDebugConnectionData getLastConnectionData() {
    return myLastConnectionData;
  }
}
