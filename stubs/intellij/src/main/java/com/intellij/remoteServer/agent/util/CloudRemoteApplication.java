// Stand-in for the IDE's CloudRemoteApplication: an application on the cloud.
package com.intellij.remoteServer.agent.util;

public interface CloudRemoteApplication {
  String getName();

  String getWebUrl();
}
