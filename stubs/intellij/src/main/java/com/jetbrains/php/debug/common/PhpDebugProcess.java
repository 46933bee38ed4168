// Stand-in for the IDE's PhpDebugProcess: a remote PHP debug process waiting for its session's connection.
package com.jetbrains.php.debug.common;

import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;

public class PhpDebugProcess extends XDebugProcess {
  private final String mySessionId;
  private final String myServerName;

  public PhpDebugProcess(XDebugSession session, String sessionId, String serverName) {
    super(session);
    mySessionId = sessionId;
    myServerName = serverName;
  }

  public String getSessionId() {
    return mySessionId;
  }

  public String getServerName() {
    return myServerName;
  }
}
