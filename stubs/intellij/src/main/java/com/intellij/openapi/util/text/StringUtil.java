// Stand-in for the IDE's StringUtil: the string helpers the plug-in calls.
package com.intellij.openapi.util.text;

public class StringUtil {
  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }
}
