/*
 * Builds and drives the settings form for an Elastic Beanstalk deployment: a deployment-name
 * panel, an editable environment-name combo, predefined-configuration and solution-stack combos,
 * and a debug-port field. The constructor picks the configuration keys for the running IDE and
 * sorts the solution stacks cached in the shared server configuration under them. Reload and Check
 * availability run synchronous connection tasks against the server and feed the results back into
 * the combos. resetEditorFrom and applyEditorTo copy values between the form and an
 * EBDeploymentConfiguration, validating the application name, debug port and environment name on
 * apply. $$$setupUI$$$ must run before any widget is touched, so the constructor calls it first.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.debugger.DebuggerBundle;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.configuration.deployment.ModuleDeploymentSource;
import com.intellij.remoteServer.util.CloudConnectionTask;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.PlatformUtils;
import com.pellazo.cloud.awselastikbeanstalk.wrappers.EBEnvironmentDomain;
import com.pellazo.cloud.awselastikbeanstalk.wrappers.EBEnvironmentWrapper;
import com.pellazo.cloud.awselastikbeanstalk.wrappers.EBEnvironmentWrapperImpl;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EBDeploymentEditor extends SettingsEditor<EBDeploymentConfiguration> {
  /**
   * These keys are matched as substrings of server solution stack names, so for example every
   * stack whose name contains "Tomcat" falls under the Tomcat key.
   */
  private static final String SOLUTION_STACK_PHP = "PHP";
  private static final String SOLUTION_STACK_PYTHON = "Python";
  private static final String SOLUTION_STACK_RUBY = "Ruby";
  private static final String SOLUTION_STACK_NODEJS = "Node.js";
  private static final String SOLUTION_STACK_JAVA = "Tomcat";
  private JPanel myRootPanel;
  private JComboBox mySolutionStackComboBox;
  private JComboBox myEnvironmentNameComboBox;
  private JButton myCheckAvailabilityButton;
  private JButton myRefreshAllDataButton;
  private JTextField myDebugPortTextField;
  private JBLabel myPredefinedConfigurationLabel;
  private JComboBox myPredefinedConfigurationComboBox;
  private JBLabel myDebugPortLabel;

  private JPanel myDeploymentNamePanel;
  private EBDeploymentNameEditor myDeploymentNameEditor;

  private final Project myProject;
  private final RemoteServer<EBServerConfiguration> myServer;
  private final EBServerConfiguration myConfiguration;
  /**
   * Keys are fixed in the constructor and sets are filled by doRefreshSolutionStack; being a
   * HashMap, key iteration and thus combo order follow hash order, not the order the keys were
   * listed.
   */
  private final Map<String, Set<String>> myConfiguration2SolutionStack;
  /**
   * Used as the application name when the default-name option is chosen, and to seed the
   * environment name.
   */
  private final String myDefaultApplicationName;

  public EBDeploymentEditor(Project project, DeploymentSource source, RemoteServer<EBServerConfiguration> server) {
    myProject = project;
    // Must come first: it creates every widget the following lines configure, and through
    // createUIComponents it also builds the deployment-name editor.
    $$$setupUI$$$();
    myDefaultApplicationName = EBCloudType.getInstance().getDeploymentName(source);
    myServer = server;
    myConfiguration = server.getConfiguration();
    boolean isIdea = PlatformUtils.isIdea();
    // The configuration combo is only shown for module sources in IntelliJ IDEA; elsewhere it is
    // still filled and used, just hidden.
    boolean isConfigurationChangeable = source instanceof ModuleDeploymentSource && isIdea;
    myPredefinedConfigurationComboBox.setVisible(isConfigurationChangeable);
    myPredefinedConfigurationLabel.setVisible(isConfigurationChangeable);
    myDebugPortTextField.setVisible(isIdea);
    myDebugPortLabel.setVisible(isIdea);

    myConfiguration2SolutionStack = new HashMap<>();
    List<String> configurations;
    // Product-specific IDEs get one fixed key, e.g. PhpStorm gets only "PHP"; IDEA with a module
    // source gets the four non-Java keys, and every other case gets only "Tomcat".
    if (PlatformUtils.isPhpStorm()) {
      configurations = Collections.singletonList(SOLUTION_STACK_PHP);
    }
    else if (PlatformUtils.isPyCharm()) {
      configurations = Collections.singletonList(SOLUTION_STACK_PYTHON);
    }
    else if (PlatformUtils.isRubyMine()) {
      configurations = Collections.singletonList(SOLUTION_STACK_RUBY);
    }
    else if (PlatformUtils.isWebStorm()) {
      configurations = Collections.singletonList(SOLUTION_STACK_NODEJS);
    }
    else {
      configurations = isConfigurationChangeable ? Arrays.asList(SOLUTION_STACK_NODEJS, SOLUTION_STACK_PHP,
                                                                 SOLUTION_STACK_PYTHON, SOLUTION_STACK_RUBY)
                                                 : Collections.singletonList(SOLUTION_STACK_JAVA);
    }
    for (String configuration : configurations) {
      // LinkedHashSet keeps stacks in the order they appear in the server configuration's list,
      // which becomes the solution-stack combo order.
      myConfiguration2SolutionStack.put(configuration, new LinkedHashSet<String>());
    }
    // Picking a configuration refills the solution-stack combo with that configuration's stacks.
    myPredefinedConfigurationComboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        doUpdateSolutionStackByConfiguration();
      }
    });

    // Populates the combos from stacks already cached in the server configuration, before any
    // server call.
    doRefreshSolutionStack();

    // The editable combo's editor is a text component, so every edit of the typed name re-enables
    // the widgets that selecting a server environment disables.
    JTextComponent textComponent = (JTextComponent)myEnvironmentNameComboBox.getEditor().getEditorComponent();
    textComponent.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        doToggleEnvironmentWidgets(true);
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        doToggleEnvironmentWidgets(true);
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        doToggleEnvironmentWidgets(true);
      }
    });
    // Fires on selection changes, including programmatic ones from setSelectedItem and
    // setSelectedIndex.
    myEnvironmentNameComboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        doUpdateSolutionStackByEnvironment();
      }
    });
    myCheckAvailabilityButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        doCheckAvailability();
      }
    });
    myRefreshAllDataButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        doRefreshData();
      }
    });
    // Null forces the fallback name derived from the default application name.
    doInitEnvironmentName(null);
  }

  /**
   * Each cached stack moves into the set of the first key, in map order, that its name contains;
   * removing it from the working copy keeps it in at most one set, and stacks matching no key are
   * dropped. Sets are never cleared, so stacks from earlier refreshes stay. Rebuilding the
   * configuration combo selects its first added item, which through the listener refills the stack
   * combo.
   */
  private void doRefreshSolutionStack() {
    List<String> usedSolutionStacks = new ArrayList<>(myConfiguration.getSolutionStacks());
    for (String configurationName : myConfiguration2SolutionStack.keySet()) {
      Set<String> stacks = myConfiguration2SolutionStack.get(configurationName);
      for (Iterator<String> iterator = usedSolutionStacks.iterator(); iterator.hasNext(); ) {
        String stack = iterator.next();
        if (stack.contains(configurationName)) {
          iterator.remove();
          stacks.add(stack);
        }
      }
    }
    myPredefinedConfigurationComboBox.removeAllItems();
    for (String configuration : myConfiguration2SolutionStack.keySet()) {
      myPredefinedConfigurationComboBox.addItem(configuration);
    }
    // Then re-applies the selected server environment's stack, if one is selected.
    doUpdateSolutionStackByEnvironment();
  }

  private void doInitEnvironmentName(@Nullable String environmentName) {
    // Null or empty falls back to a valid name derived from the default application name.
    if (StringUtil.isEmpty(environmentName)) {
      environmentName = EBDeploymentRuntime.getValidEnvironmentName(myDefaultApplicationName);
    }
    myEnvironmentNameComboBox.setSelectedItem(environmentName);
  }

  /**
   * Takes Object because callers pass combo items as well as strings. Selecting the matching
   * configuration first lets its listener refill the stack combo, so the stack can then be
   * selected; a stack found in no set changes nothing.
   */
  private void doSetActiveSolutionStack(Object activeSolutionStackName) {
    if (activeSolutionStackName == null) {
      return;
    }
    for (String configuration : myConfiguration2SolutionStack.keySet()) {
      Set<String> solutionsStacks = myConfiguration2SolutionStack.get(configuration);
      if (solutionsStacks.contains(activeSolutionStackName)) {
        myPredefinedConfigurationComboBox.setSelectedItem(configuration);
        mySolutionStackComboBox.setSelectedItem(activeSolutionStackName);
        return;
      }
    }
  }

  private void doUpdateSolutionStackByConfiguration() {
    String selectedConfiguration = (String)myPredefinedConfigurationComboBox.getSelectedItem();
    if (selectedConfiguration == null) {
      return;
    }
    Set<String> solutionStacks = myConfiguration2SolutionStack.get(selectedConfiguration);
    // When the set is empty the stack combo keeps whatever items it already had.
    if (!solutionStacks.isEmpty()) {
      mySolutionStackComboBox.removeAllItems();
      for (String solutionStack : solutionStacks) {
        mySolutionStackComboBox.addItem(solutionStack);
      }
    }
  }

  private void doUpdateSolutionStackByEnvironment() {
    Object selectedEnvironment = myEnvironmentNameComboBox.getSelectedItem();
    if (selectedEnvironment == null) {
      return;
    }
    // Only environments loaded from the server drive the stack; typed text leaves the stack
    // selection as it is. The check button and both stack combos are disabled while such an
    // environment is selected.
    if (selectedEnvironment instanceof EBEnvironmentWrapper) {
      doSetActiveSolutionStack(((EBEnvironmentWrapper)selectedEnvironment).getSolutionStackName());
      doToggleEnvironmentWidgets(false);
    }
  }

  /**
   * Null passes. Otherwise the name needs 4 to 23 characters, only ASCII letters, digits and
   * hyphens, and no hyphen at either end: "my-env" passes, "env" fails the length, "-env1" fails
   * the edge rule.
   */
  private static void doCheckEnvironmentName(String environmentName) throws ConfigurationException {
    if (environmentName != null) {
      if (environmentName.isEmpty() || environmentName.length() < 4 || environmentName.length() > 23) {
        throw new ConfigurationException(EBBundle.getText("Env.check.warn.length"));
      }
      if (!environmentName.matches("[0-9a-zA-Z-]+")) {
        throw new ConfigurationException(EBBundle.getText("Env.check.warn.symbols"));
      }
      if (environmentName.startsWith("-") || environmentName.endsWith("-")) {
        throw new ConfigurationException(EBBundle.getText("Env.check.warn.edge"));
      }
    }
  }

  private void doToggleEnvironmentWidgets(boolean isEnabled) {
    myCheckAvailabilityButton.setEnabled(isEnabled);
    mySolutionStackComboBox.setEnabled(isEnabled);
    myPredefinedConfigurationComboBox.setEnabled(isEnabled);
  }

  /**
   * Queries the server for the application's environments and the supported stacks, then rebuilds
   * the combos; if no environment domain was obtained, the form is left unchanged.
   */
  private void doRefreshData() {
    final Ref<EBEnvironmentDomain> environmentDomainRef = new Ref<>();
    final List<String> solutionStacks = new ArrayList<>();
    // A custom name is validated first so no server call is made with a rejected name.
    final String applicationName = myDeploymentNameEditor.isDefaultDeploymentName() ? myDefaultApplicationName
                                                                                     : myDeploymentNameEditor.getDeploymentName();
    try {
      myDeploymentNameEditor.doCheckApplicationName(applicationName);
    }
    catch (ConfigurationException e) {
      Messages.showWarningDialog(getComponent(), e.getMessage(), EBBundle.getText("App.check.header"));
      return;
    }

    // Results leave the anonymous task through the final Ref and list; the return value is unused,
    // so it returns null.
    new EBConnectionTask(EBBundle.getText("Env.data.refresh")) {
      @Override
      protected Boolean run(EBServerRuntimeInstance serverRuntime) throws ServerRuntimeException {
        environmentDomainRef.set(serverRuntime.getEnvironmentDomain(applicationName));
        solutionStacks.addAll(Arrays.asList(serverRuntime.getSupportedSolutionStacks()));
        return null;
      }
    }.performSync();

    EBEnvironmentDomain environmentDomain = environmentDomainRef.get();
    if (environmentDomain == null) {
      return;
    }
    // The stacks are stored in the shared server configuration before doRefreshSolutionStack,
    // which reads them from there.
    myConfiguration.setSolutionStacks(solutionStacks);
    doRefreshSolutionStack();
    // Remembered so it can be restored as text when no ready environment is returned.
    Object selectedItem = myEnvironmentNameComboBox.getSelectedItem();
    myEnvironmentNameComboBox.removeAllItems();
    for (EBEnvironmentWrapper environmentWrapper : environmentDomain.getAvailableEnvironments()) {
      // Only environments reporting ready are listed, each copied into an
      // EBEnvironmentWrapperImpl, the type applyEditorTo casts every item to.
      if (environmentWrapper.isReady()) {
        myEnvironmentNameComboBox.addItem(new EBEnvironmentWrapperImpl(environmentWrapper));
      }
    }
    if (myEnvironmentNameComboBox.getItemCount() > 0) {
      // Selecting index 0 fires the environment listener, which applies that environment's stack
      // and disables the stack widgets.
      myEnvironmentNameComboBox.setSelectedIndex(0);
    }
    else {
      myEnvironmentNameComboBox.setSelectedItem(selectedItem.toString());
    }
  }

  /**
   * Validates the selected or typed name locally and only then asks the server whether it is
   * available. A null result from the task leads to no message.
   */
  private void doCheckAvailability() {
    Object selectedEnvironment = myEnvironmentNameComboBox.getSelectedItem();
    if (selectedEnvironment == null) {
      return;
    }
    final String environmentName;
    // Server items supply their environment name; typed text is used as it is.
    if (selectedEnvironment instanceof EBEnvironmentWrapper) {
      environmentName = ((EBEnvironmentWrapper)selectedEnvironment).getEnvironmentName();
    } else {
      environmentName = selectedEnvironment.toString();
    }
    try {
      doCheckEnvironmentName(environmentName);
    }
    catch (ConfigurationException e) {
      Messages.showWarningDialog(getComponent(), e.getMessage(), EBBundle.getText("Env.check.header"));
      return;
    }
    Boolean isEnvironmentAvailable = new EBConnectionTask(EBBundle.getText("Env.check.header")) {
      @Override
      protected Boolean run(EBServerRuntimeInstance serverRuntime) throws ServerRuntimeException {
        return serverRuntime.checkEnvironmentName(environmentName);
      }
    }.performSync();
    if (isEnvironmentAvailable == null) {
      return;
    }
    if (isEnvironmentAvailable) {
      Messages.showInfoMessage(getComponent(), EBBundle.getText("Env.check.ok"), EBBundle.getText("Env.check.message"));
    } else {
      Messages.showErrorDialog(getComponent(), EBBundle.getText("Env.check.err"), EBBundle.getText("Env.check.message"));
    }
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    return myRootPanel;
  }

  /**
   * The stored environment list is loaded before the name is selected, and the stored stack is
   * applied last, so it wins over any stack the environment-selection listener set.
   */
  @Override
  protected void resetEditorFrom(EBDeploymentConfiguration configuration) {
    myDeploymentNameEditor.resetEditorFrom(configuration);

    myEnvironmentNameComboBox.removeAllItems();
    for (EBEnvironmentWrapperImpl environmentWrapper : configuration.getAvailableEnvironments()) {
      myEnvironmentNameComboBox.addItem(environmentWrapper);
    }

    int debugPort = configuration.getDebugPort();
    // UNDEFINED_PORT marks "no debug port" and is shown as an empty field.
    myDebugPortTextField.setText(debugPort == EBDeploymentUtil.UNDEFINED_PORT ? "" : String.valueOf(debugPort));
    doInitEnvironmentName(configuration.getEnvironmentName());
    doSetActiveSolutionStack(configuration.getSolutionStack());
  }

  /**
   * The deployment name is validated and applied first; a failing debug port or environment name
   * throws after the stack and environment list have already been written to the configuration.
   */
  @Override
  protected void applyEditorTo(EBDeploymentConfiguration configuration) throws ConfigurationException {
    myDeploymentNameEditor.applyEditorTo(configuration);

    Object selectedSolutionStack = mySolutionStackComboBox.getSelectedItem();
    configuration.setSolutionStack(selectedSolutionStack != null ? selectedSolutionStack.toString() : null);
    List<EBEnvironmentWrapperImpl> environmentWrappers = new ArrayList<>();
    for (int i = 0; i < myEnvironmentNameComboBox.getItemCount(); i ++) {
      // Both places that fill this combo add only EBEnvironmentWrapperImpl items, which the cast
      // relies on.
      EBEnvironmentWrapperImpl environmentItem = (EBEnvironmentWrapperImpl)myEnvironmentNameComboBox.getItemAt(i);
      environmentWrappers.add(environmentItem);
    }
    configuration.setAvailableEnvironments(environmentWrappers);

    // An empty field stores UNDEFINED_PORT, meaning no debug port. Otherwise the port must be 1 to
    // 65535. An out-of-range number is reported with the same message as non-numeric text.
    int port = EBDeploymentUtil.UNDEFINED_PORT;
    String debugPort = myDebugPortTextField.getText();
    if (!StringUtil.isEmpty(debugPort)) {
      try {
        port = Integer.parseInt(debugPort);
        // For example "8000" stores 8000, while "0" or "70000" are routed to the same error as
        // "abc".
        if (port <= 0 || port > 65535) {
          throw new NumberFormatException();
        }
      }
      catch (NumberFormatException e) {
        throw new ConfigurationException(DebuggerBundle.message("error.text.invalid.port"));
      }
    }
    configuration.setDebugPort(port);

    Object selectedEnvironment = myEnvironmentNameComboBox.getSelectedItem();
    // A server item's toString is used as the name here, whereas doCheckAvailability uses
    // getEnvironmentName.
    String environmentName = selectedEnvironment != null ? selectedEnvironment.toString() : null;
    doCheckEnvironmentName(environmentName);
    configuration.setEnvironmentName(environmentName);
    // The region is derived from the server configuration's region URL at apply time.
    configuration.setRegion(EBRegion.fromUrl(myConfiguration.getRegionUrl()));
  }

  /**
   * Called first by $$$setupUI$$$, so the deployment-name panel exists before it is placed in row
   * 0.
   */
  private void createUIComponents() {
    myDeploymentNamePanel = (JPanel)getDeploymentNameEditor().getComponent();
  }

  /**
   * Created lazily because $$$setupUI$$$ reaches it through createUIComponents during
   * construction.
   */
  private EBDeploymentNameEditor getDeploymentNameEditor() {
    if (myDeploymentNameEditor == null) {
      myDeploymentNameEditor = new EBDeploymentNameEditor();
    }
    return myDeploymentNameEditor;
  }

  /**
   * Binds CloudConnectionTask to this editor's project and server so each use only implements run
   * against the server runtime.
   */
  private abstract class EBConnectionTask extends
                                          CloudConnectionTask<Boolean, EBServerConfiguration, EBDeploymentConfiguration, EBServerRuntimeInstance> {

    public EBConnectionTask(String title) {
      super(myProject, title, myServer);
    }
  }
  /**
   * Method generated by IntelliJ IDEA GUI Designer
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    myRootPanel = new JPanel();
    // Eight rows by three columns: deployment name, environment name, check button, predefined
    // configuration, solution stack, reload button, debug port, and a last row whose spacer
    // absorbs extra height.
    myRootPanel.setLayout(new GridLayoutManager(8, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JBLabel jBLabel1 = new JBLabel();
    jBLabel1.setText("Environment name:");
    myRootPanel.add(jBLabel1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                  GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer1 = new Spacer();
    myRootPanel.add(spacer1, new GridConstraints(7, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                                 GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                 GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JBLabel jBLabel2 = new JBLabel();
    jBLabel2.setText("Solution stack:");
    myRootPanel.add(jBLabel2, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                  GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    mySolutionStackComboBox = new JComboBox();
    myRootPanel.add(mySolutionStackComboBox, new GridConstraints(4, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                                                                 GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                 GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myEnvironmentNameComboBox = new JComboBox();
    // Editable so a new environment name can be typed as well as picked from loaded ones.
    myEnvironmentNameComboBox.setEditable(true);
    myRootPanel.add(myEnvironmentNameComboBox, new GridConstraints(1, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                                                                   GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myCheckAvailabilityButton = new JButton();
    myCheckAvailabilityButton.setText("Check availability");
    myRootPanel.add(myCheckAvailabilityButton, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                                   GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                   GridConstraints.SIZEPOLICY_FIXED, null,
                                                                   null, null));
    myRefreshAllDataButton = new JButton();
    myRefreshAllDataButton.setText("Reload");
    myRootPanel.add(myRefreshAllDataButton, new GridConstraints(5, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                GridConstraints.SIZEPOLICY_FIXED, null,
                                                                null, null));
    final Spacer spacer2 = new Spacer();
    myRootPanel.add(spacer2, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                 GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                 GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null,
                                                 null));
    myDebugPortTextField = new JTextField();
    myDebugPortTextField.setText("");
    // The Dimension is the preferred size, giving the field a preferred width of 150 pixels.
    myRootPanel.add(myDebugPortTextField, new GridConstraints(6, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                                                              GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                              GridConstraints.SIZEPOLICY_FIXED, null,
                                                              new Dimension(150, -1), null));
    myDebugPortLabel = new JBLabel();
    myDebugPortLabel.setText("Debug port:");
    myRootPanel.add(myDebugPortLabel, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                          GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                          null));
    myPredefinedConfigurationLabel = new JBLabel();
    myPredefinedConfigurationLabel.setText("Predefined configuration: ");
    myRootPanel.add(myPredefinedConfigurationLabel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                                                                        GridConstraints.FILL_NONE,
                                                                        GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                                                                        null, null, null));
    myPredefinedConfigurationComboBox = new JComboBox();
    myRootPanel.add(myPredefinedConfigurationComboBox,
                    new GridConstraints(3, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                                        GridConstraints.SIZEPOLICY_CAN_GROW,
                                        GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myRootPanel.add(myDeploymentNamePanel, new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                               GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                               GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                               null, null, null));
    // setLabelFor associates each label with its field for keyboard mnemonics and accessibility.
    jBLabel1.setLabelFor(myEnvironmentNameComboBox);
    jBLabel2.setLabelFor(mySolutionStackComboBox);
    myDebugPortLabel.setLabelFor(myDebugPortTextField);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myRootPanel;
  }
}
