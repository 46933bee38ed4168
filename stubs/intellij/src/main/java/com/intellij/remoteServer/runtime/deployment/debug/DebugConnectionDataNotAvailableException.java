// Stand-in for the IDE's DebugConnectionDataNotAvailableException.
package com.intellij.remoteServer.runtime.deployment.debug;

public class DebugConnectionDataNotAvailableException extends Exception {
  public DebugConnectionDataNotAvailableException(String message) {
    super(message);
  }

  public DebugConnectionDataNotAvailableException(String message, Throwable cause) {
    super(message, cause);
  }
}
