// Stand-in for the IDE's XDebugSessionAdapter: listens for a debug session's end.
package com.intellij.xdebugger;

public class XDebugSessionAdapter {
  public void sessionStopped() {
  }
}
