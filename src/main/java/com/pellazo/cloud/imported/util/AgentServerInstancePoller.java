package com.pellazo.cloud.imported.util;

import com.intellij.remoteServer.agent.util.ILogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs the registered deploy state checkers on a background timer while the server instance is up.
 * A checker whose check() returns true is dropped; one that throws is reported and kept.
 */
public class AgentServerInstancePoller {
  private static final long POLL_PERIOD_MILLIS = 2000;

  private final ILogger myLogger;
  private final Map<String, AgentDeployStateChecker> myCheckers = new LinkedHashMap<String, AgentDeployStateChecker>();
  private ScheduledExecutorService myExecutor;

  public AgentServerInstancePoller(ILogger logger) {
    myLogger = logger;
  }

  public synchronized void onInstanceStart() {
    if (myExecutor == null) {
      myExecutor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Deploy state poller");
        thread.setDaemon(true);
        return thread;
      });
      myExecutor.scheduleWithFixedDelay(this::poll, POLL_PERIOD_MILLIS, POLL_PERIOD_MILLIS, TimeUnit.MILLISECONDS);
    }
  }

  public synchronized void onInstanceShutdown() {
    if (myExecutor != null) {
      myExecutor.shutdownNow();
      myExecutor = null;
    }
  }

  /**
   * A checker replaces the one registered under the same deployment model.
   */
  public synchronized void putDeployStateChecker(AgentDeployStateChecker checker) {
    myCheckers.put(checker.getDeploymentModel(), checker);
  }

  public synchronized void removeDeployStateChecker(String deploymentModel) {
    myCheckers.remove(deploymentModel);
  }

  void poll() {
    List<AgentDeployStateChecker> checkers;
    synchronized (this) {
      checkers = new ArrayList<AgentDeployStateChecker>(myCheckers.values());
    }
    for (AgentDeployStateChecker checker : checkers) {
      try {
        if (checker.check()) {
          synchronized (this) {
            myCheckers.remove(checker.getDeploymentModel(), checker);
          }
        }
      }
      catch (Exception e) {
        myLogger.errorEx(e);
      }
    }
  }
}
