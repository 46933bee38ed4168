// Stand-in for the IDE's DeploymentLogManager: the logs of one deployment.
package com.intellij.remoteServer.runtime.deployment;

import com.intellij.remoteServer.runtime.log.LoggingHandler;

public class DeploymentLogManager {
  private final LoggingHandler myMainLoggingHandler = new LoggingHandler();

  public LoggingHandler getMainLoggingHandler() {
    return myMainLoggingHandler;
  }
}
