// Stand-in for the IDE's Computable: a value computed on demand.
package com.intellij.openapi.util;

public interface Computable<T> {
  T compute();
}
