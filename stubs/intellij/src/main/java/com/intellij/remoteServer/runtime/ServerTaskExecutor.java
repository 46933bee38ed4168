// Stand-in for the IDE's ServerTaskExecutor: runs submitted tasks one at a time on a background thread; a Throwable from a task goes to the callback.
package com.intellij.remoteServer.runtime;

import com.intellij.util.ThrowableRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServerTaskExecutor {
  private final ExecutorService myExecutor = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "Server task executor");
    thread.setDaemon(true);
    return thread;
  });

  public void submit(Runnable command) {
    myExecutor.submit(command);
  }

  public void submit(ThrowableRunnable<?> command, RemoteOperationCallback callback) {
    myExecutor.submit(() -> {
      try {
        command.run();
      }
      catch (Throwable t) {
        callback.errorOccurred(t.getMessage() != null ? t.getMessage() : t.toString());
      }
    });
  }
}
