// Stand-in for the IDE's Project: a base directory with the artifacts and modules it is given.
package com.intellij.openapi.project;

import com.intellij.openapi.module.Module;
import com.intellij.packaging.artifacts.Artifact;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Project {
  private final File myBaseDir;
  private final List<Artifact> myArtifacts = new ArrayList<>();
  private final List<Module> myModules = new ArrayList<>();

  public Project(File baseDir) {
    myBaseDir = baseDir;
  }

  public String getBasePath() {
    return myBaseDir.getPath();
  }

  public List<Artifact> getArtifacts() {
    return myArtifacts;
  }

  public List<Module> getModules() {
    return myModules;
  }
}
