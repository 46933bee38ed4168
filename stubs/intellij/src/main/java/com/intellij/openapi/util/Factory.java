// Stand-in for the IDE's Factory: creates a new object.
package com.intellij.openapi.util;

public interface Factory<T> {
  T create();
}
