package com.pellazo.cloud.awselastikbeanstalk;

import com.amazonaws.services.elasticbeanstalk.model.DescribeEnvironmentsRequest;
import com.amazonaws.services.elasticbeanstalk.model.EnvironmentDescription;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import standin.ide.Example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class EBGitDeploymentTest {
  /**
   * Runs git in the given directory with stderr merged into stdout and returns the trimmed output;
   * a nonzero exit code fails the test with that output as the message.
   */
  static String git(File repository, String... arguments) throws Exception {
    String[] command = new String[arguments.length + 1];
    command[0] = "git";
    System.arraycopy(arguments, 0, command, 1, arguments.length);
    Process process = new ProcessBuilder(command).directory(repository).redirectErrorStream(true).start();
    // The output is read to its end before waitFor, so a full pipe cannot leave git blocked.
    String output = new String(process.getInputStream().readAllBytes()).trim();
    assertEquals(output, 0, process.waitFor());
    return output;
  }

  private static EnvironmentDescription environment(String applicationName) throws Exception {
    return EBWarDeploymentTest.environments(applicationName).get(0);
  }

  @Test
  public void moduleIsCommittedPushedAndDeployedAgainAfterAChange() throws Exception {
    File module = EBTestSupport.folder("guestbook");
    EBTestSupport.write(new File(module, "index.php"), "<?php echo 'one';");
    DeploymentLogManager log = new DeploymentLogManager();
    EBTestSupport.deploy(EBTestSupport.example(), module, "guestbook-env", false, log);

    // The plug-in created .gitignore holding only the .idea/ entry.
    assertEquals(".idea/", Files.readString(new File(module, ".gitignore").toPath()));
    String firstCommit = git(module, "rev-parse", "HEAD");
    assertEquals("Ready", environment("guestbook").getStatus());
    // The label of the deployed version is the full commit id of HEAD.
    assertEquals(firstCommit, environment("guestbook").getVersionLabel());
    assertTrue(log.getMainLoggingHandler().getText().endsWith("Application is available at http://guestbook-env.elasticbeanstalk.com\n"));

    EBTestSupport.write(new File(module, "index.php"), "<?php echo 'two';");
    EBTestSupport.deploy(EBTestSupport.example(), module, "guestbook-env", false, new DeploymentLogManager());
    String secondCommit = git(module, "rev-parse", "HEAD");
    // A changed file gives a new commit, which is deployed into the same environment instead of a
    // second one.
    assertNotEquals(firstCommit, secondCommit);
    assertEquals(secondCommit, environment("guestbook").getVersionLabel());
    assertEquals(1, EBWarDeploymentTest.environments("guestbook").size());
  }

  @Test
  public void ideaEntryGoesOnItsOwnLineAfterAnExistingGitIgnore() throws Exception {
    File module = EBTestSupport.folder("notes");
    EBTestSupport.write(new File(module, "index.php"), "<?php");
    EBTestSupport.write(new File(module, ".idea/workspace.xml"), "<project/>");
    EBTestSupport.write(new File(module, ".gitignore"), "*.log");
    EBTestSupport.deploy(EBTestSupport.example(), module, "notes-env", false, new DeploymentLogManager());
    // The existing "*.log" entry gets a newline and then .idea/, and ls-files shows that the .idea
    // folder was left out of the commit.
    assertEquals("*.log\n.idea/", Files.readString(new File(module, ".gitignore").toPath()));
    assertEquals(".gitignore\nindex.php", git(module, "ls-files"));
  }

  @Test
  public void explodedWarIsCopiedIntoTheRepositoryAndPushedInItsRegionOnly() throws Exception {
    File exploded = EBTestSupport.folder("catalog");
    EBTestSupport.write(new File(exploded, "WEB-INF/web.xml"), "<web-app/>");
    // Uses the same account key as the other tests, but with the Ireland endpoint as the region
    // URL.
    Example ireland = EBTestSupport.example(EBTestSupport.ACCOUNT.getProperty("secretKey"), EBRegion.EU_IRELAND.toElasticBeanstalkUrl());
    EBTestSupport.deploy(ireland, exploded, "catalog-env", false, new DeploymentLogManager());

    // The exploded folder itself is not the repository; its files are copied into
    // repositories/catalog beside it.
    File repository = new File(exploded.getParentFile(), "repositories/catalog");
    assertEquals("<web-app/>", Files.readString(new File(repository, "WEB-INF/web.xml").toPath()));
    EnvironmentDescription environment = EBTestSupport.beanstalk(EBRegion.EU_IRELAND)
      .describeEnvironments(new DescribeEnvironmentsRequest().withApplicationName("catalog")).getEnvironments().get(0);
    assertEquals("Ready", environment.getStatus());
    assertEquals(git(repository, "rev-parse", "HEAD"), environment.getVersionLabel());
    assertTrue(ireland.listDeployments(ireland.connect()).contains("catalog"));
    Example virginia = EBTestSupport.example();
    // The default-region listing must not include the Ireland application.
    assertFalse(virginia.listDeployments(virginia.connect()).contains("catalog"));
  }

  @Test
  public void detachedHeadIsNotPushed() throws Exception {
    File module = EBTestSupport.folder("detached");
    EBTestSupport.write(new File(module, "index.php"), "<?php");
    git(module, "init", "-q");
    git(module, "add", "-A");
    // The identity is passed per command so the commit works without any git user configured.
    git(module, "-c", "user.name=t", "-c", "user.email=t@t", "commit", "-qm", "first");
    // --detach leaves HEAD on the commit without a branch, which deployError must report as the
    // branch error.
    git(module, "checkout", "-q", "--detach");
    String error = EBTestSupport.deployError(EBTestSupport.example(), module, "detached-env");
    assertTrue(error, error.endsWith("Cannot get current branch from repository"));
  }
}
