package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.remoteServer.runtime.deployment.debug.DebugConnectionDataNotAvailableException;
import com.intellij.remoteServer.runtime.deployment.debug.JavaDebugConnectionData;

/**
 * A deployment runtime that tells the debug connector where its debugger attaches.
 */
public interface EBDebugConnectionDataProvider {
  JavaDebugConnectionData getDebugConnectionData() throws DebugConnectionDataNotAvailableException;
}
