// Stand-in for the IDE's PhpDebugProcess: a remote PHP debug process waiting for its session's connection.
package com.jetbrains.php.debug.common;

import com.intellij.xdebugger.XDebugProcess;

public class PhpDebugProcess extends XDebugProcess {
}
