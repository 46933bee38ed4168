// Stand-in for the IDE's PhpProjectDebugConfiguration: the project's PHP debug settings.
package com.jetbrains.php.debug;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PhpProjectDebugConfiguration {
  private static final Map<Project, PhpProjectDebugConfiguration> INSTANCES = new ConcurrentHashMap<>();
  private final State myState = new State();

  public static PhpProjectDebugConfiguration getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, p -> new PhpProjectDebugConfiguration());
  }

  public State getState() {
    return myState;
  }

  public static class State {
    private int myXDebugDebugPort = 9000;
    /**
     * Has no setter, so it stays false, unlike the IDE's configurable break-at-first-line option.
     */
    private boolean myBreakAtFirstLine;

    public int getXDebugDebugPort() {
      return myXDebugDebugPort;
    }

    public void setXDebugDebugPort(int port) {
      myXDebugDebugPort = port;
    }

    public boolean isBreakAtFirstLine() {
      return myBreakAtFirstLine;
    }
  }
}
