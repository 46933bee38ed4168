// Stand-in for the IDE's DebuggerBundle: the debugger's texts by key.
package com.intellij.debugger;

import java.text.MessageFormat;
import java.util.Map;

public class DebuggerBundle {
  private static final Map<String, String> TEXTS = Map.of("error.text.invalid.port", "Invalid port: enter a number from 1 to 65535");

  public static String message(String key, Object... params) {
    return MessageFormat.format(TEXTS.getOrDefault(key, key), params);
  }
}
