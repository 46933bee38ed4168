// Stand-in for the IDE's ModuleDeploymentSource: a module, deployed from its content root.
package com.intellij.remoteServer.configuration.deployment;

import com.intellij.openapi.module.Module;

import java.io.File;

public class ModuleDeploymentSource implements DeploymentSource {
  private final Module myModule;

  public ModuleDeploymentSource(Module module) {
    myModule = module;
  }

  public File getContentRoot() {
    return myModule.getContentRoot();
  }

  @Override
  public String getPresentableName() {
    return myModule.getName();
  }

  @Override
  public File getFile() {
    return getContentRoot();
  }

  @Override
  public boolean isArchive() {
    return false;
  }
}
