/*
 * Merges the agent logging handler and log listener interfaces so one object can serve both roles.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.remoteServer.agent.util.CloudAgentLoggingHandler;
import com.intellij.remoteServer.agent.util.log.LogListener;

public interface EBLoggingHandler extends CloudAgentLoggingHandler, LogListener {
}
