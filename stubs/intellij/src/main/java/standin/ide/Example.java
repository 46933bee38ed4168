// The example start: plays the IDE's part for the plug-in, as the stand-in IDE joins it (server type through plugin.xml, deployment sources through the registered providers, the configurator's editor, the connector, deploy, undeploy, list, debug, and the two settings windows).
package standin.ide;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.javaee.ui.packaging.ExplodedWarArtifactType;
import com.intellij.javaee.ui.packaging.WarArtifactType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.packaging.artifacts.Artifact;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfigurator;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.runtime.ServerConnector;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.runtime.deployment.ServerRuntimeInstance;
import com.intellij.remoteServer.runtime.deployment.debug.DebugConnectionDataNotAvailableException;
import com.intellij.remoteServer.runtime.deployment.debug.DebugConnector;
import com.intellij.remoteServer.util.CloudDeploymentRuntimeProvider;
import com.intellij.remoteServer.util.CloudMultiSourceServerRuntimeInstance;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.pellazo.cloud.awselastikbeanstalk.EBDeploymentConfiguration;
import com.pellazo.cloud.awselastikbeanstalk.EBServerConfiguration;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

@SuppressWarnings({"rawtypes", "unchecked"})
public class Example {
  private static final String USAGE =
    "usage: Example connect|list|deploy PATH|undeploy PATH|settings|editor PATH\n" +
    "  --access-key KEY --secret-key KEY [--region-url URL] [--env NAME] [--port N] [--debug]";

  private final ServerType<EBServerConfiguration> myType;
  private final RemoteServer<EBServerConfiguration> myServer;
  private final Map<DeploymentSource, Project> myProjects = new HashMap<>();

  /**
   * Finds the server type through plugin.xml and fills its settings as the IDE does after reading them.
   */
  public Example(String accessKey, String secretKey, String regionUrl) {
    ServerType<EBServerConfiguration> type = null;
    // If no extension has this id, type stays null and the first use of it below throws
    // NullPointerException.
    for (ServerType<?> serverType : ServerType.EP_NAME.getExtensions()) {
      if (serverType.getId().equals("awselasticbeanstalk")) {
        type = (ServerType<EBServerConfiguration>)serverType;
      }
    }
    myType = type;
    EBServerConfiguration configuration = type.createDefaultConfiguration();
    configuration.setAccessKey(accessKey);
    configuration.setSecretKey(secretKey);
    configuration.setRegionUrl(regionUrl);
    myServer = new RemoteServer<>(type.getPresentableName(), type, configuration);
  }

  /**
   * A project with the path as its one artifact or module: a .war file is a WAR artifact, a folder
   * with WEB-INF an exploded WAR artifact, any other folder a module. An artifact's project is the
   * folder that holds it, a module's its own folder. The source comes from the registered providers
   * of the server type.
   */
  public DeploymentSource createSource(File path) {
    path = path.getAbsoluteFile();
    // A project here is only the folder that holds the path; the IDE would open a real project
    // with its own modules and artifacts.
    Project project = new Project(path.getParentFile());
    String name = path.getName().replaceFirst("\\.war$", "");
    if (path.isFile()) {
      project.getArtifacts().add(new Artifact(name, WarArtifactType.getInstance(), path.getPath()));
    }
    else if (new File(path, "WEB-INF").isDirectory()) {
      project.getArtifacts().add(new Artifact(name, ExplodedWarArtifactType.getInstance(), path.getPath()));
    }
    else {
      project = new Project(path);
      project.getModules().add(new Module(name, path));
    }
    for (CloudDeploymentRuntimeProvider provider : CloudDeploymentRuntimeProvider.EP_NAME.getExtensions()) {
      // Providers of other server types are skipped, and the first source of the first matching
      // provider is used; it is remembered so later steps can find its project.
      Collection<DeploymentSource> sources = provider.getServerType() == myType ? provider.getDeploymentSources(project) : List.of();
      if (!sources.isEmpty()) {
        DeploymentSource source = sources.iterator().next();
        myProjects.put(source, project);
        return source;
      }
    }
    throw new IllegalArgumentException("No deployment source for " + path);
  }

  public Project getProject(DeploymentSource source) {
    return myProjects.get(source);
  }

  /**
   * The deployment settings as the run-configuration dialog makes them on OK: the configurator's
   * default, the environment name and debug port typed in, passed through the editor, then checked.
   */
  public EBDeploymentConfiguration configure(DeploymentSource source, String environmentName, Integer debugPort)
    throws ConfigurationException {
    EBDeploymentConfiguration configuration = createDefaultConfiguration(source, environmentName);
    if (debugPort != null) {
      configuration.setDebugPort(debugPort);
    }
    SettingsEditor<EBDeploymentConfiguration> editor = createDeploymentEditor(source);
    // Resetting and then applying with no user input passes the settings through the editor once,
    // as pressing OK on an unchanged dialog would.
    editor.resetFrom(configuration);
    editor.applyTo(configuration);
    configuration.checkConfiguration(myServer, source);
    return configuration;
  }

