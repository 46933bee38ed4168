// Stand-in for the IDE's VcsException: a version control command failed.
package com.intellij.openapi.vcs;

public class VcsException extends Exception {
  public VcsException(String message) {
    super(message);
  }
}
