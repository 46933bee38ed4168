// Stand-in for the IDE's RuntimeConfigurationWarning: a configuration problem shown as a warning.
package com.intellij.execution.configurations;

public class RuntimeConfigurationWarning extends RuntimeConfigurationException {
  public RuntimeConfigurationWarning(String message) {
    super(message);
  }
}
