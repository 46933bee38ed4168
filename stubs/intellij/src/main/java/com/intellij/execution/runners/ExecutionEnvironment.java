// Stand-in for the IDE's ExecutionEnvironment: the project a run or debug session belongs to.
package com.intellij.execution.runners;

import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;

public class ExecutionEnvironment {
  private final Project myProject;

  public ExecutionEnvironment(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  public RunContentDescriptor getContentToReuse() {
    return null;
  }
}
