// Stand-in for the IDE's PhpDebugExtension: one PHP debugger (XDebug): its connection manager, its debug server and the query that starts a debug session from a browser.
package com.jetbrains.php.debug;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.debug.common.PhpDebugDriver;
import com.jetbrains.php.debug.connection.PhpDebugConnectionManager;
import com.jetbrains.php.debug.connection.PhpDebugServer;
import com.jetbrains.php.util.QueryString;

public class PhpDebugExtension {
  private final PhpDebugServer myDebugServer = new PhpDebugServer();

  public PhpDebugConnectionManager createDebugConnectionManager() {
    return new PhpDebugConnectionManager();
  }

  public PhpDebugServer startDebugServer(Project project) {
    return myDebugServer;
  }

  public PhpDebugDriver getDebugDriver() {
    return new PhpDebugDriver();
  }

  public QueryString getDebugQuery(Project project, boolean breakAtFirstLine, String sessionId) {
    QueryString query = new QueryString().add("XDEBUG_SESSION_START", sessionId);
    return breakAtFirstLine ? query.add("XDEBUG_BREAK_AT_FIRST_LINE", "1") : query;
  }
}
