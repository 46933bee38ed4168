/*
 * Declares the Elastic Beanstalk operations the IDE side can call on the agent beyond the generic
 * cloud Git agent contract. These are connecting with an error handler and logger, creating
 * artifact-upload or Git-based deployments, listing an application's environments, listing
 * solution stacks and checking a domain name's availability.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.remoteServer.agent.util.CloudAgentErrorHandler;
import com.intellij.remoteServer.agent.util.CloudAgentLogger;
import com.intellij.remoteServer.agent.util.CloudGitAgent;
import com.pellazo.cloud.awselastikbeanstalk.wrappers.EBEnvironmentDomain;

public interface EBCloudAgent extends CloudGitAgent<EBCloudAgentConfig, EBCloudAgentDeployment> {

    void connect(
            EBCloudAgentConfig configuration,
            CloudAgentErrorHandler errorHandler,
            CloudAgentLogger logger
    );

    EBCloudAgentDeployment createDeployment(EBCloudAgentDeploymentConfig configuration,
                                            EBLoggingHandler loggingHandler);

    EBCloudAgentDeployment createGitDeployment(EBCloudAgentDeploymentConfig configuration,
                                               EBLoggingHandler loggingHandler);

    EBEnvironmentDomain getEnvironmentDomain(String applicationName);

    String[] getSupportedSolutionStacks();

    boolean checkEnvironmentName(String domainName);
}