  public EBDeploymentConfiguration createDefaultConfiguration(DeploymentSource source, String environmentName) {
    DeploymentConfigurator configurator = myType.createDeploymentConfigurator(getProject(source));
    EBDeploymentConfiguration configuration = (EBDeploymentConfiguration)configurator.createDefaultConfiguration(source);
    configuration.setEnvironmentName(environmentName);
    return configuration;
  }

  public SettingsEditor<EBDeploymentConfiguration> createDeploymentEditor(DeploymentSource source) {
    return myType.createDeploymentConfigurator(getProject(source)).createEditor(source, (RemoteServer)myServer);
  }

  public ServerRuntimeInstance<EBDeploymentConfiguration> connect() throws ServerRuntimeException {
    ServerConnector<EBDeploymentConfiguration> connector =
      (ServerConnector<EBDeploymentConfiguration>)myType.createConnector(myServer.getConfiguration(), new ServerTaskExecutor());
    return await(result -> connector.connect(new ServerConnector.ConnectionCallback<EBDeploymentConfiguration>() {
      @Override
      public void connected(ServerRuntimeInstance<EBDeploymentConfiguration> serverRuntimeInstance) {
        result.complete(serverRuntimeInstance);
      }

      @Override
      public void errorOccurred(String errorMessage) {
        result.completeExceptionally(new ServerRuntimeException(errorMessage));
      }
    }));
  }

  public List<String> listDeployments(ServerRuntimeInstance<?> instance) throws ServerRuntimeException {
    List<String> names = new ArrayList<>();
    return await(result -> instance.computeDeployments(new ServerRuntimeInstance.ComputeDeploymentsCallback() {
      @Override
      public void addDeployment(String deploymentName) {
        names.add(deploymentName);
      }

      @Override
      public void succeeded() {
        result.complete(names);
      }

      @Override
      public void errorOccurred(String errorMessage) {
        result.completeExceptionally(new ServerRuntimeException(errorMessage));
      }
    }));
  }

  public DeploymentRuntime deploy(ServerRuntimeInstance<EBDeploymentConfiguration> instance, DeploymentSource source,
                                  EBDeploymentConfiguration configuration, boolean debug, DeploymentLogManager logManager)
    throws ServerRuntimeException {
    DeploymentTask<EBDeploymentConfiguration> task = new DeploymentTask<>(source, configuration, getProject(source), debug);
    return await(result -> instance.deploy(task, logManager, new ServerRuntimeInstance.DeploymentOperationCallback() {
      @Override
      public void succeeded(DeploymentRuntime deploymentRuntime) {
        result.complete(deploymentRuntime);
      }

      @Override
      public void errorOccurred(String errorMessage) {
        result.completeExceptionally(new ServerRuntimeException(errorMessage));
      }
    }));
  }

  /**
   * The IDE's undeploy of a deployment: its runtime made as for a deploy, then undeployed.
   */
  public void undeploy(ServerRuntimeInstance<EBDeploymentConfiguration> instance, DeploymentSource source,
                       EBDeploymentConfiguration configuration, DeploymentLogManager logManager) throws ServerRuntimeException {
    DeploymentTask<EBDeploymentConfiguration> task = new DeploymentTask<>(source, configuration, getProject(source), false);
    DeploymentRuntime runtime = ((CloudMultiSourceServerRuntimeInstance)instance).createDeploymentRuntime(task, logManager);
    await(result -> runtime.undeploy(new DeploymentRuntime.UndeploymentTaskCallback() {
      @Override
      public void succeeded() {
        result.complete(null);
      }

      @Override
      public void errorOccurred(String errorMessage) {
        result.completeExceptionally(new ServerRuntimeException(errorMessage));
      }
    }));
  }

  /**
   * The IDE's debug start after a deploy in debug mode: the server type's debug connector gives the
   * connection data of the deployment runtime to its launcher.
   */
  public Object debug(DeploymentRuntime runtime, DeploymentSource source)
    throws DebugConnectionDataNotAvailableException, ExecutionException {
    DebugConnector connector = myType.createDebugConnector();
    if (connector == null) {
      throw new IllegalStateException("This IDE has no debugger for " + myType.getPresentableName());
    }
    Object data = connector.getConnectionData(runtime);
    connector.getLauncher().startDebugSession(data, new ExecutionEnvironment(getProject(source)), myServer);
    return data;
  }

