// Stand-in for the IDE's RepositoryDeploymentConfiguration: settings that name a git repository folder.
package com.intellij.remoteServer.impl.util;

public interface RepositoryDeploymentConfiguration {
  String getRepositoryPath();
}
