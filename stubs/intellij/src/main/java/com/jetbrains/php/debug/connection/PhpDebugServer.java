// Stand-in for the IDE's PhpDebugServer: gives each registered session handler an id.
package com.jetbrains.php.debug.connection;

import java.util.concurrent.atomic.AtomicInteger;

public class PhpDebugServer {
  private final AtomicInteger myNextId = new AtomicInteger(10000);

  public String registerSessionHandler(boolean singleConnection, PhpDebugConnectionManager connectionManager) {
    return String.valueOf(myNextId.incrementAndGet());
  }

  public void unregisterSessionHandler(String sessionId) {
    // nothing is kept per session
  }
}
