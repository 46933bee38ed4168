// Stand-in for the IDE's CloudArtifactModuleBuilderContribution: the new-module wizard's contribution that sets up an artifact deployment to the given cloud server type.
package com.intellij.openapi.module.cloud;

import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.impl.module.CloudModuleBuilder;
import com.intellij.remoteServer.impl.module.CloudModuleBuilderContribution;

public class CloudArtifactModuleBuilderContribution extends CloudModuleBuilderContribution {
  public CloudArtifactModuleBuilderContribution(CloudModuleBuilder moduleBuilder, ServerType<?> cloudType) {
    super(moduleBuilder, cloudType);
  }
}
