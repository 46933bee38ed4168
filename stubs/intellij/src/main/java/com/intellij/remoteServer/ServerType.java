// Stand-in for the IDE's ServerType: a kind of remote server, registered in plugin.xml.
package com.intellij.remoteServer;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfigurator;
import com.intellij.remoteServer.runtime.ServerConnector;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;
import com.intellij.remoteServer.runtime.deployment.debug.DebugConnector;

import javax.swing.Icon;

public abstract class ServerType<C> {
  public static final ExtensionPointName<ServerType> EP_NAME = new ExtensionPointName<>("com.intellij.remoteServer.type", ServerType.class);

  private final String myId;

  protected ServerType(String id) {
    myId = id;
  }

  public final String getId() {
    return myId;
  }

  public abstract String getPresentableName();

  public abstract Icon getIcon();

  public abstract C createDefaultConfiguration();

  public abstract UnnamedConfigurable createConfigurable(C configuration);

  public abstract DeploymentConfigurator<?, C> createDeploymentConfigurator(Project project);

  public abstract ServerConnector<?> createConnector(C configuration, ServerTaskExecutor asyncTasksExecutor);

  public DebugConnector<?, ?> createDebugConnector() {
    return null;
  }
}
