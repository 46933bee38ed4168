// Stand-in for the IDE's GitLineHandler: builds a git command line and runs the real git binary in the repository root.
package git4idea.commands;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GitLineHandler {
  /**
   * Environment given to every git process, as the IDE's git settings give it (for example a proxy).
   */
  public static final Map<String, String> ENVIRONMENT = new ConcurrentHashMap<>();

  private final VirtualFile myRoot;
  private final GitCommand myCommand;
  private final List<String> myParameters = new ArrayList<>();
  private int myEndOfOptions = -1;
  private boolean mySilent = true;

  public GitLineHandler(Project project, VirtualFile root, GitCommand command) {
    myRoot = root;
    myCommand = command;
  }

  public void setSilent(boolean silent) {
    mySilent = silent;
  }

  public void addProgressParameter() {
    addParameters("--progress");
  }

  public void addParameters(String... parameters) {
    myParameters.addAll(Arrays.asList(parameters));
  }

  /**
   * Parameters added after this are not options: they follow "--".
   */
  public void endOptions() {
    myEndOfOptions = myParameters.size();
  }

  /**
   * Runs the command and returns its output; a git that fails gives VcsException with its output.
   */
  public String run() throws VcsException {
    List<String> commandLine = new ArrayList<>(List.of("git", myCommand.name()));
    for (int i = 0; i < myParameters.size(); i++) {
      if (i == myEndOfOptions) {
        commandLine.add("--");
      }
      commandLine.add(myParameters.get(i));
    }
    try {
      ProcessBuilder builder = new ProcessBuilder(commandLine).directory(myRoot.toFile()).redirectErrorStream(true);
      builder.environment().putAll(ENVIRONMENT);
      if (myCommand == GitCommand.COMMIT) {
        setDefaultIdentity(builder.environment());
      }
      Process process = builder.start();
      String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
      if (!mySilent && !output.isEmpty()) {
        System.out.println(output);
      }
      if (process.waitFor() != 0) {
        throw new VcsException("git " + myCommand.name() + " failed: " + output);
      }
      return output;
    }
    catch (IOException e) {
      throw new VcsException("Cannot run git: " + e.getMessage());
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new VcsException("git " + myCommand.name() + " was interrupted");
    }
  }

  /**
   * A machine with no git identity commits as the IDE's user.
   */
  private void setDefaultIdentity(Map<String, String> environment) throws VcsException {
    GitLineHandler config = new GitLineHandler(null, myRoot, GitCommand.CONFIG);
    config.addParameters("--default", "", "user.email");
    if (config.run().isEmpty()) {
      String user = System.getProperty("user.name");
      environment.putIfAbsent("GIT_AUTHOR_NAME", user);
      environment.putIfAbsent("GIT_AUTHOR_EMAIL", user + "@localhost");
      environment.putIfAbsent("GIT_COMMITTER_NAME", user);
      environment.putIfAbsent("GIT_COMMITTER_EMAIL", user + "@localhost");
    }
  }
}
