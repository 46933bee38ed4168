// Stand-in for the IDE's CloudConnectionTask: connects to the server through its type's connector and runs the task on the connected runtime; an error is shown through Messages and gives null.
package com.intellij.remoteServer.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.runtime.ServerConnector;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;
import com.intellij.remoteServer.runtime.deployment.ServerRuntimeInstance;

import java.util.concurrent.CompletableFuture;

/**
 * performSync blocks the calling thread on join and runs the task there, not under a progress task
 * as in the IDE; the project argument is ignored, so error dialogs get a null parent.
 */
public abstract class CloudConnectionTask<T, SC, DC, SR extends ServerRuntimeInstance<DC>> {
  private final String myTitle;
  private final RemoteServer<SC> myServer;

  protected CloudConnectionTask(Project project, String title, RemoteServer<SC> server) {
    myTitle = title;
    myServer = server;
  }

  protected abstract T run(SR serverRuntime) throws ServerRuntimeException;

  @SuppressWarnings("unchecked")
  public T performSync() {
    CompletableFuture<ServerRuntimeInstance<DC>> connection = new CompletableFuture<>();
    ServerConnector<DC> connector =
      (ServerConnector<DC>)myServer.getType().createConnector(myServer.getConfiguration(), new ServerTaskExecutor());
    connector.connect(new ServerConnector.ConnectionCallback<DC>() {
      @Override
      public void connected(ServerRuntimeInstance<DC> serverRuntimeInstance) {
        connection.complete(serverRuntimeInstance);
      }

      @Override
      public void errorOccurred(String errorMessage) {
        connection.completeExceptionally(new ServerRuntimeException(errorMessage));
      }
    });
    SR serverRuntime = null;
    try {
      serverRuntime = (SR)connection.join();
      return run(serverRuntime);
    }
    catch (ServerRuntimeException e) {
      Messages.showErrorDialog(null, e.getMessage(), myTitle);
    }
    catch (RuntimeException e) {
      Throwable cause = e.getCause() != null ? e.getCause() : e;
      Messages.showErrorDialog(null, cause.getMessage(), myTitle);
    }
    finally {
      if (serverRuntime != null) {
        serverRuntime.disconnect();
      }
    }
    return null;
  }
}
