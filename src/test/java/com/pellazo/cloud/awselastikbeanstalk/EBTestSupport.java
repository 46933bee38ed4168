package com.pellazo.cloud.awselastikbeanstalk;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalkClient;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.ServerRuntimeInstance;
import com.intellij.remoteServer.util.ServerRuntimeException;

import git4idea.commands.GitLineHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalTime;
import java.util.Properties;

import standin.aws.AwsStandIn;
import standin.ide.Example;

/**
 * Starts the AWS stand-in once for all tests, on a free port, and points this JVM and git at it.
 */
public class EBTestSupport {
  static final Properties ACCOUNT = new Properties();
  private static AwsStandIn ourStandIn;

  static synchronized void startAws() throws Exception {
    if (ourStandIn == null) {
      File accountFile = new File("stubs/aws/account.properties");
      try (FileInputStream stream = new FileInputStream(accountFile)) {
        ACCOUNT.load(stream);
      }
      System.setProperty("standin.aws.delayMillis", "300");
      ourStandIn = AwsStandIn.start(accountFile, 0);
      ourStandIn.useAsProxy();
      GitLineHandler.ENVIRONMENT.putAll(ourStandIn.gitEnvironment());
    }
  }

  static Example example() throws Exception {
    startAws();
    return example(ACCOUNT.getProperty("secretKey"), null);
  }

  /**
   * The example with the account's access key id, the secret key and the region URL (null: the default region).
   */
  static Example example(String secretKey, String regionUrl) throws Exception {
    startAws();
    return new Example(ACCOUNT.getProperty("accessKeyId"), secretKey, regionUrl);
  }

  static AWSElasticBeanstalkClient beanstalk() throws Exception {
    return beanstalk(EBRegion.getDefault());
  }

  /**
   * An SDK client of the account, to set up and read the stand-in's state as a user's console would.
   */
  static AWSElasticBeanstalkClient beanstalk(EBRegion region) throws Exception {
    startAws();
    AWSElasticBeanstalkClient client =
      new AWSElasticBeanstalkClient(new BasicAWSCredentials(ACCOUNT.getProperty("accessKeyId"), ACCOUNT.getProperty("secretKey")));
    client.setEndpoint(region.toElasticBeanstalkUrl());
    return client;
  }

  /**
   * Versions of a WAR are labelled by the minute, so a second deploy waits for the next minute.
   */
  static void waitForNextMinute() throws InterruptedException {
    Thread.sleep((60 - LocalTime.now().getSecond()) * 1000L + 500);
  }

  static File folder(String name) throws IOException {
    File folder = new File(Files.createTempDirectory("eb-test").toFile(), name);
    folder.mkdirs();
    return folder;
  }

  static File write(File file, String text) throws IOException {
    file.getParentFile().mkdirs();
    Files.writeString(file.toPath(), text);
    return file;
  }

  /**
   * Deploys the path as the IDE does: configured through the editor, connected, deployed.
   */
  static DeploymentRuntime deploy(Example example, File path, String environmentName, boolean debug, DeploymentLogManager log)
    throws Exception {
    DeploymentSource source = example.createSource(path);
    EBDeploymentConfiguration configuration = example.configure(source, environmentName, null);
    ServerRuntimeInstance<EBDeploymentConfiguration> instance = example.connect();
    return example.deploy(instance, source, configuration, debug, log);
  }

  static String deployError(Example example, File path, String environmentName) throws Exception {
    try {
      deploy(example, path, environmentName, false, new DeploymentLogManager());
      return null;
    }
    catch (ServerRuntimeException e) {
      return e.getMessage();
    }
  }
}
