/*
 * Exercises deploying and undeploying WAR files to Elastic Beanstalk. Each test builds a one-page
 * WAR, deploys or undeploys it through EBTestSupport and Example, then reads environments,
 * configuration settings and log text back through the client from EBTestSupport.beanstalk(). The
 * throttling test builds a deployment by hand around a client factory whose client throws on its
 * describe calls, and checks that the failure reaches the callback as an error. The last test pins
 * the exact messages for an empty archive, an environment name already in use and an application
 * with no environment.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalk;
import com.amazonaws.services.elasticbeanstalk.AbstractAWSElasticBeanstalk;
import com.amazonaws.services.elasticbeanstalk.model.ConfigurationOptionSetting;
import com.amazonaws.services.elasticbeanstalk.model.CreateEnvironmentRequest;
import com.amazonaws.services.elasticbeanstalk.model.DescribeApplicationsRequest;
import com.amazonaws.services.elasticbeanstalk.model.DescribeApplicationsResult;
import com.amazonaws.services.elasticbeanstalk.model.DescribeConfigurationSettingsRequest;
import com.amazonaws.services.elasticbeanstalk.model.DescribeEnvironmentsRequest;
import com.amazonaws.services.elasticbeanstalk.model.DescribeEnvironmentsResult;
import com.amazonaws.services.elasticbeanstalk.model.EnvironmentDescription;
import com.intellij.remoteServer.agent.util.CloudAgentDeploymentCallback;
import com.intellij.remoteServer.agent.util.CloudAgentLogger;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Test;

import standin.ide.Example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class EBWarDeploymentTest {
  /**
   * Writes a WAR holding only index.jsp into the test project folder. Tests then look the
   * environments up under the application named like the file, e.g. war("shop") with
   * environments("shop").
   */
  static File war(String name) throws IOException {
    File war = new File(EBTestSupport.folder("project"), name + ".war");
    try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(war))) {
      jar.putNextEntry(new ZipEntry("index.jsp"));
      jar.write("<%= \"Hello\" %>".getBytes());
    }
    return war;
  }

  /**
   * Sends only the application name as a filter, so every environment the service returns for that
   * application is listed.
   */
  static List<EnvironmentDescription> environments(String applicationName) throws Exception {
    return EBTestSupport.beanstalk().describeEnvironments(new DescribeEnvironmentsRequest().withApplicationName(applicationName))
      .getEnvironments();
  }

  @Test
  public void deployCreatesTheEnvironmentAndDeployingAgainUpdatesIt() throws Exception {
    File war = war("shop");
    DeploymentLogManager log = new DeploymentLogManager();
    EBTestSupport.deploy(EBTestSupport.example(), war, "shop-env", false, log);

    // The log text is the failure message, so a failed check prints the whole deployment log.
    assertTrue(log.getMainLoggingHandler().getText(), log.getMainLoggingHandler().getText().contains("[INFO] "));
    assertTrue(log.getMainLoggingHandler().getText().endsWith("Application is available at http://shop-env.elasticbeanstalk.com\n"));
    EnvironmentDescription environment = environments("shop").get(0);
    assertEquals("Ready", environment.getStatus());
    List<ConfigurationOptionSetting> settings = EBTestSupport.beanstalk().describeConfigurationSettings(
      new DescribeConfigurationSettingsRequest("shop").withEnvironmentName("shop-env")).getConfigurationSettings().get(0).getOptionSettings();
    // The deploy must have set the EC2 instance profile in the launch configuration namespace.
    assertTrue(settings.toString(), settings.contains(new ConfigurationOptionSetting("aws:autoscaling:launchconfiguration",
                                                                                     "IamInstanceProfile", "aws-elasticbeanstalk-ec2-role")));

    // The check at the end compares version labels as strings and needs the second label to sort
    // after the first. Waiting for the next minute gives the second deploy a later label.
    EBTestSupport.waitForNextMinute();
    EBTestSupport.deploy(EBTestSupport.example(), war, "shop-env", false, new DeploymentLogManager());
    List<EnvironmentDescription> environments = environments("shop");
    // A second deploy to the same environment name updates that environment instead of creating
    // another.
    assertEquals(1, environments.size());
    assertEquals("Ready", environments.get(0).getStatus());
    assertTrue(environments.get(0).getVersionLabel().compareTo(environment.getVersionLabel()) > 0);
  }

  @Test
  public void undeployTerminatesTheConfiguredEnvironmentOnly() throws Exception {
    Example example = EBTestSupport.example();
    File war = war("blog");
    EBTestSupport.deploy(example, war, "blog-env", false, new DeploymentLogManager());
    EnvironmentDescription deployed = environments("blog").get(0);
    // A second live environment on the same version and stack, made straight through the client,
    // so the undeploy has to choose blog-env by its name.
    EBTestSupport.beanstalk().createEnvironment(new CreateEnvironmentRequest("blog", "blog-newer").withCNAMEPrefix("blog-newer")
      .withVersionLabel(deployed.getVersionLabel()).withSolutionStackName(deployed.getSolutionStackName()));
    DeploymentSource source = example.createSource(war);
    example.undeploy(example.connect(), source, example.configure(source, "blog-env", null), new DeploymentLogManager());
    Map<String, String> statuses = new HashMap<>();
    for (EnvironmentDescription environment : environments("blog")) {
      statuses.put(environment.getEnvironmentName(), environment.getStatus());
    }
    // The "Terminat" prefix accepts both Terminating and Terminated, because termination may still
    // be running when the status is read.
    assertTrue(statuses.toString(), statuses.get("blog-env").startsWith("Terminat") && !statuses.get("blog-newer").startsWith("Terminat"));
  }

  @Test
  public void throttlingEndsDeployAndUndeployWithAnError() throws Exception {
    AmazonServiceException throttled = new AmazonServiceException("Rate exceeded");
    throttled.setErrorCode("Throttling");
    // The client overrides only describeApplications and describeEnvironments, both failing with
    // the throttling error. Any other call reaches AbstractAWSElasticBeanstalk, which throws
    // UnsupportedOperationException.
    EBAmazonClientFactory throttling = new EBAmazonClientFactory(null, EBRegion.getDefault()) {
      @Override
      public AWSElasticBeanstalk getElasticBeanstalkClient() {
        return new AbstractAWSElasticBeanstalk() {
          @Override
          public DescribeApplicationsResult describeApplications(DescribeApplicationsRequest request) {
            throw throttled;
          }

          @Override
          public DescribeEnvironmentsResult describeEnvironments(DescribeEnvironmentsRequest request) {
            throw throttled;
          }
        };
      }
    };
    // Drops all debug output, so only the callback records what happened.
    CloudAgentLogger logger = new CloudAgentLogger() {
      public void debug(String message) {
      }

      public void debugEx(Exception e) {
      }
    };
    Example example = EBTestSupport.example();
    DeploymentSource source = example.createSource(war("busy"));
    EBDeploymentConfiguration configuration = example.configure(source, "busy-env", null);
    configuration.setSolutionStack("64bit Amazon Linux 2 v4.2.0 running Tomcat 8.5 Corretto 11");
    // Assumes that connect() returns an EBServerRuntimeInstance whose agent is an
    // EBCloudAgentImpl.
    EBCloudAgentImpl agent = (EBCloudAgentImpl)((EBServerRuntimeInstance)example.connect()).getCloudAgent();
    // Built by hand instead of through the runtime, so that it uses the throttling factory and not
    // the normal client.
    EBCloudAgentDeploymentImpl deployment = new EBCloudAgentDeploymentImpl(
      agent, throttling, EBDeploymentUtil.getCloudDeploymentConfig(new DeploymentTask<>(source, configuration, example.getProject(source), false), source),
      new EBLoggingHandlerImpl(new DeploymentLogManager()), logger);

    // Collects "succeeded" or the error message in call order, so the test sees both which outcome
    // came and how often.
    List<String> outcomes = new ArrayList<>();
    CloudAgentDeploymentCallback callback = new CloudAgentDeploymentCallback() {
      public void succeeded() {
        outcomes.add("succeeded");
      }

      public void errorOccurred(String errorMessage) {
        outcomes.add(errorMessage);
      }
    };
    deployment.deploy(callback);
    deployment.undeploy(callback);
    // Deploy and undeploy must each report exactly one error, equal to the exception's toString(),
    // and neither may report success.
    assertEquals(List.of(throttled.toString(), throttled.toString()), outcomes);
  }

  @Test
  public void errorPaths() throws Exception {
    Example example = EBTestSupport.example();
    File war = war("empty");
    // Replaces the archive with a zero-length file, whose size can't be obtained.
    war.delete();
    war.createNewFile();
    assertEquals("Can't obtain file size: " + war.getPath(), EBTestSupport.deployError(example, war, "empty-env"));

    EBTestSupport.deploy(example, war("first"), "taken-env", false, new DeploymentLogManager());
    // The name taken-env belongs to a live environment from the first deploy, so a deploy of
    // another WAR under that name must fail.
    assertEquals("Deploy is failed - environment name is busy", EBTestSupport.deployError(example, war("second"), "taken-env"));

    File noEnvironment = war("lonely");
    // An application with no environment. Undeploying it must throw ServerRuntimeException rather
    // than report success.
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
