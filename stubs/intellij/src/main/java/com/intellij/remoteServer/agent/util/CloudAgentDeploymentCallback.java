// Stand-in for the IDE's CloudAgentDeploymentCallback: the outcome of an agent deploy or undeploy.
package com.intellij.remoteServer.agent.util;

public interface CloudAgentDeploymentCallback {
  void succeeded();

  void errorOccurred(String errorMessage);
}
