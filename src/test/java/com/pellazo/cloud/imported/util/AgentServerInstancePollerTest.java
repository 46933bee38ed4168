/*
 * Checks how AgentServerInstancePoller handles its checkers. Checkers are stored by deployment
 * model, polled in the order they were added, and dropped once check() returns true. A checker
 * whose check() throws is reported through errorEx and kept. onInstanceStart starts a timer that
 * polls until onInstanceShutdown stops it.
 */
package com.pellazo.cloud.imported.util;

import com.intellij.remoteServer.agent.util.ILogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AgentServerInstancePollerTest {
  private final List<String> myErrors = new ArrayList<>();
  /**
   * Only errorEx messages are recorded, so myErrors holds exactly the exceptions the poller
   * reported.
   */
  private final AgentServerInstancePoller myPoller = new AgentServerInstancePoller(new ILogger() {
    public void debugEx(Exception e) {
    }

    public void errorEx(Exception e) {
      myErrors.add(e.getMessage());
    }

    public void debug(String message) {
    }

    public void error(String message) {
    }

    public void info(String message) {
    }
  });

  /**
   * Records its model in calls on every check. It throws if the model starts with "failing";
   * otherwise it returns done.
   */
  private static AgentDeployStateChecker checker(String model, List<String> calls, boolean done) {
    return new AgentDeployStateChecker() {
      public String getDeploymentModel() {
        return model;
      }

      public boolean check() {
        calls.add(model);
        if (model.startsWith("failing")) {
          throw new IllegalStateException("check of " + model + " failed");
        }
        return done;
      }
    };
  }

  @Test
  public void timerRunsCheckersUntilShutdown() throws InterruptedException {
    AtomicInteger checks = new AtomicInteger();
    CountDownLatch checked = new CountDownLatch(2);
    myPoller.putDeployStateChecker(new AgentDeployStateChecker() {
      public String getDeploymentModel() {
        return "app";
      }

      public boolean check() {
        checks.incrementAndGet();
        checked.countDown();
        return false;
      }
    });
    myPoller.onInstanceStart();
    // Two counted checks within 15 seconds show that the timer polled repeatedly on its own.
    assertTrue(checked.await(15, TimeUnit.SECONDS));
    myPoller.onInstanceShutdown();
    int checksAtShutdown = checks.get();
    // Waits long enough for the timer to fire again if it were still running; the count must not
    // change after shutdown.
    Thread.sleep(4500);
    assertEquals(checksAtShutdown, checks.get());
  }

  @Test
  public void doneCheckerIsDroppedAndFailingOneIsReportedAndKept() {
    List<String> calls = new ArrayList<>();
    myPoller.putDeployStateChecker(checker("failing", calls, false));
    myPoller.putDeployStateChecker(checker("done", calls, true));
    myPoller.putDeployStateChecker(checker("waiting", calls, false));
    myPoller.poll();
    myPoller.poll();
    // The first poll calls all three in insertion order and drops "done". The second poll calls
    // only "failing" and "waiting", so the thrown check is reported twice.
    assertEquals(List.of("failing", "done", "waiting", "failing", "waiting"), calls);
    assertEquals(List.of("check of failing failed", "check of failing failed"), myErrors);
  }

  @Test
  public void checkersAreKeyedByDeploymentModel() {
    List<String> calls = new ArrayList<>();
    myPoller.putDeployStateChecker(checker("app", calls, false));
    // The second "app" checker replaces the first under the same key, and removing "app_logger"
    // leaves a single checker, hence one call.
    myPoller.putDeployStateChecker(checker("app", calls, false));
    myPoller.putDeployStateChecker(checker("app_logger", calls, false));
    myPoller.removeDeployStateChecker("app_logger");
    myPoller.poll();
    assertEquals(List.of("app"), calls);
  }
}
