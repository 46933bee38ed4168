// Stand-in for the IDE's PhpDebugProcessFactory: makes the process of a remote PHP debug session.
package com.jetbrains.php.debug.common;

import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.php.debug.connection.PhpDebugConnectionManager;

public class PhpDebugProcessFactory {
  public static PhpDebugProcess forRemoteDebug(XDebugSession session, String sessionId, PhpDebugConnectionManager connectionManager,
                                               String serverName, PhpDebugDriver driver) {
    return new PhpDebugProcess();
  }
}
