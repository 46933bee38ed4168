// Stand-in for the IDE's Module: a named module with one content root.
package com.intellij.openapi.module;

import java.io.File;

public class Module {
  private final String myName;
  private final File myContentRoot;

  public Module(String name, File contentRoot) {
    myName = name;
    myContentRoot = contentRoot;
  }

  public String getName() {
    return myName;
  }

  public File getContentRoot() {
    return myContentRoot;
  }
}
