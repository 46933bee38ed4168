/*
 * Drives the plug-in's Swing forms the way a user would. Components are found by walking
 * containers and by label text, buttons are clicked, and results are read back from the
 * configuration objects and the last message box. The tests cover the server settings form, the
 * environment availability check and reloading environments and stacks. They also cover apply-time
 * validation with reset, the check of a fresh module configuration and the new module wizard
 * contribution.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.debugger.DebuggerBundle;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.module.cloud.CloudArtifactModuleBuilderContribution;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.impl.module.CloudModuleBuilder;
import com.intellij.remoteServer.impl.module.CloudModuleBuilderContribution;
import com.intellij.remoteServer.impl.module.CloudModuleBuilderContributionFactory;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.pellazo.cloud.awselastikbeanstalk.wrappers.EBEnvironmentWrapper;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.Test;

import standin.ide.Example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class EBSettingsTest {
  /**
   * Walks the tree depth first in container order. A matching component is collected but not
   * searched further, so indexes such as get(0) or get(2) rely on the form's layout order.
   */
  private static <T extends Component> List<T> find(Container container, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Component child : container.getComponents()) {
      if (type.isInstance(child)) {
        found.add(type.cast(child));
      }
      else if (child instanceof Container) {
        found.addAll(find((Container)child, type));
      }
    }
    return found;
  }

  /**
   * Returns the component attached to the label whose text equals the given one exactly, colon
   * included, and fails the test when no label matches.
   */
  private static Component labelled(Container container, String label) {
    for (JLabel candidate : find(container, JLabel.class)) {
      if (label.equals(candidate.getText())) {
        return candidate.getLabelFor();
      }
    }
    throw new AssertionError("no " + label);
  }

  /**
   * Clicks the first button with that exact text; doClick runs its listeners before returning, so
   * results can be asserted right after.
   */
  private static void click(Container container, String text) {
    for (AbstractButton button : find(container, AbstractButton.class)) {
      if (text.equals(button.getText())) {
        button.doClick();
        return;
      }
    }
    throw new AssertionError("no " + text);
  }

  /**
   * Sets both the combo's editor text and its selection, so the name is the same whichever of the
   * two the form reads.
   */
  private static void setEnvironmentName(JComponent editor, String name) {
    ((JComboBox<?>)labelled(editor, "Environment name:")).getEditor().setItem(name);
    ((JComboBox<?>)labelled(editor, "Environment name:")).setSelectedItem(name);
  }

  @Test
  public void serverSettingsFormShowsAndStoresTheSettings() throws Exception {
    EBServerConfiguration configuration = EBCloudType.getInstance().createDefaultConfiguration();
    configuration.setAccessKey("AKIA1");
    configuration.setSecretKey("secret");
    // The region is stored as a URL, here the S3 one, and the form must still pick the matching
    // region.
    configuration.setRegionUrl(EBRegion.EU_IRELAND.toS3Url());
    UnnamedConfigurable configurable = EBCloudType.getInstance().createConfigurable(configuration);
    JComponent form = configurable.createComponent();
    // reset fills the freshly created fields from the configuration before they are read.
    configurable.reset();

    JTextField accessKey = (JTextField)labelled(form, "Access key:");
    assertEquals("AKIA1", accessKey.getText());
    assertEquals("secret", new String(((JPasswordField)labelled(form, "Secret key:")).getPassword()));
    assertSame(EBRegion.EU_IRELAND, ((JComboBox<?>)labelled(form, "Region:")).getSelectedItem());
    // Right after reset the form matches the configuration; an edit makes it modified and apply
    // clears that again.
    assertFalse(configurable.isModified());

    accessKey.setText("AKIA2");
    ((JComboBox<?>)labelled(form, "Region:")).setSelectedItem(EBRegion.ASIA_TOKYO);
    assertTrue(configurable.isModified());
    configurable.apply();
    assertEquals("AKIA2", configuration.getAccessKey());
    // apply stores a region URL, which fromUrl maps back to Tokyo.
    assertSame(EBRegion.ASIA_TOKYO, EBRegion.fromUrl(configuration.getRegionUrl()));
    assertFalse(configurable.isModified());
  }

  @Test
  public void checkAvailabilityAsksAwsOnlyForAValidName() throws Exception {
    Example example = EBTestSupport.example();
    // Deploying a WAR into held-name makes that name taken for the check below.
    EBTestSupport.deploy(example, EBWarDeploymentTest.war("holder"), "held-name", false, new DeploymentLogManager());
    JComponent editor = example.createDeploymentEditor(example.createSource(EBWarDeploymentTest.war("checker"))).getComponent();

    setEnvironmentName(editor, "held-name");
    click(editor, "Check availability");
    // A taken name gives ERROR with the check message and a free name gives INFO. A name that
    // starts and ends with a hyphen gives WARNING under the check header with the edge text.
    assertEquals("ERROR " + EBBundle.getText("Env.check.message") + ": " + EBBundle.getText("Env.check.err"), Messages.getLastMessage());
    setEnvironmentName(editor, "free-name");
    click(editor, "Check availability");
    assertEquals("INFO " + EBBundle.getText("Env.check.message") + ": " + EBBundle.getText("Env.check.ok"), Messages.getLastMessage());
    setEnvironmentName(editor, "-bad-");
    click(editor, "Check availability");
    assertEquals("WARNING " + EBBundle.getText("Env.check.header") + ": " + EBBundle.getText("Env.check.warn.edge"), Messages.getLastMessage());
  }

  @Test
  public void reloadListsReadyEnvironmentsAndGroupsTheStacks() throws Exception {
    Example example = EBTestSupport.example();
    File module = EBTestSupport.folder("wiki");
    EBTestSupport.write(new File(module, "index.php"), "<?php");
    EBTestSupport.deploy(example, module, "wiki-env", false, new DeploymentLogManager());
    JComponent editor = example.createDeploymentEditor(example.createSource(module)).getComponent();

    click(editor, "Reload");
    JComboBox<?> environments = (JComboBox<?>)labelled(editor, "Environment name:");
    assertEquals(1, environments.getItemCount());
    EBEnvironmentWrapper environment = (EBEnvironmentWrapper)environments.getSelectedItem();
    assertEquals("wiki-env", environment.getEnvironmentName());
    JComboBox<?> stacks = (JComboBox<?>)labelled(editor, "Solution stack:");
    assertEquals(environment.getSolutionStackName(), stacks.getSelectedItem());
    // With an existing environment chosen, the stack box shows that environment's stack and is
    // disabled.
    assertFalse(stacks.isEnabled());
    // the predefined configurations follow the stack and environment boxes
    assertEquals("PHP", find(editor, JComboBox.class).get(2).getSelectedItem());
    // Every stack offered for this PHP module contains PHP in its name.
    for (int i = 0; i < stacks.getItemCount(); i++) {
      assertTrue(stacks.getItemAt(i).toString(), stacks.getItemAt(i).toString().contains("PHP"));
    }
  }

  @Test
  public void applyChecksTheRulesAndResetShowsTheStoredValues() throws Exception {
    Example example = EBTestSupport.example();
    DeploymentSource source = example.createSource(EBWarDeploymentTest.war("rules"));
    SettingsEditor<EBDeploymentConfiguration> editor = example.createDeploymentEditor(source);
    EBDeploymentConfiguration configuration = new EBArtifactDeploymentConfiguration();
    JComponent form = editor.getComponent();
    JTextField port = (JTextField)labelled(form, "Debug port:");
    // The first checkbox is the custom deployment name switch, and the name field is the first
    // text field next to it.
    JCheckBox customName = find(form, JCheckBox.class).get(0);
    JTextField name = find(customName.getParent(), JTextField.class).get(0);

    // Each row holds an environment name, the debug port text, a custom deployment name (empty
    // turns the checkbox off) and the expected error. "abc" is too short, "my_env" has an
    // underscore, 70000 is above the port range, "x" is no number, and "a/b" has a slash.
    String[][] rejected = {
      {"abc", "", "", EBBundle.getText("Env.check.warn.length")},
      {"my_env", "", "", EBBundle.getText("Env.check.warn.symbols")},
      {"good-env", "70000", "", DebuggerBundle.message("error.text.invalid.port")},
      {"good-env", "x", "", DebuggerBundle.message("error.text.invalid.port")},
      {"good-env", "8000", "a/b", EBBundle.getText("App.check.warn.symbols")},
    };
    for (String[] values : rejected) {
      setEnvironmentName(form, values[0]);
      port.setText(values[1]);
      customName.setSelected(!values[2].isEmpty());
      name.setText(values[2]);
      try {
        editor.applyTo(configuration);
        fail("applied " + String.join(" ", values));
      }
      catch (ConfigurationException e) {
        assertEquals(values[3], e.getMessage());
      }
    }

    // The checkbox keeps the state of the last row, which is selected for "a/b", so this apply
    // stores the custom name my-app and isDefaultDeploymentName is false.
    setEnvironmentName(form, "good-env");
    port.setText("8000");
    name.setText("my-app");
    editor.applyTo(configuration);
    assertEquals(List.of("good-env", 8000, false, "my-app", EBRegion.getDefault()),
                 List.of(configuration.getEnvironmentName(), configuration.getDebugPort(), configuration.isDefaultDeploymentName(),
                         configuration.getDeploymentName(), configuration.getRegion()));

    SettingsEditor<EBDeploymentConfiguration> other = example.createDeploymentEditor(source);
    // A second editor reset from the stored configuration must show the same values, with the
    // custom name switch on.
    other.resetFrom(configuration);
    JComponent shown = other.getComponent();
    assertEquals("good-env", ((JComboBox<?>)labelled(shown, "Environment name:")).getSelectedItem());
    assertEquals("8000", ((JTextField)labelled(shown, "Debug port:")).getText());
    assertTrue(find(shown, JCheckBox.class).get(0).isSelected());
  }

  @Test
  public void checkPassesAFreshModuleConfigurationBeforeARegionIsSet() throws Exception {
    Example example = EBTestSupport.example();
    File module = EBTestSupport.folder("fresh");
    EBTestSupport.write(new File(module, "index.php"), "<?php");
    DeploymentSource source = example.createSource(module);
    // Checking a new module configuration must pass before any region is set, with null as its
    // first argument.
    example.createDefaultConfiguration(source, "fresh-env").checkConfiguration(null, source);
  }

  @Test
  public void newModuleWizardGetsTheArtifactContributionOfTheServerType() {
    // The factory looked up for this cloud type must yield an artifact contribution bound to that
    // same type.
    CloudModuleBuilderContributionFactory factory = CloudModuleBuilderContributionFactory.getInstanceByType(EBCloudType.getInstance());
    CloudModuleBuilderContribution contribution = factory.createContribution(new CloudModuleBuilder());
    assertTrue(contribution instanceof CloudArtifactModuleBuilderContribution);
    assertSame(EBCloudType.getInstance(), contribution.getCloudType());
  }
}
