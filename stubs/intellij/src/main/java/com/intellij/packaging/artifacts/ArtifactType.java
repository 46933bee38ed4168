// Stand-in for the IDE's ArtifactType: the kind of an artifact, by id.
package com.intellij.packaging.artifacts;

public abstract class ArtifactType {
  private final String myId;

  protected ArtifactType(String id) {
    myId = id;
  }

  public String getId() {
    return myId;
  }
}