  // Blocks the caller until one of the callbacks completes the future, whereas the IDE lets these
  // callbacks arrive asynchronously.
  private static <T> T await(Consumer<CompletableFuture<T>> operation) throws ServerRuntimeException {
    CompletableFuture<T> result = new CompletableFuture<>();
    operation.accept(result);
    try {
      // After five minutes the future fails with TimeoutException; it is not a
      // ServerRuntimeException, so it is wrapped in a new one below.
      return result.orTimeout(5, TimeUnit.MINUTES).join();
    }
    catch (CompletionException e) {
      if (e.getCause() instanceof ServerRuntimeException) {
        throw (ServerRuntimeException)e.getCause();
      }
      throw new ServerRuntimeException(e.getCause());
    }
  }

  private static void showWindow(String title, JComponent component, ApplyAction apply) {
    SwingUtilities.invokeLater(() -> {
      JFrame frame = new JFrame(title);
      JButton applyButton = new JButton("Apply");
      // Apply only prints the resulting values; nothing is saved as it would be in the IDE's
      // settings.
      applyButton.addActionListener(e -> {
        try {
          System.out.println("Stored: " + apply.apply());
        }
        catch (ConfigurationException exception) {
          System.out.println("ConfigurationException: " + exception.getMessage());
        }
      });
      frame.add(component, BorderLayout.CENTER);
      frame.add(applyButton, BorderLayout.SOUTH);
      // Closing either window ends the whole program.
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.pack();
      frame.setVisible(true);
    });
  }

  private interface ApplyAction {
    String apply() throws ConfigurationException;
  }

  private static String describe(EBDeploymentConfiguration c) {
    return "application=" + (c.isDefaultDeploymentName() ? "(default)" : c.getDeploymentName()) + " environment=" +
           c.getEnvironmentName() + " stack=" + c.getSolutionStack() + " debugPort=" + c.getDebugPort();
  }

  public static void main(String[] args) throws Exception {
    Map<String, String> options = new HashMap<>();
    List<String> positional = new ArrayList<>();
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("--debug")) {
        options.put("debug", "true");
      }
      else if (args[i].startsWith("--") && i + 1 < args.length) {
        // An option other than --debug takes the next argument as its value; a trailing one with
        // no value is kept as a positional argument.
        options.put(args[i].substring(2), args[++i]);
      }
      else {
        positional.add(args[i]);
      }
    }
    if (positional.isEmpty() || !options.containsKey("access-key") || !options.containsKey("secret-key")) {
      System.err.println(USAGE);
      System.exit(2);
    }
    Example example = new Example(options.get("access-key"), options.get("secret-key"), options.get("region-url"));
    String command = positional.get(0);
    DeploymentSource source = positional.size() > 1 ? example.createSource(new File(positional.get(1))) : null;
    Integer port = options.containsKey("port") ? Integer.valueOf(options.get("port")) : null;
    try {
      if (command.equals("settings")) {
        UnnamedConfigurable configurable = example.myType.createConfigurable(example.myServer.getConfiguration());
        JComponent component = configurable.createComponent();
        configurable.reset();
        showWindow("Server settings", component, () -> {
          configurable.apply();
          EBServerConfiguration c = example.myServer.getConfiguration();
          return "accessKey=" + c.getAccessKey() + " regionUrl=" + c.getRegionUrl();
        });
        return;
      }
      if (command.equals("editor")) {
        EBDeploymentConfiguration configuration = example.createDefaultConfiguration(source, options.get("env"));
        SettingsEditor<EBDeploymentConfiguration> editor = example.createDeploymentEditor(source);
        JComponent component = editor.getComponent();
        editor.resetFrom(configuration);
        showWindow("Deployment settings", component, () -> {
          editor.applyTo(configuration);
          return describe(configuration);
        });
        return;
      }
      EBDeploymentConfiguration configuration = source == null ? null : example.configure(source, options.get("env"), port);
      ServerRuntimeInstance<EBDeploymentConfiguration> instance = example.connect();
      System.out.println("Connected to " + example.myType.getPresentableName());
      DeploymentLogManager logManager = new DeploymentLogManager();
      if (command.equals("list")) {
        System.out.println("Deployments: " + example.listDeployments(instance));
      }
      else if (command.equals("deploy")) {
        boolean debug = options.containsKey("debug");
        DeploymentRuntime runtime = example.deploy(instance, source, configuration, debug, logManager);
        System.out.println("Deployed: " + describe(configuration));
        if (debug) {
          example.debug(runtime, source);
        }
      }
      else if (command.equals("undeploy")) {
        example.undeploy(instance, source, configuration, logManager);
        System.out.println("Undeployed");
      }
      else if (!command.equals("connect")) {
        System.err.println(USAGE);
        System.exit(2);
      }
      System.exit(0);
    }
    catch (ServerRuntimeException | ConfigurationException | DebugConnectionDataNotAvailableException | ExecutionException e) {
      System.out.println("Error: " + e.getMessage());
      System.exit(1);
    }
  }
}
