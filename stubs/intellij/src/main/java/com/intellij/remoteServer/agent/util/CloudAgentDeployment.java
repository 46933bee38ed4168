// Stand-in for the IDE's CloudAgentDeployment: one deployment as the agent runs it.
package com.intellij.remoteServer.agent.util;

public interface CloudAgentDeployment {
  void deploy(CloudAgentDeploymentCallback callback);

  void undeploy(CloudAgentDeploymentCallback callback);
}
