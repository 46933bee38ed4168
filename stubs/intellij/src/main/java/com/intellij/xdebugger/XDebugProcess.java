// Stand-in for the IDE's XDebugProcess: the process side of a debug session.
package com.intellij.xdebugger;

public abstract class XDebugProcess {
}
