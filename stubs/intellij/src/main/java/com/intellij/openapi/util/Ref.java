// Stand-in for the IDE's Ref: a holder of one value.
package com.intellij.openapi.util;

public class Ref<T> {
  private T myValue;

  public T get() {
    return myValue;
  }

  public void set(T value) {
    myValue = value;
  }
}
