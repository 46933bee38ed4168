// Stand-in for the IDE's GitRepository: a repository root and its current branch (null on a detached HEAD), read again by update().
package git4idea.repo;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.vcs.log.Hash;

import git4idea.GitLocalBranch;
import git4idea.commands.GitCommand;
import git4idea.commands.GitLineHandler;

public class GitRepository {
  private final Project myProject;
  private final VirtualFile myRoot;
  private GitLocalBranch myCurrentBranch;

  public GitRepository(Project project, VirtualFile root) {
    myProject = project;
    myRoot = root;
    update();
  }

  public GitLocalBranch getCurrentBranch() {
    return myCurrentBranch;
  }

  public void update() {
    try {
      git(GitCommand.SYMBOLIC_REF, "HEAD");
      myCurrentBranch = new GitLocalBranch(new Hash(git(GitCommand.REV_PARSE, "HEAD")));
    }
    catch (VcsException e) {
      // A detached HEAD (or a repository with no commit yet) has no current branch.
      myCurrentBranch = null;
    }
  }

  private String git(GitCommand command, String... parameters) throws VcsException {
    GitLineHandler handler = new GitLineHandler(myProject, myRoot, command);
    handler.addParameters(parameters);
    return handler.run();
  }
}
