// Stand-in for the IDE's GitCommand: a git sub-command by name.
package git4idea.commands;

/**
 * Only nine sub-commands exist here; the IDE's GitCommand defines many more.
 */
public final class GitCommand {
  public static final GitCommand INIT = new GitCommand("init");
  public static final GitCommand ADD = new GitCommand("add");
  public static final GitCommand COMMIT = new GitCommand("commit");
  public static final GitCommand STATUS = new GitCommand("status");
  public static final GitCommand DIFF = new GitCommand("diff");
  public static final GitCommand REV_PARSE = new GitCommand("rev-parse");
  public static final GitCommand SYMBOLIC_REF = new GitCommand("symbolic-ref");
  public static final GitCommand CONFIG = new GitCommand("config");
  public static final GitCommand PUSH = new GitCommand("push");

  private final String myName;

  private GitCommand(String name) {
    myName = name;
  }

  public String name() {
    return myName;
  }
}
