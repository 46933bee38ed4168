// Stand-in for the IDE's Application: runs UI work on the AWT event thread.
package com.intellij.openapi.application;

import java.awt.EventQueue;

public class Application {
  public void invokeLater(Runnable runnable) {
    EventQueue.invokeLater(runnable);
  }
}
