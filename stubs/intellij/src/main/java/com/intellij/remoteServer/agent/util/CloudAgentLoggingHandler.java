// Stand-in for the IDE's CloudAgentLoggingHandler: the deployment log an agent writes to.
package com.intellij.remoteServer.agent.util;

import com.intellij.remoteServer.agent.util.log.LogListener;

import java.io.OutputStream;

public interface CloudAgentLoggingHandler {
  void println(String message);

  LogListener getOrCreateLogListener(String pipeName);

  LogListener createConsole(String pipeName, OutputStream consoleInput);
}
