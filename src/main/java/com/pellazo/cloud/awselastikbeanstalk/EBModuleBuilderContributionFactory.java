/*
 * Connects the EB cloud type to the IDE's cloud module builder, so the module wizard for that
 * cloud gets the platform's artifact-based contribution.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.openapi.module.cloud.CloudArtifactModuleBuilderContribution;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.impl.module.CloudModuleBuilder;
import com.intellij.remoteServer.impl.module.CloudModuleBuilderContribution;
import com.intellij.remoteServer.impl.module.CloudModuleBuilderContributionFactory;

public class EBModuleBuilderContributionFactory extends CloudModuleBuilderContributionFactory {
    @Override
    public ServerType<EBServerConfiguration> getCloudType() {
        return EBCloudType.getInstance();
    }

    @Override
    public CloudModuleBuilderContribution createContribution(CloudModuleBuilder moduleBuilder) {
        // Calls getCloudType rather than building a new type, so the contribution and this factory
        // share the same EBCloudType instance.
        return new CloudArtifactModuleBuilderContribution(moduleBuilder, getCloudType());
    }
}
