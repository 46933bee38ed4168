// Stand-in for the IDE's Hash: a commit id, printed as hex.
package com.intellij.vcs.log;

public class Hash {
  private final String myHex;

  public Hash(String hex) {
    myHex = hex;
  }

  @Override
  public String toString() {
    return myHex;
  }
}
