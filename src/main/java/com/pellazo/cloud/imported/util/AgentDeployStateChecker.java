package com.pellazo.cloud.imported.util;

/**
 * A check that the poller runs until it reports that it is done. Checkers are keyed by their
 * deployment model.
 */
public interface AgentDeployStateChecker {
  String getDeploymentModel();

  /**
   * Returns true when the checker is done and can be dropped.
   */
  boolean check();
}
