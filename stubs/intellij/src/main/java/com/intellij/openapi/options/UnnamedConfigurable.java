// Stand-in for the IDE's UnnamedConfigurable: a settings form.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface UnnamedConfigurable {
  JComponent createComponent();

  boolean isModified();

  void apply() throws ConfigurationException;

  void reset();
}
