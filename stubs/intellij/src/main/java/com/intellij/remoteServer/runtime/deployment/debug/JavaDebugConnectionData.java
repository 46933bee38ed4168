// Stand-in for the IDE's JavaDebugConnectionData: the host and port a debugger attaches to.
package com.intellij.remoteServer.runtime.deployment.debug;

public class JavaDebugConnectionData {
  private final String myHost;
  private final int myPort;

  public JavaDebugConnectionData(String host, int port) {
    myHost = host;
    myPort = port;
  }

  public String getHost() {
    return myHost;
  }

  public int getPort() {
    return myPort;
  }
}
