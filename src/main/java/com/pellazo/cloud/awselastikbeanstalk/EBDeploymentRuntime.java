/*
 * Wraps an agent-side Elastic Beanstalk deployment so the IDE's remote-server framework can drive
 * it. The constructor builds the deployment config from the task and source first, then asks the
 * server runtime's cloud agent to create the deployment with a logging handler tied to the log
 * manager. deploy(callback) forwards to that deployment and, on success, prints a link built from
 * the environment name. undeploy(callback) runs the agent undeploy as a task on the server's task
 * executor. The no-argument deploy and undeploy throw UnsupportedOperationException, so callers
 * must use the callback forms.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.agent.util.CloudAgentDeploymentCallback;
import com.intellij.remoteServer.agent.util.CloudRemoteApplication;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.runtime.deployment.ServerRuntimeInstance;
import com.intellij.remoteServer.runtime.deployment.debug.DebugConnectionDataNotAvailableException;
import com.intellij.remoteServer.runtime.deployment.debug.JavaDebugConnectionData;
import com.intellij.remoteServer.runtime.log.LoggingHandler;
import com.intellij.remoteServer.util.CloudDeploymentRuntime;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ThrowableRunnable;

import org.jetbrains.annotations.NotNull;

public class EBDeploymentRuntime extends CloudDeploymentRuntime implements EBDebugConnectionDataProvider {

  private final DeploymentLogManager myLogManager;
  private final EBCloudAgentDeployment myDeployment;
  private final ServerTaskExecutor myServerTaskExecutor;
  private final EBCloudAgentDeploymentConfig myCloudDeploymentConfig;


  /**
   * Null or empty input gives "". Otherwise the name is trimmed, sanitized, lowercased, has
   * underscores turned into hyphens and is cut to 23 characters, so " My_App " becomes "my-app".
   */
  public static String getValidEnvironmentName(String environmentName) {
    if (StringUtil.isEmpty(environmentName)) {
      return "";
    }
    String validName = FileUtil.sanitizeFileName(environmentName.trim()).toLowerCase();
    // The replacement runs after sanitizing, so every underscore left in the sanitized text
    // becomes a hyphen.
    validName = validName.replace("_", "-");
    // Verify length of environment name.
    if (validName.length() > 23) {
      // A 30-character name keeps only its first 23 characters.
      validName = validName.substring(0, 23);
    }
    return validName;
  }

  public EBDeploymentRuntime(DeploymentSource source,
                             EBServerRuntimeInstance serverRuntime,
                             DeploymentTask<EBDeploymentConfiguration> task,
                             DeploymentLogManager logManager)
    throws ServerRuntimeException {

    super(serverRuntime, source, task, logManager);
    myServerTaskExecutor = serverRuntime.getTaskExecutor();
    myLogManager = logManager;
    EBCloudAgent agent = serverRuntime.getCloudAgent();
    // The config must exist before createDeployment, which takes it; building it may also pick a
    // debug port and store it in the task's configuration.
    myCloudDeploymentConfig = EBDeploymentUtil.getCloudDeploymentConfig(task, source);
    myDeployment = agent.createDeployment(myCloudDeploymentConfig, new EBLoggingHandlerImpl(logManager));
  }

  public void deploy(final ServerRuntimeInstance.DeploymentOperationCallback callback) {
    myDeployment.deploy(new CloudAgentDeploymentCallback() {
      @Override
      public void succeeded() {
        LoggingHandler loggingHandler = myLogManager.getMainLoggingHandler();
        loggingHandler.print("Application is available at ");
        loggingHandler.printHyperlink("http://" + myCloudDeploymentConfig.getEnvironmentName() + ".elasticbeanstalk.com");
        loggingHandler.print("\n");
        // This runtime is handed to the framework as the result, so later undeploy and debug calls
        // come back to the same deployment.
        callback.succeeded(EBDeploymentRuntime.this);
      }

      @Override
      public void errorOccurred(final String errorMessage) {
        callback.errorOccurred(errorMessage);
      }
    });
  }

  @Override
  public void undeploy(@NotNull final DeploymentRuntime.UndeploymentTaskCallback callback) {
    // The agent undeploy runs as an executor task rather than on the caller's thread, and the
    // callback is handed to the executor along with the task.
    myServerTaskExecutor.submit(new ThrowableRunnable<Exception>() {
      @Override
      public void run() throws Exception {
        myDeployment.undeploy(new CloudAgentDeploymentCallback() {
          @Override
          public void succeeded() {
            callback.succeeded();
          }

          @Override
          public void errorOccurred(String errorMessage) {
            callback.errorOccurred(errorMessage);
          }
        });
      }
    }, callback);
  }

  @Override
  public EBCloudAgentDeployment getDeployment() {
    return myDeployment;
  }

  @Override
  public void undeploy() throws ServerRuntimeException {
    throw new UnsupportedOperationException();
  }

  @Override
  public CloudRemoteApplication deploy() throws ServerRuntimeException {
    throw new UnsupportedOperationException();
  }

  @Override
  public JavaDebugConnectionData getDebugConnectionData() throws DebugConnectionDataNotAvailableException {
    // The port comes from the config and is UNDEFINED_PORT (-1) when no debug port was stored.
    return EBDeploymentUtil.getDebugConnectionData(myDeployment, myCloudDeploymentConfig.getDebugPort());
  }
}
