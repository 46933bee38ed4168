// Stand-in for the IDE's CloudAgentLogger: an agent's debug log.
package com.intellij.remoteServer.agent.util;

public interface CloudAgentLogger {
  void debug(String message);

  void debugEx(Exception e);
}
