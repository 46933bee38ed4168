// Stand-in for the IDE's DebuggerUtils: finds a free local port for a debug connection.
package com.intellij.debugger.engine;

import com.intellij.execution.ExecutionException;

import java.io.IOException;
import java.net.ServerSocket;

public class DebuggerUtils {
  private static final DebuggerUtils INSTANCE = new DebuggerUtils();

  public static DebuggerUtils getInstance() {
    return INSTANCE;
  }

  public String findAvailableDebugAddress(boolean useSockets) throws ExecutionException {
    try (ServerSocket socket = new ServerSocket(0)) {
      return String.valueOf(socket.getLocalPort());
    }
    catch (IOException e) {
      throw new ExecutionException("No free debug port: " + e.getMessage(), e);
    }
  }
}
