// Stand-in for the IDE's DeploymentDataImpl: a listed deployment's name.
package com.intellij.remoteServer.agent.util;

public class DeploymentDataImpl implements DeploymentData {
  private final String myName;

  public DeploymentDataImpl(String name, boolean deployed) {
    myName = name;
  }

  @Override
  public String getName() {
    return myName;
  }
}
