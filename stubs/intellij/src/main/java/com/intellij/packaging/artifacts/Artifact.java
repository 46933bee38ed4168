// Stand-in for the IDE's Artifact: a named build output of a given type.
package com.intellij.packaging.artifacts;

public class Artifact {
  private final String myName;
  private final ArtifactType myType;
  private final String myOutputFilePath;

  public Artifact(String name, ArtifactType type, String outputFilePath) {
    myName = name;
    myType = type;
    myOutputFilePath = outputFilePath;
  }

  public String getName() {
    return myName;
  }

  public ArtifactType getArtifactType() {
    return myType;
  }

  public String getOutputFilePath() {
    return myOutputFilePath;
  }
}
