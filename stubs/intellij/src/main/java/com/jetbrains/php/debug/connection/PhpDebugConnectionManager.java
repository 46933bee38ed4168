// Stand-in for the IDE's PhpDebugConnectionManager: takes the debugger connections of one session.
package com.jetbrains.php.debug.connection;

public class PhpDebugConnectionManager {
}
