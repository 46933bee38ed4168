// Stand-in for the IDE's ILogger: a log shared by the IDE and an agent.
package com.intellij.remoteServer.agent.util;

public interface ILogger {
  void debugEx(Exception e);

  void errorEx(Exception e);

  void debug(String message);

  void error(String message);

  void info(String message);
}
