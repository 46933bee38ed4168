// Stand-in for the IDE's AgentTaskExecutor: computes a value through an agent and turns an exception thrown, or an error the agent reports to it, into ServerRuntimeException.
package com.intellij.remoteServer.util;

import com.intellij.openapi.util.Computable;
import com.intellij.remoteServer.agent.util.CloudAgentErrorHandler;

public class AgentTaskExecutor implements CloudAgentErrorHandler {
  private String myErrorMessage;

  @Override
  public synchronized void onError(String message) {
    myErrorMessage = message;
  }

  public synchronized <T> T execute(Computable<T> task) throws ServerRuntimeException {
    myErrorMessage = null;
    T result;
    try {
      result = task.compute();
    }
    catch (RuntimeException e) {
      throw new ServerRuntimeException(e.getMessage() != null ? e.getMessage() : e.toString());
    }
    if (myErrorMessage != null) {
      throw new ServerRuntimeException(myErrorMessage);
    }
    return result;
  }
}
