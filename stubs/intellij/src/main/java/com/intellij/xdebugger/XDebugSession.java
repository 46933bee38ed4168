// Stand-in for the IDE's XDebugSession: a named debug session with its process and listeners.
package com.intellij.xdebugger;

import java.util.ArrayList;
import java.util.List;

public class XDebugSession {
  private final String myName;
  private final List<XDebugSessionAdapter> myListeners = new ArrayList<>();
  private XDebugProcess myProcess;

  public XDebugSession(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public XDebugProcess getDebugProcess() {
    return myProcess;
  }

  void setDebugProcess(XDebugProcess process) {
    myProcess = process;
  }

  public void addSessionListener(XDebugSessionAdapter listener) {
    myListeners.add(listener);
  }

  /**
   * Only notifies the listeners; the IDE's session also stops its debug process.
   */
  public void stop() {
    for (XDebugSessionAdapter listener : myListeners) {
      listener.sessionStopped();
    }
  }
}
