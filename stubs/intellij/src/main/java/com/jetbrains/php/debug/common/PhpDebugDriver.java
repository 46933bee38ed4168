// Stand-in for the IDE's PHP debug driver: names the debugger that drives a session.
package com.jetbrains.php.debug.common;

public class PhpDebugDriver {
  private final String myDebuggerId;

  public PhpDebugDriver(String debuggerId) {
    myDebuggerId = debuggerId;
  }

  public String getDebuggerId() {
    return myDebuggerId;
  }
}
