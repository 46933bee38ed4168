// Stand-in for the IDE's CloudGitDeploymentRuntime: deploys a folder by git: finds or creates the repository, adds and commits its files, and runs the push that the plug-in builds.
package com.intellij.remoteServer.util;

import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remoteServer.agent.util.CloudGitAgentDeployment;
import com.intellij.remoteServer.agent.util.CloudGitApplication;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;

import git4idea.commands.GitCommand;
import git4idea.commands.GitLineHandler;
import git4idea.repo.GitRepository;

import java.io.File;

public abstract class CloudGitDeploymentRuntime extends CloudDeploymentRuntime {
  private final File myRepositoryRootFile;
  private final VirtualFile myRepositoryRoot;
  private final DeploymentLogManager myLogManager;
  private GitRepository myRepository;

  /**
   * remoteName and cloudName are dropped in this stub, so no git remote is named or set up here,
   * while the IDE's class keeps both names for its remote steps.
   */
  public CloudGitDeploymentRuntime(CloudMultiSourceServerRuntimeInstance serverRuntime,
                                   DeploymentSource source,
                                   File repositoryRoot,
                                   DeploymentTask<? extends CloudDeploymentNameConfiguration> task,
                                   DeploymentLogManager logManager,
                                   String remoteName,
                                   String cloudName) throws ServerRuntimeException {
    super(serverRuntime, source, task, logManager);
    myRepositoryRootFile = repositoryRoot;
    myRepositoryRoot = new VirtualFile(repositoryRoot);
    myLogManager = logManager;
  }

  @Override
  public abstract CloudGitAgentDeployment getDeployment();

  protected abstract void pushApplication(CloudGitApplication application) throws ServerRuntimeException;

  protected File getRepositoryRootFile() {
    return myRepositoryRootFile;
  }

  protected VirtualFile getRepositoryRoot() {
    return myRepositoryRoot;
  }

  protected GitRepository getRepository() {
    return myRepository;
  }

  public CloudGitApplication findApplication() throws ServerRuntimeException {
    return getDeployment().findApplication();
  }

  protected GitRepository findOrCreateRepository() throws ServerRuntimeException {
    if (!new File(myRepositoryRootFile, ".git").exists()) {
      git(GitCommand.INIT);
    }
    myRepository = new GitRepository(getProject(), myRepositoryRoot);
    return myRepository;
  }

  protected void add() throws ServerRuntimeException {
    git(GitCommand.ADD, "-A");
  }

  /**
   * With nothing changed there is nothing to commit, and the deploy goes on with the last commit.
   */
  protected void commit() throws ServerRuntimeException {
    if (!git(GitCommand.STATUS, "--porcelain").isEmpty()) {
      git(GitCommand.COMMIT, "-m", "Deploy");
    }
  }

  protected void performRemoteGitTask(GitLineHandler handler, String title) throws ServerRuntimeException {
    myLogManager.getMainLoggingHandler().print(title + "\n");
    try {
      handler.run();
    }
    catch (VcsException e) {
      throw new ServerRuntimeException(e.getMessage());
    }
  }

  private String git(GitCommand command, String... parameters) throws ServerRuntimeException {
    GitLineHandler handler = new GitLineHandler(getProject(), myRepositoryRoot, command);
    handler.addParameters(parameters);
    try {
      return handler.run();
    }
    catch (VcsException e) {
      throw new ServerRuntimeException(e.getMessage());
    }
  }
}
