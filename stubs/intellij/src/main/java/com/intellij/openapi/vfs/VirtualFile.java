// Stand-in for the IDE's VirtualFile: a file of the local file system.
package com.intellij.openapi.vfs;

import java.io.File;

public class VirtualFile {
  private final File myFile;

  public VirtualFile(File file) {
    myFile = file;
  }

  public File toFile() {
    return myFile;
  }
}
