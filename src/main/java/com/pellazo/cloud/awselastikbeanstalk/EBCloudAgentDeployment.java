/*
 * Adds Elastic Beanstalk lookups to a deployment: the environment instance host, the environment
 * host and the latest application version label.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.remoteServer.agent.util.CloudAgentDeployment;
import com.intellij.remoteServer.agent.util.CloudGitAgentDeployment;

public interface EBCloudAgentDeployment extends CloudGitAgentDeployment, CloudAgentDeployment {
    String getEnvironmentInstanceHost();
    String getEnvironmentHost();
    String getLatestApplicationVersion();
}
