// Stand-in for the IDE's PhpDebugUtil: finds a PHP debugger extension by its id.
package com.jetbrains.php.debug;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PhpDebugUtil {
  private static final Map<String, PhpDebugExtension> EXTENSIONS = new ConcurrentHashMap<>();

  public static PhpDebugExtension getDebugExtensionByDebuggerId(String debuggerId) {
    return EXTENSIONS.computeIfAbsent(debuggerId, id -> new PhpDebugExtension());
  }
}
