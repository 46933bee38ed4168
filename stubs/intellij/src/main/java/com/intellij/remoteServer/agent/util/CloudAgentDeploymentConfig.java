// Stand-in for the IDE's CloudAgentDeploymentConfig: what the agent deploys, and under which name.
package com.intellij.remoteServer.agent.util;

import java.io.File;

public interface CloudAgentDeploymentConfig {
  String getDeploymentName();

  File getFile();
}
