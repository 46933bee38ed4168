// Stand-in for the IDE's CloudModuleBuilderContributionFactory: registered in plugin.xml, gives a cloud's contribution to the new-module wizard.
package com.intellij.remoteServer.impl.module;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.remoteServer.ServerType;

public abstract class CloudModuleBuilderContributionFactory {
  public static final ExtensionPointName<CloudModuleBuilderContributionFactory> EP_NAME =
    new ExtensionPointName<>("com.intellij.remoteServer.moduleBuilderContribution", CloudModuleBuilderContributionFactory.class);

  public abstract ServerType<?> getCloudType();

  public abstract CloudModuleBuilderContribution createContribution(CloudModuleBuilder moduleBuilder);

  /**
   * The wizard's lookup: the registered factory for the server type, or null.
   */
  public static CloudModuleBuilderContributionFactory getInstanceByType(ServerType<?> cloudType) {
    for (CloudModuleBuilderContributionFactory factory : EP_NAME.getExtensions()) {
      if (factory.getCloudType() == cloudType) {
        return factory;
      }
    }
    return null;
  }
}
