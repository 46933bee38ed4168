// Stand-in for the IDE's DeploymentDataImpl: a listed deployment's name and state.
package com.intellij.remoteServer.agent.util;

public class DeploymentDataImpl implements DeploymentData {
  private final String myName;
  private final boolean myDeployed;

  public DeploymentDataImpl(String name, boolean deployed) {
    myName = name;
    myDeployed = deployed;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public boolean isDeployed() {
    return myDeployed;
  }
}
