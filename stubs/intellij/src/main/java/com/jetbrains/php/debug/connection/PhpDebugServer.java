// Stand-in for the IDE's PhpDebugServer: keeps the session handlers registered by id.
package com.jetbrains.php.debug.connection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PhpDebugServer {
  private final AtomicInteger myNextId = new AtomicInteger(10000);
  private final Map<String, PhpDebugConnectionManager> myHandlers = new ConcurrentHashMap<>();

  public String registerSessionHandler(boolean singleConnection, PhpDebugConnectionManager connectionManager) {
    String sessionId = String.valueOf(myNextId.incrementAndGet());
    myHandlers.put(sessionId, connectionManager);
    return sessionId;
  }

  public void unregisterSessionHandler(String sessionId) {
    myHandlers.remove(sessionId);
  }
}
