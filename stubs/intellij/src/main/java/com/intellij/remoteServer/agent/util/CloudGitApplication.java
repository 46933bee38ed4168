// Stand-in for the IDE's CloudGitApplication: a remote application reached by git.
package com.intellij.remoteServer.agent.util;

public interface CloudGitApplication extends CloudRemoteApplication {
  String getGitUrl();
}
