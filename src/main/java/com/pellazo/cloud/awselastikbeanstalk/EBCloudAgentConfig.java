/*
 * Supplies the access key, secret key and region URL from which connect builds credentials and a
 * region.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.remoteServer.agent.util.CloudAgentConfigBase;

public interface EBCloudAgentConfig extends CloudAgentConfigBase {
    String getAccessKey();
    String getSecretKey();
    String getRegionUrl();
}
