// Stand-in for the IDE's XDebuggerManager: starts debug sessions and keeps them.
package com.intellij.xdebugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class XDebuggerManager {
  private static final XDebuggerManager INSTANCE = new XDebuggerManager();
  private final List<XDebugSession> mySessions = new ArrayList<>();

  /**
   * Every project gets the same manager here, unlike the IDE, which keeps one per project.
   */
  public static XDebuggerManager getInstance(Project project) {
    return INSTANCE;
  }

  public XDebugSession startSessionAndShowTab(String sessionName, RunContentDescriptor contentToReuse, XDebugProcessStarter starter)
    throws ExecutionException {
    XDebugSession session = new XDebugSession(sessionName);
    session.setDebugProcess(starter.start(session));
    mySessions.add(session);
    System.out.println("Debug session started: " + sessionName);
    return session;
  }

  public List<XDebugSession> getDebugSessions() {
    return mySessions;
  }
}
