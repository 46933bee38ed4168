// Stand-in for the IDE's CloudDeploymentNameConfiguration: deployment settings with a default or custom deployment name.
package com.intellij.remoteServer.util;

import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;

public abstract class CloudDeploymentNameConfiguration<Self extends CloudDeploymentNameConfiguration<Self>> {
  private boolean myDefaultDeploymentName = true;
  private String myDeploymentName;

  public boolean isDefaultDeploymentName() {
    return myDefaultDeploymentName;
  }

  public void setDefaultDeploymentName(boolean defaultDeploymentName) {
    myDefaultDeploymentName = defaultDeploymentName;
  }

  public String getDeploymentName() {
    return myDeploymentName;
  }

  public void setDeploymentName(String deploymentName) {
    myDeploymentName = deploymentName;
  }

  public abstract void checkConfiguration(RemoteServer<?> server, DeploymentSource source) throws RuntimeConfigurationException;
}
