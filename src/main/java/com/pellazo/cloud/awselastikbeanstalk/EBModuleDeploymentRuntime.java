/*
 * Deploys a module to an Elastic Beanstalk environment by committing the repository and
 * force-pushing it over git, then asking the cloud agent's deployment to roll the pushed version
 * out. The constructor builds the agent-side deployment from the task's configuration and routes
 * its log output into the deployment log manager. deploy prepares the repository, pushes it if
 * needed, then hands control to the agent and reports through the caller's callback. undeploy runs
 * on the server task executor. getDebugConnectionData reuses the same deployment and the
 * configured debug port.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.remoteServer.agent.util.CloudAgentDeploymentCallback;
import com.intellij.remoteServer.agent.util.CloudGitAgentDeployment;
import com.intellij.remoteServer.agent.util.CloudGitApplication;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.configuration.deployment.ModuleDeploymentSource;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.runtime.deployment.ServerRuntimeInstance;
import com.intellij.remoteServer.runtime.deployment.debug.DebugConnectionDataNotAvailableException;
import com.intellij.remoteServer.runtime.deployment.debug.JavaDebugConnectionData;
import com.intellij.remoteServer.runtime.log.LoggingHandler;
import com.intellij.remoteServer.util.CloudDeploymentNameConfiguration;
import com.intellij.remoteServer.util.CloudGitDeploymentRuntime;
import com.intellij.remoteServer.util.CloudMultiSourceServerRuntimeInstance;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.PlatformUtils;
import com.intellij.util.ThrowableRunnable;
import com.pellazo.cloud.awselastikbeanstalk.php.debug.EBPhpDebugUtil;

import git4idea.GitLocalBranch;
import git4idea.GitUtil;
import git4idea.commands.GitCommand;
import git4idea.commands.GitLineHandler;
import git4idea.repo.GitRepository;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class EBModuleDeploymentRuntime extends CloudGitDeploymentRuntime implements EBDebugConnectionDataProvider {
  private static final String GIT_IGNORE_FILENAME = ".gitignore";
  private static final String GIT_IGNORED_DIR = ".idea/";

  private final EBCloudAgentDeployment myDeployment;
  private final DeploymentLogManager myLogManager;
  private final EBCloudAgentDeploymentConfig myCloudDeploymentConfig;
  private final ServerTaskExecutor myServerTaskExecutor;
  private final DeploymentSource myDeploymentSource;
  private final DeploymentTask<? extends CloudDeploymentNameConfiguration> myDeploymentTask;

  public EBModuleDeploymentRuntime(final CloudMultiSourceServerRuntimeInstance serverRuntime,
                                   final DeploymentSource source,
                                   final File repositoryRoot,
                                   final DeploymentTask<? extends CloudDeploymentNameConfiguration> task,
                                   final DeploymentLogManager logManager) throws ServerRuntimeException {
    // The base class receives a fixed identifier string and a display name read from the bundle.
    super(serverRuntime, source, repositoryRoot, task, logManager, "awselasticbeanstalk", EBBundle.getText("EBIntegration.name"));
    myLogManager = logManager;
    myServerTaskExecutor = serverRuntime.getTaskExecutor();
    myCloudDeploymentConfig = EBDeploymentUtil.getCloudDeploymentConfig(task, source);
    // The cast assumes the runtime instance is an EBServerRuntimeInstance; any other type fails
    // with ClassCastException before a deployment is created.
    EBCloudAgent agent = ((EBServerRuntimeInstance)serverRuntime).getCloudAgent();

    // Output from the agent deployment is written through this handler into the same log manager
    // used by deploy.
    myDeployment = agent.createGitDeployment(myCloudDeploymentConfig, new EBLoggingHandlerImpl(logManager));
    myDeploymentSource = source;
    myDeploymentTask = task;
  }

  public CloudGitAgentDeployment getDeployment() {
    return myDeployment;
  }

  public void deploy(final ServerRuntimeInstance.DeploymentOperationCallback callback) {
    try {
      Project project = getProject();
      boolean isDebug = myDeploymentTask.isDebugMode();

      // The PHP debug config file is written into the repository root only when both conditions
      // hold, so it is written before the files are staged.
      if (isDebug && PlatformUtils.isPhpStorm())
        EBPhpDebugUtil.setupPhpDebugConfigFile(project, getRepositoryRootFile());

      CloudGitApplication application = findApplication();
      // With no application found, deployment stops here, before the repository or .gitignore is
      // touched.
      if (application == null) {
        callback.errorOccurred("Remote environment is not suitable to deploy");
        return;
      }

      GitRepository repository = findOrCreateRepository();
      File gitIgnore = new File(getRepositoryRootFile(), GIT_IGNORE_FILENAME);
      // The check compares whole lines exactly, so a line of ".idea" without the slash, or with
      // trailing spaces, does not count and ".idea/" is still appended; for a file containing
      // "target/" the result is "target/\n.idea/".
      if (gitIgnore.exists()) {
        String text = FileUtil.loadTextAndClose(new FileInputStream(gitIgnore));
        if (text.lines().noneMatch(GIT_IGNORED_DIR::equals)) {
          // The entry goes on a line of its own, after a line break if the last line has none.
          FileUtil.appendToFile(gitIgnore, text.isEmpty() || text.endsWith("\n") ? GIT_IGNORED_DIR : "\n" + GIT_IGNORED_DIR);
        }
      } else if (gitIgnore.createNewFile()) {
        FileUtil.writeToFile(gitIgnore, GIT_IGNORED_DIR);
      }

      // Files are staged on every deploy, before the commit decision below.
      add();

      // Outside debug mode the code always commits and pushes; in debug mode the push is skipped
      // only when the agent already has a latest version and the repository reports no local
      // changes, so the existing version is redeployed.
      if (!isDebug || (myDeployment.getLatestApplicationVersion() == null) || (GitUtil.hasLocalChanges(true, project, getRepositoryRoot()))) {
        commit();
        // The repository state is refreshed after the commit and before pushApplication reads the
        // current branch hash.
        repository.update();
        pushApplication(application);
      }

      // The agent deploy completes through the callback; on success the environment host is
      // printed as an http link before the caller is told.
      myDeployment.deploy(new CloudAgentDeploymentCallback() {
        @Override
        public void succeeded() {
          LoggingHandler loggingHandler = myLogManager.getMainLoggingHandler();
          loggingHandler.print("Application is available at ");
          loggingHandler.printHyperlink(VirtualFileManager.constructUrl("http", myDeployment.getEnvironmentHost()));
          loggingHandler.print("\n");
          callback.succeeded(EBModuleDeploymentRuntime.this);
        }

        @Override
        public void errorOccurred(String errorMessage) {
          callback.errorOccurred(errorMessage);
        }
      });
    } catch (ServerRuntimeException e) {
      callback.errorOccurred(e.toString());
    } catch (IOException e) {
      callback.errorOccurred(e.toString());
    } catch (VcsException e) {
      callback.errorOccurred(e.toString());
    }
  }

  @Override
  public void undeploy(@NotNull final DeploymentRuntime.UndeploymentTaskCallback callback) {
    // The callback is also passed to the executor, which receives exceptions thrown from run.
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
  protected void pushApplication(@NotNull CloudGitApplication application) throws ServerRuntimeException {
    // The cast assumes the application came from findApplication of this deployment type.
    EBCloudGitApplication app = (EBCloudGitApplication)application;

    GitLocalBranch localBranch = getRepository().getCurrentBranch();
    // A null branch, such as a detached HEAD, stops the push with an exception.
    if (localBranch == null) {
      throw new ServerRuntimeException("Cannot get current branch from repository");
    }

    GitLineHandler pushHandler = new GitLineHandler(getProject(), getRepositoryRoot(), GitCommand.PUSH);
    pushHandler.setSilent(false);
    pushHandler.addProgressParameter();
    // The push is forced and always targets the remote master branch from local HEAD, replacing
    // whatever the remote master holds; the remote URL is derived from the current branch's commit
    // hash.
    pushHandler.addParameters("-f");
    pushHandler.addParameters(app.getGitUrl(localBranch.getHash().toString()));
    pushHandler.addParameters("HEAD:refs/heads/master");
    pushHandler.endOptions();
    performRemoteGitTask(pushHandler, EBBundle.getText("beanstalk.git.push.header"));
  }

  /**
   * Undeploy always proceeds without asking the user.
   */
  public boolean confirmUndeploy() {
    return true;
  }

  @Override
  public JavaDebugConnectionData getDebugConnectionData() throws DebugConnectionDataNotAvailableException {
    // In IntelliJ IDEA, module deployment sources refuse debugging; every other case uses the port
    // from the deployment config.
    if (PlatformUtils.isIdea() && myDeploymentSource instanceof ModuleDeploymentSource) {
      throw new DebugConnectionDataNotAvailableException(EBBundle.getText("exception.debug.is.not.supported"));
    }
    return EBDeploymentUtil.getDebugConnectionData(myDeployment, myCloudDeploymentConfig.getDebugPort());
  }
}
