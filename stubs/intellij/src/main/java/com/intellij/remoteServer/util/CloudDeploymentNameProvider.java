// Stand-in for the IDE's CloudDeploymentNameProvider: names a deployment after its source.
package com.intellij.remoteServer.util;

import com.intellij.remoteServer.configuration.deployment.DeploymentSource;

public interface CloudDeploymentNameProvider {
  String getDeploymentName(DeploymentSource deploymentSource);
}
