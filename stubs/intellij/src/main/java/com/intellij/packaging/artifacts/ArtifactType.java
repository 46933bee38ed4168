// Stand-in for the IDE's ArtifactType: the kind of an artifact (one instance a kind).
package com.intellij.packaging.artifacts;

public abstract class ArtifactType {
}
