// Stand-in for the IDE's GitUtil: tells whether a repository has changes not yet committed.
package git4idea;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vfs.VirtualFile;

import git4idea.commands.GitCommand;
import git4idea.commands.GitLineHandler;

public class GitUtil {
  public static boolean hasLocalChanges(boolean staged, Project project, VirtualFile root) throws VcsException {
    GitLineHandler handler = new GitLineHandler(project, root, GitCommand.DIFF);
    handler.addParameters(staged ? new String[]{"--cached", "--name-only"} : new String[]{"--name-only"});
    return !handler.run().isEmpty();
  }
}
