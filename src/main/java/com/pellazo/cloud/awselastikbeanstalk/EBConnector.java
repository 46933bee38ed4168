/*
 * Connects to Elastic Beanstalk in the background. The connect task first downloads the client
 * library files, then passes them to a new server runtime instance, which finishes connecting and
 * reports through the same callback.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.remoteServer.runtime.ServerConnector;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;
import com.intellij.remoteServer.runtime.clientLibrary.ClientLibraryDescription;
import com.intellij.remoteServer.runtime.clientLibrary.ClientLibraryManager;
import com.intellij.util.ThrowableRunnable;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class EBConnector extends ServerConnector<EBDeploymentConfiguration> {

  private static final Logger LOG = Logger.getInstance(EBConnector.class);
  private final static String LIBRARY_ID = "awselasticbeanstalk_1.10.49-1";

  /**
   * Describes the client library by its id and the XML resource listing its files; the download in
   * connect uses it.
   */
  public static final ClientLibraryDescription LIBRARY_DESCRIPTION = new ClientLibraryDescription(LIBRARY_ID, EBConnector.class.getResource("/resources/EBClientLib.xml"));

  private final EBServerConfiguration myConfiguration;
  private final ServerTaskExecutor myTasksExecutor;

  public EBConnector(final EBServerConfiguration configuration, final ServerTaskExecutor asyncTasksExecutor) {
    myConfiguration = configuration;
    myTasksExecutor = asyncTasksExecutor;
  }

  @Override
  public void connect(@NotNull final ConnectionCallback<EBDeploymentConfiguration> callback) {
    myTasksExecutor.submit(new ThrowableRunnable<Throwable>() {
      @Override
      public void run() throws Throwable {
        List<File> libraryFiles;
        try {
          libraryFiles = ClientLibraryManager.getInstance().download(LIBRARY_DESCRIPTION);
        }
        catch (IOException e) {
          LOG.info(e);
          callback.errorOccurred("Failed to download client libraries: " + e.getMessage());
          return;
        }

        // A new runtime instance is made on every connect, sharing this connector's configuration
        // and executor.
        new EBServerRuntimeInstance(myConfiguration, myTasksExecutor, libraryFiles).connect(callback);
      }
    }, callback);
  }
}
