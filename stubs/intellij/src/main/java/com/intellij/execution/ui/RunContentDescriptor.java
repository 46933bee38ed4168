// Stand-in for the IDE's RunContentDescriptor: a run tab (the stand-in has no tabs to reuse).
package com.intellij.execution.ui;

public class RunContentDescriptor {
}
