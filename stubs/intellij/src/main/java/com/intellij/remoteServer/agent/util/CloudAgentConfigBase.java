// Stand-in for the IDE's CloudAgentConfigBase: the settings an agent connects with.
package com.intellij.remoteServer.agent.util;

public interface CloudAgentConfigBase {
}
