/*
 * Holds the settings for an artifact deployment: the base deployment settings plus a repository
 * path, exposed through the repository deployment interface.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.remoteServer.impl.util.RepositoryDeploymentConfiguration;

public class EBArtifactDeploymentConfiguration extends EBDeploymentConfiguration implements RepositoryDeploymentConfiguration {

  /**
   * Starts as null and stays null until setRepositoryPath is called; the getter returns whatever
   * was last stored, without a default.
   */
  private String myRepositoryPath;

  @Override
  public String getRepositoryPath() {
    return myRepositoryPath;
  }

  public void setRepositoryPath(String repositoryPath) {
    myRepositoryPath = repositoryPath;
  }
}
