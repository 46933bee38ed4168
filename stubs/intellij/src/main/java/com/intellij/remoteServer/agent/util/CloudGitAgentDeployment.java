// Stand-in for the IDE's CloudGitAgentDeployment: a deployment that finds the git application it pushes to.
package com.intellij.remoteServer.agent.util;

public interface CloudGitAgentDeployment extends CloudAgentDeployment {
  CloudGitApplication findApplication();

  CloudGitApplication findApplication4Repository(String[] repositoryUrls);
}
