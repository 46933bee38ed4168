// Stand-in for the IDE's LogListener: receives log lines; NULL drops them.
package com.intellij.remoteServer.agent.util.log;

public interface LogListener {
  LogListener NULL = line -> {
  };

  void lineLogged(String line);
}
