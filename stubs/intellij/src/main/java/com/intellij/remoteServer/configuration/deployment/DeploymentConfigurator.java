// Stand-in for the IDE's DeploymentConfigurator: makes a deployment's settings and their editor.
package com.intellij.remoteServer.configuration.deployment;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.remoteServer.configuration.RemoteServer;

public abstract class DeploymentConfigurator<D, S> {
  public abstract D createDefaultConfiguration(DeploymentSource source);

  public abstract SettingsEditor<D> createEditor(DeploymentSource source, RemoteServer<S> server);
}
