/*
 * Carries per-deployment settings: target environment, solution stack, debug flag and port, and
 * the uploader that runs the artifact upload.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.remoteServer.agent.util.CloudAgentDeploymentConfig;

public interface EBCloudAgentDeploymentConfig extends CloudAgentDeploymentConfig {
    String getEnvironmentName();
    String getSolutionStackName();
    boolean isDebug();
    int getDebugPort();
    EBUploader getUploader();
}
