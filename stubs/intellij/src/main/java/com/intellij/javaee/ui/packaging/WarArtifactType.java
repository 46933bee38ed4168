// Stand-in for the IDE's WarArtifactType: the packaged .war artifact type.
package com.intellij.javaee.ui.packaging;

import com.intellij.packaging.artifacts.ArtifactType;

public class WarArtifactType extends ArtifactType {
  private static final WarArtifactType INSTANCE = new WarArtifactType();

  public static WarArtifactType getInstance() {
    return INSTANCE;
  }
}
