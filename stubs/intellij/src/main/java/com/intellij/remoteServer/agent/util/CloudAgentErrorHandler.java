// Stand-in for the IDE's CloudAgentErrorHandler: where an agent reports an error.
package com.intellij.remoteServer.agent.util;

public interface CloudAgentErrorHandler {
  void onError(String message);
}
