// Stand-in for the IDE's GitLocalBranch: a local branch and the hash of its commit.
package git4idea;

import com.intellij.vcs.log.Hash;

public class GitLocalBranch {
  private final String myName;
  private final Hash myHash;

  public GitLocalBranch(String name, Hash hash) {
    myName = name;
    myHash = hash;
  }

  public String getName() {
    return myName;
  }

  public Hash getHash() {
    return myHash;
  }
}
