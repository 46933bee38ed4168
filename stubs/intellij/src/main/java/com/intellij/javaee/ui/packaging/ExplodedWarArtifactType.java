// Stand-in for the IDE's ExplodedWarArtifactType: the exploded (folder) web application artifact type.
package com.intellij.javaee.ui.packaging;

import com.intellij.packaging.artifacts.ArtifactType;

public class ExplodedWarArtifactType extends ArtifactType {
  private static final ExplodedWarArtifactType INSTANCE = new ExplodedWarArtifactType();

  public static ExplodedWarArtifactType getInstance() {
    return INSTANCE;
  }
}
