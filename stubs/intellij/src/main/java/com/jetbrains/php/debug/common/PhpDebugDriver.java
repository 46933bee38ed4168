// Stand-in for the IDE's PHP debug driver: the debugger that drives a session.
package com.jetbrains.php.debug.common;

public class PhpDebugDriver {
}
