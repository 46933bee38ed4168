// Stand-in for the IDE's DeploymentData: a deployment the server lists.
package com.intellij.remoteServer.agent.util;

public interface DeploymentData {
  String getName();
}
