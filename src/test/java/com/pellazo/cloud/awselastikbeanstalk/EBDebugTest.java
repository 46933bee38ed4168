package com.pellazo.cloud.awselastikbeanstalk;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.AuthorizeSecurityGroupIngressRequest;
import com.amazonaws.services.ec2.model.DescribeInstancesRequest;
import com.amazonaws.services.ec2.model.DescribeSecurityGroupsRequest;
import com.amazonaws.services.ec2.model.IpPermission;
import com.amazonaws.services.elasticbeanstalk.model.ConfigurationOptionSetting;
import com.amazonaws.services.elasticbeanstalk.model.DescribeConfigurationSettingsRequest;
import com.amazonaws.services.elasticbeanstalk.model.DescribeEnvironmentResourcesRequest;
import com.intellij.ide.browsers.BrowserLauncher;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.debug.DebugConnectionDataNotAvailableException;
import com.intellij.remoteServer.runtime.deployment.debug.JavaDebugConnectionData;
import com.intellij.remoteServer.runtime.deployment.debug.JavaDebuggerLauncher;
import com.intellij.util.PathMappingSettings;
import com.intellij.xdebugger.XDebuggerManager;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.servers.PhpServer;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;
import com.pellazo.cloud.awselastikbeanstalk.php.debug.EBPhpDebugUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.ide.Example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class EBDebugTest {
  /**
   * An EC2 client of the test account, pointed at the default region where deploys without a
   * region URL land, used to read security groups and instances.
   */
  private static AmazonEC2Client ec2() {
    AmazonEC2Client client = new AmazonEC2Client(new BasicAWSCredentials(EBTestSupport.ACCOUNT.getProperty("accessKeyId"),
                                                                          EBTestSupport.ACCOUNT.getProperty("secretKey")));
    client.setEndpoint(EBRegion.getDefault().toEC2Url());
    return client;
  }

  /**
   * Returns the value of the named option from the first configuration settings entry of the
   * environment, or null when that entry has no such option.
   */
  private static String option(String applicationName, String environmentName, String optionName) throws Exception {
    for (ConfigurationOptionSetting setting : EBTestSupport.beanstalk().describeConfigurationSettings(
      new DescribeConfigurationSettingsRequest(applicationName).withEnvironmentName(environmentName)).getConfigurationSettings().get(0)
      .getOptionSettings()) {
      if (setting.getOptionName().equals(optionName)) {
        return setting.getValue();
      }
    }
    return null;
  }

  /**
   * Lists the start port of every tcp rule in the group whose first IPv4 range is exactly the
   * given CIDR, so a rule for 5000-5010 shows up as 5000.
   */
  private static List<Integer> tcpPortsOpenTo(String securityGroup, String addressRange) {
    List<Integer> ports = new ArrayList<>();
    for (IpPermission permission : ec2().describeSecurityGroups(new DescribeSecurityGroupsRequest().withGroupNames(securityGroup))
      .getSecurityGroups().get(0).getIpPermissions()) {
      if (permission.getIpProtocol().equals("tcp") && permission.getIpv4Ranges().get(0).getCidrIp().equals(addressRange)) {
        ports.add(permission.getFromPort());
      }
    }
    return ports;
  }

  @Test
  public void javaDebugOfAWarOpensThePortAndAttachesToTheInstance() throws Exception {
    Example example = EBTestSupport.example();
    DeploymentSource source = example.createSource(EBWarDeploymentTest.war("debugged"));
    EBDeploymentConfiguration configuration = example.configure(source, "debugged-env", null);
    DeploymentRuntime runtime = example.deploy(example.connect(), source, configuration, true, new DeploymentLogManager());

    // The configuration was given no port, so the deploy must have chosen one; -1 would mean that
    // none was set.
    int port = configuration.getDebugPort();
    assertNotEquals(-1, port);
    assertEquals("-Xdebug -Xrunjdwp:transport=dt_socket,address=" + port + ",server=y,suspend=n",
                 option("debugged", "debugged-env", "JVM Options"));
    // only to this machine's address, which the stand-in's checkip answers as loopback
    String securityGroup = option("debugged", "debugged-env", "SecurityGroups");
    // The /32 range gets exactly the debug port, while the world-open rules stay at port 80 alone.
    assertEquals(List.of(port), tcpPortsOpenTo(securityGroup, "127.0.0.1/32"));
    assertEquals(List.of(80), tcpPortsOpenTo(securityGroup, "0.0.0.0/0"));

    JavaDebugConnectionData data = (JavaDebugConnectionData)example.debug(runtime, source);
    // The expected host is the public DNS name of the environment's first instance, found through
    // the Beanstalk resources and then EC2.
    String instanceId = EBTestSupport.beanstalk().describeEnvironmentResources(
      new DescribeEnvironmentResourcesRequest().withEnvironmentName("debugged-env")).getEnvironmentResources().getInstances().get(0).getId();
    String host = ec2().describeInstances(new DescribeInstancesRequest().withInstanceIds(instanceId)).getReservations().get(0)
      .getInstances().get(0).getPublicDnsName();
    assertEquals(host, data.getHost());
    assertEquals(port, data.getPort());
    // The launcher must have been handed the same data that debug returned.
    assertEquals(data, JavaDebuggerLauncher.getInstance().getLastConnectionData());
  }

  @Test
  public void debugRedeployMergesJvmOptionsAndKeepsAnOpenPort() throws Exception {
    Example example = EBTestSupport.example();
    DeploymentSource source = example.createSource(EBWarDeploymentTest.war("rerun"));
    example.deploy(example.connect(), source, example.configure(source, "rerun-env", null), false, new DeploymentLogManager());
    String securityGroup = option("rerun", "rerun-env", "SecurityGroups");
    ec2().authorizeSecurityGroupIngress(new AuthorizeSecurityGroupIngressRequest().withGroupName(securityGroup)
                                          .withIpProtocol("tcp").withFromPort(5000).withToPort(5010).withCidrIp("0.0.0.0/0"));
    // Without this wait the redeploy would fall in the same minute as the first deploy.
    EBTestSupport.waitForNextMinute();

    // Debug port 5005 lies inside the 5000-5010 rule that was opened above for every address.
    example.deploy(example.connect(), source, example.configure(source, "rerun-env", 5005), true, new DeploymentLogManager());
    // The debug flags go in front of the heap options that the environment already carries, not in
    // place of them.
    assertEquals("-Xdebug -Xrunjdwp:transport=dt_socket,address=5005,server=y,suspend=n -Xms256m -Xmx256m",
                 option("rerun", "rerun-env", "JVM Options"));
    // Because 5005 is already reachable, no /32 rule is added. The world-open list is 80 plus
    // 5000, the start of the range, and the /32 list is empty.
    assertEquals(List.of(80, 5000), tcpPortsOpenTo(securityGroup, "0.0.0.0/0"));
    assertEquals(List.of(), tcpPortsOpenTo(securityGroup, "127.0.0.1/32"));
  }

  @Test
  public void moduleDebugIsRefusedInIntelliJ() throws Exception {
    Example example = EBTestSupport.example();
    // A folder holding only a Python script, deployed as a module rather than a WAR.
    File module = EBTestSupport.folder("scripts");
    EBTestSupport.write(new File(module, "app.py"), "print('hi')");
    DeploymentSource source = example.createSource(module);
    DeploymentRuntime runtime = example.deploy(example.connect(), source, example.configure(source, "scripts-env", null), true,
                                               new DeploymentLogManager());
    try {
      example.debug(runtime, source);
      fail("module debug in IntelliJ IDEA gave connection data");
    }
    catch (DebugConnectionDataNotAvailableException e) {
      assertEquals(EBBundle.getText("exception.debug.is.not.supported"), e.getMessage());
    }
  }

  @Test
  public void phpDebugPushesTheXDebugConfigAndOpensTheDebugUrl() throws Exception {
    // The platform prefix makes the plug-in take its PhpStorm path; the finally block clears it so
    // later tests run as IntelliJ IDEA again.
    System.setProperty("idea.platform.prefix", "PhpStorm");
    try {
      Example example = EBTestSupport.example();
      File module = EBTestSupport.folder("forum");
      EBTestSupport.write(new File(module, "index.php"), "<?php echo 'forum';");
      DeploymentSource source = example.createSource(module);
      // Sets the project's XDebug port to 9003, which the pushed config must then carry.
      PhpProjectDebugConfiguration.getInstance(example.getProject(source)).getState().setXDebugDebugPort(9003);
      DeploymentRuntime runtime = example.deploy(example.connect(), source, example.configure(source, "forum-env", null), true,
                                                 new DeploymentLogManager());

      // git show reads the config as committed at HEAD, not the working copy.
      String pushed = EBGitDeploymentTest.git(module, "show", "HEAD:.ebextensions/phpdebug.config");
      assertTrue(pushed, pushed.contains("xdebug.remote_port = 9003") && pushed.contains("xdebug.remote_enable = 1"));

      example.debug(runtime, source);
      // Debugging registers a PHP server named after the environment's host.
      PhpServer server = PhpProjectConfigurationFacade.getInstance(example.getProject(source)).findServer("forum-env.elasticbeanstalk.com");
      PathMappingSettings.PathMapping mapping = server.getMappings().get(0);
      // The module folder maps to /var/app/current on the instance.
      assertEquals(List.of(module.getPath(), "/var/app/current"), List.of(mapping.getLocalRoot(), mapping.getRemoteRoot()));
      assertEquals("php.debugger.XDebug", server.getDebuggerId());
      assertEquals("forum-env.elasticbeanstalk.com",
                   XDebuggerManager.getInstance(example.getProject(source)).getDebugSessions().get(0).getName());
      // The opened URL is the environment address with an XDEBUG_SESSION_START parameter made of
      // digits.
      assertTrue(BrowserLauncher.getInstance().getLastUrl().matches("http://forum-env\\.elasticbeanstalk\\.com\\?XDEBUG_SESSION_START=\\d+"));
    }
    finally {
      System.clearProperty("idea.platform.prefix");
    }
  }

  @Test
  public void existingPhpDebugConfigIsTheTemplate() throws Exception {
    // An existing phpdebug.config is kept as written except for its xdebug.remote_port value. That
    // value changes from 1234 to 9000, while the comment line and the unrelated 9000 line stay as
    // they are.
    File module = EBTestSupport.folder("template");
    File config = EBTestSupport.write(new File(module, ".ebextensions/phpdebug.config"), "# mine\nxdebug.remote_port=1234\nx: 9000\n");
    Example example = EBTestSupport.example();
    EBPhpDebugUtil.setupPhpDebugConfigFile(example.getProject(example.createSource(module)), module);
    assertEquals("# mine\nxdebug.remote_port=9000\nx: 9000\n", Files.readString(config.toPath()));
  }
}
