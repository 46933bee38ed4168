// Stand-in for the IDE's Task: a background task runs on its own thread with a progress indicator.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
  private final String myTitle;

  protected Task(String title) {
    myTitle = title;
  }

  public String getTitle() {
    return myTitle;
  }

  public abstract void run(ProgressIndicator indicator);

  public abstract static class Backgroundable extends Task {
    protected Backgroundable(Project project, String title, boolean canBeCancelled) {
      super(title);
    }

    public boolean shouldStartInBackground() {
      return true;
    }

    public void queue() {
      ProgressIndicator indicator = new ProgressIndicator();
      System.out.println(getTitle());
      Thread thread = new Thread(() -> run(indicator), getTitle());
      thread.setDaemon(true);
      thread.start();
    }
  }
}
