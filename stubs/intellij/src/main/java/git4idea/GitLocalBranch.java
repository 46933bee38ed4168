// Stand-in for the IDE's GitLocalBranch: a local branch, known by the hash of its commit.
package git4idea;

import com.intellij.vcs.log.Hash;

public class GitLocalBranch {
  private final Hash myHash;

  public GitLocalBranch(Hash hash) {
    myHash = hash;
  }

  public Hash getHash() {
    return myHash;
  }
}
