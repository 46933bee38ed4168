// Stand-in for the IDE's CloudGitAgent: an agent whose deployments may go by git.
package com.intellij.remoteServer.agent.util;

public interface CloudGitAgent<Config extends CloudAgentConfigBase, Deployment extends CloudAgentDeployment> {
  DeploymentData[] getDeployments();

  void disconnect();
}
