// Stand-in for the IDE's DeploymentSource: what is deployed.
package com.intellij.remoteServer.configuration.deployment;

import java.io.File;

public interface DeploymentSource {
  String getPresentableName();

  File getFile();

  boolean isArchive();
}
