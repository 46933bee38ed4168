// Stand-in for the IDE's SettingsEditor: creates its component once; resetFrom and applyTo call the editor's own reset and apply.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public abstract class SettingsEditor<Settings> {
  private JComponent myComponent;

  protected abstract void resetEditorFrom(Settings settings);

  protected abstract void applyEditorTo(Settings settings) throws ConfigurationException;

  protected abstract JComponent createEditor();

  public JComponent getComponent() {
    if (myComponent == null) {
      myComponent = createEditor();
    }
    return myComponent;
  }

  public void resetFrom(Settings settings) {
    resetEditorFrom(settings);
  }

  public void applyTo(Settings settings) throws ConfigurationException {
    applyEditorTo(settings);
  }
}
