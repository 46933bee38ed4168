// Stand-in for the IDE's CloudModuleBuilderContribution: what a cloud adds to the new-module wizard.
package com.intellij.remoteServer.impl.module;

import com.intellij.remoteServer.ServerType;

public abstract class CloudModuleBuilderContribution {
  private final ServerType<?> myCloudType;

  protected CloudModuleBuilderContribution(CloudModuleBuilder moduleBuilder, ServerType<?> cloudType) {
    myCloudType = cloudType;
  }

  public ServerType<?> getCloudType() {
    return myCloudType;
  }
}
