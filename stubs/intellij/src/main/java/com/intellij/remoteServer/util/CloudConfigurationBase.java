// Stand-in for the IDE's CloudConfigurationBase: the base of a cloud server's stored settings.
package com.intellij.remoteServer.util;

public abstract class CloudConfigurationBase<Self extends CloudConfigurationBase<Self>> {
}
