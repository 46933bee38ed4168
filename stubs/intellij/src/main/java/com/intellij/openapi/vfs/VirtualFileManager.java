// Stand-in for the IDE's VirtualFileManager: builds URLs from a protocol and a path.
package com.intellij.openapi.vfs;

public class VirtualFileManager {
  public static String constructUrl(String protocol, String path) {
    return protocol + "://" + path;
  }
}
