package com.pellazo.cloud.awselastikbeanstalk;

import com.amazonaws.services.elasticbeanstalk.model.ConfigurationOptionSetting;
import com.amazonaws.services.elasticbeanstalk.model.DescribeConfigurationSettingsRequest;
import com.amazonaws.services.elasticbeanstalk.model.DescribeEnvironmentsRequest;
import com.amazonaws.services.elasticbeanstalk.model.EnvironmentDescription;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Test;

import standin.ide.Example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class EBWarDeploymentTest {
  static File war(String name) throws IOException {
    File war = new File(EBTestSupport.folder("project"), name + ".war");
    try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(war))) {
      jar.putNextEntry(new ZipEntry("index.jsp"));
      jar.write("<%= \"Hello\" %>".getBytes());
    }
    return war;
  }

  static List<EnvironmentDescription> environments(String applicationName) throws Exception {
    return EBTestSupport.beanstalk().describeEnvironments(new DescribeEnvironmentsRequest().withApplicationName(applicationName))
      .getEnvironments();
  }

  @Test
  public void deployCreatesTheEnvironmentAndDeployingAgainUpdatesIt() throws Exception {
    File war = war("shop");
    DeploymentLogManager log = new DeploymentLogManager();
    EBTestSupport.deploy(EBTestSupport.example(), war, "shop-env", false, log);

    assertTrue(log.getMainLoggingHandler().getText(), log.getMainLoggingHandler().getText().contains("[INFO] "));
    assertTrue(log.getMainLoggingHandler().getText().endsWith("Application is available at http://shop-env.elasticbeanstalk.com\n"));
    EnvironmentDescription environment = environments("shop").get(0);
    assertEquals("Ready", environment.getStatus());
    List<ConfigurationOptionSetting> settings = EBTestSupport.beanstalk().describeConfigurationSettings(
      new DescribeConfigurationSettingsRequest("shop").withEnvironmentName("shop-env")).getConfigurationSettings().get(0).getOptionSettings();
    assertTrue(settings.toString(), settings.contains(new ConfigurationOptionSetting("aws:autoscaling:launchconfiguration",
                                                                                     "IamInstanceProfile", "aws-elasticbeanstalk-ec2-role")));

    EBTestSupport.waitForNextMinute();
    EBTestSupport.deploy(EBTestSupport.example(), war, "shop-env", false, new DeploymentLogManager());
    List<EnvironmentDescription> environments = environments("shop");
    assertEquals(1, environments.size());
    assertEquals("Ready", environments.get(0).getStatus());
    assertTrue(environments.get(0).getVersionLabel().compareTo(environment.getVersionLabel()) > 0);
  }

  @Test
  public void undeployTerminatesTheEnvironment() throws Exception {
    Example example = EBTestSupport.example();
    File war = war("blog");
    EBTestSupport.deploy(example, war, "blog-env", false, new DeploymentLogManager());
    DeploymentSource source = example.createSource(war);
    example.undeploy(example.connect(), source, example.configure(source, "blog-env", null), new DeploymentLogManager());
    assertTrue(environments("blog").get(0).getStatus().startsWith("Terminat"));
  }

  @Test
  public void errorPaths() throws Exception {
    Example example = EBTestSupport.example();
    File war = war("empty");
    war.delete();
    war.createNewFile();
    assertEquals("Can't obtain file size: " + war.getPath(), EBTestSupport.deployError(example, war, "empty-env"));

    EBTestSupport.deploy(example, war("first"), "taken-env", false, new DeploymentLogManager());
    assertEquals("Deploy is failed - environment name is busy", EBTestSupport.deployError(example, war("second"), "taken-env"));

    File noEnvironment = war("lonely");
    EBTestSupport.beanstalk().createApplication(new com.amazonaws.services.elasticbeanstalk.model.CreateApplicationRequest("lonely"));
    DeploymentSource source = example.createSource(noEnvironment);
    try {
      example.undeploy(example.connect(), source, example.configure(source, "lonely-env", null), new DeploymentLogManager());
      fail("undeployed an application with no environment");
    }
    catch (ServerRuntimeException e) {
      assertEquals("Can't get environment to terminate", e.getMessage());
    }
  }
}
