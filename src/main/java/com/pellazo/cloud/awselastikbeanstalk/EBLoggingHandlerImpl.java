/*
 * Sends agent log output to the deployment's main log. println appends a newline and prints, and
 * each logged line is passed to println. Requests for named log listeners or consoles get
 * LogListener.NULL, so such output is not shown.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.remoteServer.agent.util.log.LogListener;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;

import java.io.OutputStream;

public class EBLoggingHandlerImpl implements EBLoggingHandler {
  private final DeploymentLogManager myLogManager;

  public EBLoggingHandlerImpl(DeploymentLogManager manager) {
    myLogManager = manager;
  }

  @Override
  public void println(String str) {
    // The main handler is looked up from the log manager on every call instead of being cached.
    myLogManager.getMainLoggingHandler().print(str + "\n");
  }

  @Override
  public void lineLogged(String line) {
    println(line);
  }

  @Override
  public LogListener getOrCreateLogListener(String fullName) {
    return LogListener.NULL;
  }

  @Override
  public LogListener createConsole(String pipeName, OutputStream consoleInput) {
    return LogListener.NULL;
  }
}
