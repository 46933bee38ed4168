// Stand-in for the IDE's ExecutionException.
package com.intellij.execution;

/**
 * Lacks the IDE's Throwable-only constructor.
 */
public class ExecutionException extends Exception {
  public ExecutionException(String message) {
    super(message);
  }

  public ExecutionException(String message, Throwable cause) {
    super(message, cause);
  }
}
