// Stand-in for the IDE's CloudMultiSourceServerRuntimeInstance: creates the agent by class name in this class loader, connects it on the task executor, and deploys through the registered deployment runtime providers of its server type.
package com.intellij.remoteServer.util;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.agent.util.CloudAgentLogger;
import com.intellij.remoteServer.agent.util.CloudGitAgent;
import com.intellij.remoteServer.agent.util.DeploymentData;
import com.intellij.remoteServer.runtime.ServerConnector;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.runtime.deployment.ServerRuntimeInstance;

import java.io.File;
import java.util.List;

public abstract class CloudMultiSourceServerRuntimeInstance<DC extends CloudDeploymentNameConfiguration, AC, A extends CloudGitAgent, SC>
  extends ServerRuntimeInstance<DC> {

  private static final Logger LOG = Logger.getInstance(CloudMultiSourceServerRuntimeInstance.class);

  private final ServerType<SC> myServerType;
  private final SC myConfiguration;
  private final ServerTaskExecutor myTaskExecutor;
  private final AgentTaskExecutor myAgentTaskExecutor = new AgentTaskExecutor();
  private final A myAgent;

  /**
   * The agent class is on the class path already, so the library files and the specifics jar are
   * not loaded.
   */
  public CloudMultiSourceServerRuntimeInstance(ServerType<SC> serverType, SC configuration, ServerTaskExecutor taskExecutor,
                                               List<File> libraryFiles, List<Class> commonJarClasses, String specificsModuleName,
                                               String specificsJarPath, Class<A> agentInterface, String agentClassName) throws Exception {
    myServerType = serverType;
    myConfiguration = configuration;
    myTaskExecutor = taskExecutor;
    // The IDE loads the agent from the listed jars and calls it through a proxy, but here the
    // named class is built with its no-argument constructor and called as a plain object; a class
    // that cannot be found, built or cast makes this constructor throw.
    myAgent = agentInterface.cast(Class.forName(agentClassName, true, agentInterface.getClassLoader()).getDeclaredConstructor().newInstance());
  }

  protected abstract void doConnect(SC configuration, CloudAgentLogger logger);

  public void connect(ServerConnector.ConnectionCallback<DC> callback) {
    CloudAgentLogger logger = new CloudAgentLogger() {
      @Override
      public void debug(String message) {
        LOG.debug(message);
      }

      @Override
      public void debugEx(Exception e) {
        LOG.debug(e);
      }
    };
    myTaskExecutor.submit(() -> {
      myAgentTaskExecutor.execute(() -> {
        doConnect(myConfiguration, logger);
        return null;
      });
      callback.connected(this);
    }, callback);
  }

  protected A getAgent() {
    return myAgent;
  }

  protected AgentTaskExecutor getAgentTaskExecutor() {
    return myAgentTaskExecutor;
  }

  public ServerTaskExecutor getTaskExecutor() {
    return myTaskExecutor;
  }

  @Override
  public void deploy(DeploymentTask<DC> task, DeploymentLogManager logManager, DeploymentOperationCallback callback) {
    myTaskExecutor.submit(() -> createDeploymentRuntime(task, logManager).deploy(callback), callback);
  }

  /**
   * The first registered provider of this server type that supports the task's source makes the
   * runtime; the IDE also makes it this way to undeploy a listed deployment.
   */
  public CloudDeploymentRuntime createDeploymentRuntime(DeploymentTask<DC> task, DeploymentLogManager logManager)
    throws ServerRuntimeException {
    for (CloudDeploymentRuntimeProvider provider : CloudDeploymentRuntimeProvider.EP_NAME.getExtensions()) {
      if (provider.getServerType() == myServerType) {
        CloudDeploymentRuntime runtime = provider.createDeploymentRuntime(task.getSource(), this, task, logManager);
        if (runtime != null) {
          return runtime;
        }
      }
    }
    throw new ServerRuntimeException("No deployment runtime supports " + task.getSource().getPresentableName());
  }

  @Override
  public void computeDeployments(ComputeDeploymentsCallback callback) {
    myTaskExecutor.submit(() -> {
      DeploymentData[] deployments = myAgentTaskExecutor.execute(() -> myAgent.getDeployments());
      for (DeploymentData deployment : deployments) {
        callback.addDeployment(deployment.getName());
      }
      callback.succeeded();
    }, callback);
  }

  @Override
  public void disconnect() {
    myTaskExecutor.submit(() -> myAgent.disconnect());
  }
}
