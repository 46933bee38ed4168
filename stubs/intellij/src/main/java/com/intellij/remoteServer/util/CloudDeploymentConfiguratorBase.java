// Stand-in for the IDE's CloudDeploymentConfiguratorBase: a deployment configurator of a cloud type.
package com.intellij.remoteServer.util;

import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfigurator;

public abstract class CloudDeploymentConfiguratorBase<DC extends CloudDeploymentNameConfiguration, SC> extends DeploymentConfigurator<DC, SC> {
  protected CloudDeploymentConfiguratorBase(Project project, ServerType<SC> serverType) {
  }
}
