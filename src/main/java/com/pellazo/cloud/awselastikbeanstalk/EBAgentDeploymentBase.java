/*
 * Deploys an application to AWS Elastic Beanstalk and follows it to completion, with the upload
 * and version steps left to subclasses through doDeploy and initApplicationVersion. deploy first
 * registers an event-printing checker with the shared poller. It then runs the subclass deploy,
 * and after that registers a state checker that reports success once the named environment is
 * ready with this run's version label. initApplicationAndEnvironment creates the application if it
 * is missing and lets the subclass create the version; it then either updates the environment,
 * only when settings or version differ, or creates it with the stack name, CNAME prefix and an
 * optional IAM instance profile. When debugging is on, JDWP options are merged into the JVM
 * options, and after deploy the debug port is opened in the launch security group for this
 * machine's public address.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.ec2.AmazonEC2;
import com.amazonaws.services.ec2.model.AuthorizeSecurityGroupIngressRequest;
import com.amazonaws.services.ec2.model.DescribeInstancesRequest;
import com.amazonaws.services.ec2.model.DescribeInstancesResult;
import com.amazonaws.services.ec2.model.DescribeSecurityGroupsRequest;
import com.amazonaws.services.ec2.model.DescribeSecurityGroupsResult;
import com.amazonaws.services.ec2.model.IpPermission;
import com.amazonaws.services.ec2.model.SecurityGroup;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalk;
import com.amazonaws.services.elasticbeanstalk.model.ApplicationDescription;
import com.amazonaws.services.elasticbeanstalk.model.ApplicationVersionDescription;
import com.amazonaws.services.elasticbeanstalk.model.CheckDNSAvailabilityRequest;
import com.amazonaws.services.elasticbeanstalk.model.CheckDNSAvailabilityResult;
import com.amazonaws.services.elasticbeanstalk.model.ConfigurationOptionSetting;
import com.amazonaws.services.elasticbeanstalk.model.ConfigurationSettingsDescription;
import com.amazonaws.services.elasticbeanstalk.model.CreateApplicationRequest;
import com.amazonaws.services.elasticbeanstalk.model.CreateEnvironmentRequest;
import com.amazonaws.services.elasticbeanstalk.model.DescribeApplicationVersionsRequest;
import com.amazonaws.services.elasticbeanstalk.model.DescribeApplicationVersionsResult;
import com.amazonaws.services.elasticbeanstalk.model.DescribeApplicationsRequest;
import com.amazonaws.services.elasticbeanstalk.model.DescribeApplicationsResult;
import com.amazonaws.services.elasticbeanstalk.model.DescribeConfigurationSettingsRequest;
import com.amazonaws.services.elasticbeanstalk.model.DescribeConfigurationSettingsResult;
import com.amazonaws.services.elasticbeanstalk.model.DescribeEnvironmentResourcesRequest;
import com.amazonaws.services.elasticbeanstalk.model.DescribeEnvironmentResourcesResult;
import com.amazonaws.services.elasticbeanstalk.model.DescribeEnvironmentsRequest;
import com.amazonaws.services.elasticbeanstalk.model.DescribeEnvironmentsResult;
import com.amazonaws.services.elasticbeanstalk.model.DescribeEventsRequest;
import com.amazonaws.services.elasticbeanstalk.model.DescribeEventsResult;
import com.amazonaws.services.elasticbeanstalk.model.EnvironmentDescription;
import com.amazonaws.services.elasticbeanstalk.model.EventDescription;
import com.amazonaws.services.elasticbeanstalk.model.Instance;
import com.amazonaws.services.elasticbeanstalk.model.ListAvailableSolutionStacksResult;
import com.amazonaws.services.elasticbeanstalk.model.TerminateEnvironmentRequest;
import com.amazonaws.services.elasticbeanstalk.model.UpdateEnvironmentRequest;
import com.amazonaws.services.identitymanagement.AmazonIdentityManagementClient;
import com.amazonaws.services.identitymanagement.model.InstanceProfile;
import com.amazonaws.services.identitymanagement.model.ListInstanceProfilesForRoleRequest;
import com.amazonaws.services.identitymanagement.model.ListInstanceProfilesForRoleResult;
import com.intellij.remoteServer.agent.util.CloudAgentDeploymentCallback;
import com.intellij.remoteServer.agent.util.CloudAgentLogger;
import com.intellij.remoteServer.agent.util.CloudAgentLoggingHandler;
import com.intellij.remoteServer.agent.util.CloudGitApplication;
import com.pellazo.cloud.awselastikbeanstalk.wrappers.EBAdminEnvironmentDomainImpl;
import com.pellazo.cloud.awselastikbeanstalk.wrappers.EBAdminEnvironmentWrapper;
import com.pellazo.cloud.awselastikbeanstalk.wrappers.EBAdminEnvironmentWrapperImpl;
import com.pellazo.cloud.awselastikbeanstalk.wrappers.EBEnvironmentWrapper;
import com.pellazo.cloud.imported.util.AgentDeployStateChecker;
import com.pellazo.cloud.imported.util.AgentServerInstancePoller;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public abstract class EBAgentDeploymentBase implements EBCloudAgentDeployment {
  /**
   * Snapshot of whether the application and a non-terminated environment with the configured names
   * already exist; its constructor is private, so only getEBConfigurationState builds one.
   */
  protected static class EBConfigurationState {
    private final boolean myApplicationCreated;
    private final boolean myEnvironmentCreated;

    private EBConfigurationState(boolean isApplicationCreated, boolean isEnvironmentCreated) {
      myApplicationCreated = isApplicationCreated;
      myEnvironmentCreated = isEnvironmentCreated;
    }

    public boolean isApplicationCreated() {
      return myApplicationCreated;
    }

    public boolean isEnvironmentCreated() {
      return myEnvironmentCreated;
    }
  }


  /**
   * Formats the local time at construction to minute precision: year, month, day, a literal T,
   * then hour and minute; it forms the default version label suffix.
   */
  private static final DateTimeFormatter DEFAULT_VERSION_DATEFORMAT = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmm");

  /**
   * Option name searched for inside the JVM options namespace when the debug flags are merged.
   */
  private static final String JVM_OPTION_NAME = "JVM Options";

  private static final String TCP_PROTOCOL_NAME = "tcp";
  private static final String ZERO_ADDRESS_RANGE = "0.0.0.0/0";
  private static final String CHECK_IP_URL = "https://checkip.amazonaws.com";
  private static final String DEBUG_FLAG_PARAMETER = "-Xdebug";
  private static final String DEBUG_JDWP_PARAMETER = "-Xrunjdwp";
  private static final String DEBUG_SERVER_PARAMETER = "server=y,suspend=n";
  private static final String DEBUG_TRANSPORT_PARAMETER = "transport=dt_socket,address=";

  /**
   * Suffix that gives the events checker a poller key distinct from the state checker, which uses
   * the bare application name.
   */
  private static final String LOGGER_CHECKER_ID = "_logger";

  private final AgentServerInstancePoller myPoller;

  private final EBAmazonClientFactory myEBAmazonClientFactory;
  private final AWSElasticBeanstalk myElasticBeanstalkClient;

  private final CloudAgentLogger myLogger;
  private final CloudAgentLoggingHandler myServerLogsHandler;

  private final String myApplicationName;
  private final String myEnvironmentName;
  private final String mySolutionStackName;

  private final boolean myDebug;
  private final int myDebugPort;
  /**
   * Not final so subclasses can replace it through setVersionLabel; the environment create or
   * update and every state check read whatever value is held at that moment.
   */
  private String myVersionLabel;

  private final EBUploader myUploader;

  /**
   * Both checkers stay null until deploy creates them; removeStateChecker ignores null, so
   * undeploy before any deploy leaves the poller untouched.
   */
  private AgentDeployStateChecker myDeploymentStateChecker = null;
  private AgentDeployStateChecker myDeploymentEventsChecker = null;

  /**
   * Makes a remote call during construction when the config gives no solution stack name, so the
   * client factory must already be usable here.
   */
  public EBAgentDeploymentBase(EBCloudAgentImpl agent, EBAmazonClientFactory factory, EBCloudAgentDeploymentConfig config, CloudAgentLoggingHandler handler, CloudAgentLogger logger) {
    myPoller = agent.getPoller();
    myEBAmazonClientFactory = factory;
    myElasticBeanstalkClient = myEBAmazonClientFactory.getElasticBeanstalkClient();
    myLogger = logger;
    myServerLogsHandler = handler;
    myApplicationName = config.getDeploymentName();
    myEnvironmentName = config.getEnvironmentName();
    mySolutionStackName = checkOrGetSolutionStackName(config.getSolutionStackName());
    // The label is the application name, an underscore and the timestamp, so for application shop
    // deployed at 14:05 it ends in T1405; two constructions in the same minute get the same label.
    myVersionLabel = myApplicationName + "_" + DEFAULT_VERSION_DATEFORMAT.format(LocalDateTime.now());

    myDebug = config.isDebug();
    myDebugPort = config.getDebugPort();
    myUploader = config.getUploader();
  }

  protected CloudAgentLogger getLogger() {
    return myLogger;
  }

  protected String getApplicationName() {
    return myApplicationName;
  }

  protected String getEnvironmentName() {
    return myEnvironmentName;
  }

  protected EBAmazonClientFactory getEBAmazonClientFactory() {
    return myEBAmazonClientFactory;
  }

  protected CloudAgentLoggingHandler getServerLogsHandler() {
    return myServerLogsHandler;
  }

  protected AWSElasticBeanstalk getElasticBeanstalkClient() {
    return myElasticBeanstalkClient;
  }

  protected String getVersionLabel() {
    return myVersionLabel;
  }

  protected EBUploader getUploader() {
    return myUploader;
  }

  protected void setVersionLabel(String versionLabel) {
    myVersionLabel = versionLabel;
  }

  public void deploy(final CloudAgentDeploymentCallback callback) {
    myLogger.debug("Beanstalk deploy parameters:");
    myLogger.debug("Application name: " + myApplicationName);
    myLogger.debug("Environment name: " + myEnvironmentName);
    myLogger.debug("Solution stack name: " + mySolutionStackName);
    myLogger.debug("Version label: " + myVersionLabel);
    myLogger.debug("Is debug enabled: " + myDebug);
    myLogger.debug("Debug port: " + myDebugPort);

    myLogger.debug("Deploy is started");

    try {
      myLogger.debug("Creating deployment events checker");
      // The events checker is registered before doDeploy so events raised while the subclass
      // deploys are already printed to the server log.
      myDeploymentEventsChecker = new DeploymentEventsChecker();
      myPoller.putDeployStateChecker(myDeploymentEventsChecker);

      doDeploy();

      myLogger.debug("Creating deploy state checker");
      // The state checker is added only after doDeploy returns without exception, so success is
      // not reported for a deploy that failed to start.
      myDeploymentStateChecker = new DeploymentStateChecker(callback);

      myPoller.putDeployStateChecker(myDeploymentStateChecker);
    }
    catch (AgentDeploymentException e) {
      // On failure the events checker is removed so it stops printing; no state checker was
      // registered in this call.
      myLogger.debug("Removing deployment events checker");
      removeStateChecker(myDeploymentEventsChecker);

      callback.errorOccurred(e.getMessage());
    }
    catch (AmazonServiceException e) {
      // Throttling errors get an extra debug log with the stack trace but, unlike in the state
      // checker, still end the deploy with an error.
      if (isThrottling(e)) {
        myLogger.debugEx(e);
      }
      removeStateChecker(myDeploymentEventsChecker);
      callback.errorOccurred(e.toString());
    }
  }

  protected abstract void doDeploy() throws AgentDeploymentException;

  protected abstract void initApplicationVersion() throws AgentDeploymentException;

  public void undeploy(CloudAgentDeploymentCallback callback) {
    // Both checkers are removed before terminating so polling stops reporting on an environment
    // that is going away.
    removeStateChecker(myDeploymentStateChecker);
    removeStateChecker(myDeploymentEventsChecker);

    try {
      // Picks the most recently updated environment whose name matches, ignoring case, among those
      // listed for the application.
      EBEnvironmentWrapper environment = getLastUpdatedEnvironment();
      if (environment == null) {
        callback.errorOccurred("Can't get environment to terminate");
        return;
      }
      terminateEnvironment(environment);
      callback.succeeded();
    }
    catch (AmazonServiceException e) {
      if (isThrottling(e)) {
        myLogger.debugEx(e);
      }
      callback.errorOccurred(e.toString());
    }
  }

  /**
   * Returns the public DNS name of the first environment instance that EC2 can describe, or null
   * when there are no instances or none can be described.
   */
  public String getEnvironmentInstanceHost() {
    for (String instanceId : getEC2InstanceIds()) {
      final String host = getEc2InstanceHostname(instanceId);
      if (host != null) {
        return host;
      }
    }
    return null;
  }

  /**
   * Built from the environment name alone, matching the CNAME prefix set when the environment is
   * created.
   */
  public String getEnvironmentHost() {
    return myEnvironmentName + ".elasticbeanstalk.com";
  }

  protected List<String> getEC2InstanceIds() {
    AWSElasticBeanstalk client = myEBAmazonClientFactory.getElasticBeanstalkClient();
    DescribeEnvironmentResourcesRequest request =
      new DescribeEnvironmentResourcesRequest().withEnvironmentName(myEnvironmentName);
    DescribeEnvironmentResourcesResult describeEnvironmentResources = client.describeEnvironmentResources(request);

    List<String> instanceIds = new ArrayList<>();
    for (Instance instance : describeEnvironmentResources.getEnvironmentResources().getInstances()) {
      instanceIds.add(instance.getId());
    }
    return instanceIds;
  }

  /**
   * Reads only the first instance of the first reservation, since the request names a single
   * instance id; null when EC2 returns nothing for it.
   */
  protected String getEc2InstanceHostname(String instanceId) {
    AmazonEC2 client = myEBAmazonClientFactory.getEC2Client();
    DescribeInstancesResult describeInstances =
      client.describeInstances(new DescribeInstancesRequest().withInstanceIds(instanceId));
    if (describeInstances.getReservations().isEmpty() || describeInstances.getReservations().get(0).getInstances().isEmpty()) {
      return null;
    }
    return describeInstances.getReservations().get(0).getInstances().get(0).getPublicDnsName();
  }

  protected void removeStateChecker(AgentDeployStateChecker deployStateChecker) {
    if (deployStateChecker != null) {
      // The poller is keyed by deployment model, so removal passes the checker's model string
      // rather than the checker.
      myPoller.removeDeployStateChecker(deployStateChecker.getDeploymentModel());
    }
  }


  /**
   * An explicit non-empty name is used as given; otherwise the available stacks, minus any whose
   * name contains IIS, are sorted alphabetically and the first is chosen.
   */
  private String checkOrGetSolutionStackName(String solutionStackName) {
    if (solutionStackName != null && !solutionStackName.isEmpty()) {
      return solutionStackName;
    }
    ListAvailableSolutionStacksResult response = myElasticBeanstalkClient.listAvailableSolutionStacks();
    List<String> supportedSolutionStackNames = new ArrayList<>();
    for (String solutionStack : response.getSolutionStacks()) {
      if (!solutionStack.contains("IIS")) {
        supportedSolutionStackNames.add(solutionStack);
      }
    }
    Collections.sort(supportedSolutionStackNames);
    return supportedSolutionStackNames.get(0);
  }

  /**
   * Sorting newest update first means that when several listed environments share the name, such
   * as a terminated one and a live one, the one updated last is returned.
   */
  private EBAdminEnvironmentWrapperImpl getLastUpdatedEnvironment() {
    EBAdminEnvironmentDomainImpl environmentDomain = getEnvironmentDomain();
    EBAdminEnvironmentWrapperImpl[] environmentWrappers = environmentDomain.getAvailableEnvironmentImpls();
    Arrays.sort(environmentWrappers, new EnvironmentByDateComparator());
    for (EBAdminEnvironmentWrapperImpl environmentWrapper : environmentWrappers) {
      if (environmentWrapper.getEnvironmentName().equalsIgnoreCase(myEnvironmentName)) {
        return environmentWrapper;
      }
    }
    return null;
  }

  /**
   * Lists every environment of the configured application and wraps each with name, stack, CNAME,
   * status, update date and version label; all lookups by environment name go through this list.
   */
  private EBAdminEnvironmentDomainImpl getEnvironmentDomain() {
    DescribeEnvironmentsRequest request = new DescribeEnvironmentsRequest();
    request.setApplicationName(myApplicationName);
    DescribeEnvironmentsResult response = myElasticBeanstalkClient.describeEnvironments(request);

    List<EBAdminEnvironmentWrapper> environmentWrappers = new ArrayList<EBAdminEnvironmentWrapper>();
    for (EnvironmentDescription environmentDescription : response.getEnvironments()) {
      environmentWrappers.add
        (new EBAdminEnvironmentWrapperImpl
         (environmentDescription.getEnvironmentName(),
          environmentDescription.getSolutionStackName(),
          environmentDescription.getCNAME(),
          environmentDescription.getStatus(),
          environmentDescription.getDateUpdated(),
          environmentDescription.getVersionLabel()));
    }

    return new EBAdminEnvironmentDomainImpl(environmentWrappers);
  }

  /**
   * With validateConfiguration false only existence is reported. With true, an existing
   * environment that is applying changes, terminating or running a different stack aborts the
   * deploy, and a missing one needs a free DNS name.
   */
  protected EBConfigurationState getEBConfigurationState(boolean validateConfiguration) throws AgentDeploymentException {
    myLogger.debug("Checking application and environment configuration state...");
    boolean isEnvironmentCreated = false;
    boolean isApplicationCreated = checkApplicationName();

    // Environments are looked up only when the application exists, since they are listed by
    // application name.
    if (isApplicationCreated) {
      for (EBEnvironmentWrapper environmentWrapper : getEnvironmentDomain().getAvailableEnvironments()) {
        // Terminated environments are skipped, so a name whose only match is terminated counts as
        // not created and leads to a new environment.
        if (environmentWrapper.getEnvironmentName().equalsIgnoreCase(myEnvironmentName) && !environmentWrapper.isTerminated()) {
          if (validateConfiguration) {
            if (environmentWrapper.isActivating()) {
              throw new AgentDeploymentException("Deploy is failed - environment is applying changes");
            }
            if (environmentWrapper.isTerminating()) {
              throw new AgentDeploymentException("Deploy is failed - environment is terminating");
            }

            String runningSolutionStackName = environmentWrapper.getSolutionStackName();
            // Comparison ignores case; a differing stack is refused because the update path here
            // never sends a stack name.
            if (!runningSolutionStackName.equalsIgnoreCase(mySolutionStackName)) {
              throw new AgentDeploymentException("Deploy is failed - can't change already running environment solution stack " +
                                                 "(from " + runningSolutionStackName + " to " + mySolutionStackName + ")");
            }
          }

          isEnvironmentCreated = true;
          break;
        }
      }
    }

    // A new environment uses its name as CNAME prefix, so the DNS availability check tells whether
    // creation can take that prefix.
    if (validateConfiguration && !isEnvironmentCreated && !checkEnvironmentName()) {
      throw new AgentDeploymentException("Deploy is failed - environment name is busy");
    }

    return new EBConfigurationState(isApplicationCreated, isEnvironmentCreated);
  }

  /**
   * Scans every application returned and matches the configured name ignoring case.
   */
  private boolean checkApplicationName() {
    DescribeApplicationsRequest request = new DescribeApplicationsRequest();
    DescribeApplicationsResult response = myElasticBeanstalkClient.describeApplications(request);
    for (ApplicationDescription application : response.getApplications()) {
      if (application.getApplicationName().equalsIgnoreCase(myApplicationName)) {
        return true;
      }
    }
    return false;
  }

  private boolean checkEnvironmentName() {
    CheckDNSAvailabilityRequest request = new CheckDNSAvailabilityRequest(myEnvironmentName);
    CheckDNSAvailabilityResult response = myElasticBeanstalkClient.checkDNSAvailability(request);
    return response.getAvailable();
  }

  /**
   * Builds the JVM options setting with JDWP flags in front and other existing options kept; for
   * an existing environment its current JVM options setting is reused if found, otherwise a fresh
   * one is made in the JVM options namespace.
   */
  private ConfigurationOptionSetting getDebugConfigurationOptionSetting(boolean isEnvironmentCreated) {
    ConfigurationOptionSetting debugSetting = null;

    if (isEnvironmentCreated) {
      for (ConfigurationSettingsDescription setting : getCurrentConfigurationSettings()) {
        for (ConfigurationOptionSetting opt : setting.getOptionSettings()) {
          if (opt.getOptionName().equals(JVM_OPTION_NAME) &&
              opt.getNamespace().equals(EBConfigurationOptions.JVMOPTIONS)) {
            debugSetting = opt;
            break;
          }
        }
      }
    }

    if (debugSetting == null) {
      debugSetting = new ConfigurationOptionSetting().withNamespace(EBConfigurationOptions.JVMOPTIONS).withOptionName(
        JVM_OPTION_NAME);
    }

    // With port 5005 the prefix becomes -Xdebug
    // -Xrunjdwp:transport=dt_socket,address=5005,server=y,suspend=n.
    StringBuilder outputOptions = new StringBuilder();
    outputOptions.append(DEBUG_FLAG_PARAMETER).append(" ");
    outputOptions.append(DEBUG_JDWP_PARAMETER).append(":");
    outputOptions.append(DEBUG_TRANSPORT_PARAMETER).append(myDebugPort).append(",");
    outputOptions.append(DEBUG_SERVER_PARAMETER);

    String currentOptions = debugSetting.getValue();
    if (currentOptions != null) {
      // Existing tokens mentioning -Xdebug or -Xrunjdwp are dropped so repeated deploys replace
      // old debug flags rather than stacking them; for -Xmx512m -Xdebug only -Xmx512m is appended.
      for (String option : currentOptions.split("\\s")) {
        if (!(option.contains(DEBUG_FLAG_PARAMETER) || option.contains(DEBUG_JDWP_PARAMETER))) {
          outputOptions.append(" ").append(option);
        }
      }
    }

    debugSetting.setValue(outputOptions.toString());
    return debugSetting;
  }

  /**
   * Looks up instance profiles of the fixed Elastic Beanstalk EC2 role; each match overwrites the
   * previous one, so the last listed wins. With no profile the namespace stays null, which is how
   * the caller knows to skip the setting.
   */
  private ConfigurationOptionSetting getIAMConfigurationOptionSetting() {
    AmazonIdentityManagementClient identityManagementClient = myEBAmazonClientFactory.getIAMClient();
    ListInstanceProfilesForRoleRequest instanceProfilesRequest = new ListInstanceProfilesForRoleRequest();
    instanceProfilesRequest.setRoleName("aws-elasticbeanstalk-ec2-role");
    ListInstanceProfilesForRoleResult listInstanceProfilesResult = identityManagementClient.listInstanceProfilesForRole(instanceProfilesRequest);
    ConfigurationOptionSetting instanceProfileSetting = new ConfigurationOptionSetting();
    for (InstanceProfile instanceProfile : listInstanceProfilesResult.getInstanceProfiles()) {
      instanceProfileSetting.setNamespace(EBConfigurationOptions.LAUNCHCONFIGURATION);
      instanceProfileSetting.setOptionName(EBConfigurationOptions.IAM_INSTANCE_PROFILE);
      instanceProfileSetting.setValue(instanceProfile.getInstanceProfileName());
    }
    return instanceProfileSetting;
  }

  /**
   * Returns the current configuration of the named environment; used for the debug options, the
   * change filter and the security group lookup.
   */
  private List<ConfigurationSettingsDescription> getCurrentConfigurationSettings() {
    DescribeConfigurationSettingsRequest request =
      new DescribeConfigurationSettingsRequest().withEnvironmentName(myEnvironmentName).withApplicationName(myApplicationName);
    DescribeConfigurationSettingsResult response = myElasticBeanstalkClient.describeConfigurationSettings(request);
    return response.getConfigurationSettings();
  }

  /**
   * Keeps each new setting whose namespace and option name are absent from the current
   * configuration, or present with a different value, so an unchanged environment needs no update;
   * names and values are compared with equals, so new settings need them non-null.
   */
  private List<ConfigurationOptionSetting> filterChangedConfigurationSettings(List<ConfigurationOptionSetting> newOptionSettings) {
    List<ConfigurationOptionSetting> changedConfigurationSettings = new ArrayList<>();
    for (ConfigurationSettingsDescription settingsDescription : getCurrentConfigurationSettings()) {
      for (ConfigurationOptionSetting newOptionSetting : newOptionSettings) {
        boolean existing = false;
        for (ConfigurationOptionSetting existingOptionSetting : settingsDescription.getOptionSettings()) {
          if (newOptionSetting.getNamespace().equals(existingOptionSetting.getNamespace()) &&
              newOptionSetting.getOptionName().equals(existingOptionSetting.getOptionName())) {
            if (!newOptionSetting.getValue().equals(existingOptionSetting.getValue())) {
              changedConfigurationSettings.add(newOptionSetting);
            }
            existing = true;
            break;
          }
        }
        if (!existing) {
          changedConfigurationSettings.add(newOptionSetting);
        }
      }
    }
    return changedConfigurationSettings;
  }

  protected void initApplicationAndEnvironment() throws AgentDeploymentException {
    // Existence is read without validation here; application creation comes first because the
    // version and environment calls refer to the application.
    EBConfigurationState configurationState = getEBConfigurationState(false);

    if (!configurationState.isApplicationCreated()) {
      myLogger.debug("Creating new application...");
      CreateApplicationRequest request = new CreateApplicationRequest(myApplicationName);
      myElasticBeanstalkClient.createApplication(request);
    }

    // The version is created before the environment create or update, since both requests name
    // myVersionLabel.
    initApplicationVersion();

    boolean isEnvironmentCreated = configurationState.isEnvironmentCreated();

    List<ConfigurationOptionSetting> optionSettings = new ArrayList<>();
    if (myDebug) {
      optionSettings.add(getDebugConfigurationOptionSetting(isEnvironmentCreated));
    }

    if (isEnvironmentCreated) {
      DescribeEnvironmentsRequest descrEnvRequest =
        new DescribeEnvironmentsRequest().withEnvironmentNames(getEnvironmentName());
      descrEnvRequest.setApplicationName(getApplicationName());
      DescribeEnvironmentsResult descrEnvResult = getElasticBeanstalkClient().describeEnvironments(descrEnvRequest);

      String deployedVersionLabel = null;
      // If several environments are returned, the label of the last one is used.
      for (EnvironmentDescription environmentDescription : descrEnvResult.getEnvironments()) {
        deployedVersionLabel = environmentDescription.getVersionLabel();
      }

      optionSettings = filterChangedConfigurationSettings(optionSettings);
      // An update is sent only when a debug setting changed or the deployed label differs from
      // this run's label; a null deployed label counts as different.
      if (!optionSettings.isEmpty() || deployedVersionLabel == null || !deployedVersionLabel.equals(myVersionLabel)) {
        myLogger.debug("Updating existing environment...");
        UpdateEnvironmentRequest request = new UpdateEnvironmentRequest();
        request.setEnvironmentName(myEnvironmentName);
        request.setVersionLabel(myVersionLabel);
        request.setOptionSettings(optionSettings);
        myElasticBeanstalkClient.updateEnvironment(request);
      }
    }
    else {
      myLogger.debug("Creating new environment...");
      CreateEnvironmentRequest request = new CreateEnvironmentRequest(myApplicationName, myEnvironmentName);
      request.setCNAMEPrefix(myEnvironmentName);
      request.setSolutionStackName(mySolutionStackName);
      request.setVersionLabel(myVersionLabel);

      // The instance profile is sent only on creation; updates do not include it.
      ConfigurationOptionSetting instanceProfileSetting = getIAMConfigurationOptionSetting();
      if (instanceProfileSetting.getNamespace() != null) {
        optionSettings.add(instanceProfileSetting);
      }
      request.setOptionSettings(optionSettings);
      myElasticBeanstalkClient.createEnvironment(request);
    }
  }

  /**
   * Returns the label of the most recently created version of the application, or null when it has
   * none.
   */
  public String getLatestApplicationVersion() {
    DescribeApplicationVersionsRequest describeRequest = new DescribeApplicationVersionsRequest();
    describeRequest.setApplicationName(myApplicationName);
    final DescribeApplicationVersionsResult describeResult = myElasticBeanstalkClient.describeApplicationVersions(describeRequest);
    final List<ApplicationVersionDescription> applicationVersions = describeResult.getApplicationVersions();
    if (applicationVersions.isEmpty()) {
      return null;
    }
    Collections.sort(applicationVersions, new ApplicationVersionByDateComparator());
    return applicationVersions.get(0).getVersionLabel();
  }

  private void terminateEnvironment(EBEnvironmentWrapper environment) {
    if (environment != null) {
      TerminateEnvironmentRequest request = new TerminateEnvironmentRequest();
      request.setEnvironmentName(environment.getEnvironmentName());
      myElasticBeanstalkClient.terminateEnvironment(request);
    }
  }

  public CloudGitApplication createApplication() {
    throw new UnsupportedOperationException();
  }

  public void deleteApplication() {
    throw new UnsupportedOperationException();
  }

  private static boolean isThrottling(AmazonServiceException e) {
    // Throttling is recognised only by the service error code.
    return "Throttling".equals(e.getErrorCode());
  }

  /**
   * Prints environment events to the server log on every poll and returns false every time, so it
   * runs until removed from the poller.
   */
  private class DeploymentEventsChecker implements AgentDeployStateChecker {
    /**
     * Lower bound for the next events query; it starts at construction so only events from this
     * deploy onward are printed.
     */
    private Date myStartTime = new Date();

    public String getDeploymentModel() {
      return myApplicationName + LOGGER_CHECKER_ID;
    }

    public boolean check() {
      try {
        DescribeEventsRequest describeEventsRequest = new DescribeEventsRequest();
        describeEventsRequest.setEnvironmentName(myEnvironmentName);
        describeEventsRequest.setStartTime(myStartTime);
        DescribeEventsResult describeEventsResult = myElasticBeanstalkClient.describeEvents(describeEventsRequest);

        // The TreeMap keyed by event date prints events in ascending time order, grouping events
        // that share a timestamp.
        TreeMap<Date, List<String>> date2messages = new TreeMap<>();
        for (EventDescription eventDescription : describeEventsResult.getEvents()) {
          Date eventDate = eventDescription.getEventDate();
          if (eventDate.after(myStartTime)) {
            myStartTime = eventDate;
          }
          date2messages.computeIfAbsent(eventDate, date -> new ArrayList<>())
            .add("[" + eventDescription.getSeverity() + "] " + eventDescription.getMessage());
        }

        for (Date date : date2messages.keySet()) {
          for (String message : date2messages.get(date)) {
            myServerLogsHandler.println(date + ": " + message);
          }
        }

        // The bound moves one millisecond past the newest event seen so the next query skips
        // events already printed; after an event at 10:00:00.250 the next request starts at
        // 10:00:00.251.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(myStartTime);
        calendar.add(Calendar.MILLISECOND, 1);
        myStartTime = calendar.getTime();
      }
      catch (AmazonClientException e) {
        // Client errors are only logged, so the same window is queried again on the next poll.
        myLogger.debugEx(e);
      }
      return false;
    }
  }

  /**
   * Decides when the deploy has finished: true once the callback has been told of success or
   * failure, false while the outcome is still open.
   */
  private class DeploymentStateChecker implements AgentDeployStateChecker {
    final CloudAgentDeploymentCallback myCallback;

    public DeploymentStateChecker(CloudAgentDeploymentCallback callback) {
      myCallback = callback;
    }

    public boolean check() {
      try {
        EBAdminEnvironmentDomainImpl envDomain = getEnvironmentDomain();
        for (EBAdminEnvironmentWrapper environmentWrapper : envDomain.getAvailableEnvironmentImpls()) {
          // Only the first environment matching the name, ignoring case, is judged; if it is not
          // ready or runs another label the check returns false to wait.
          if (environmentWrapper.getEnvironmentName().equalsIgnoreCase(myEnvironmentName)) {
            if (environmentWrapper.isReady()) {
              if (environmentWrapper.getVersionLabel().equals(myVersionLabel)) {
                myLogger.debug("Environment deploy is detected");
                // With debugging on, the port is opened before success is reported, so an error
                // there reaches the callback as a failure instead.
                if (myDebug) {
                  List<ConfigurationSettingsDescription> confSettings = getCurrentConfigurationSettings();
                  SecurityGroupPortUtil.openPort(myEBAmazonClientFactory.getEC2Client(), myDebugPort, confSettings);
                }
                myCallback.succeeded();
                return true;
              }
            }
            return false;
          }
        }
      }
      catch (AmazonServiceException e) {
        // Throttled calls are logged and the check returns false so the deploy is checked again;
        // other service errors end it.
        if (isThrottling(e)) {
          myLogger.debugEx(e);
        }
        else {
          myCallback.errorOccurred(e.toString());
          return true;
        }
      }
      catch (IOException e) {
        // An IOException comes from fetching this machine's address while opening the debug port,
        // and it ends the deploy as failed.
        myCallback.errorOccurred(e.toString());
        return true;
      }
      return false;
    }

    public String getDeploymentModel() {
      return myApplicationName;
    }
  }

  protected static class AgentDeploymentException extends Exception {
    public AgentDeploymentException(String message) {
      super(message);
    }

    public AgentDeploymentException(Exception exception) {
      super(exception);
    }
  }


  /**
   * Orders environments newest update first.
   */
  private static class EnvironmentByDateComparator implements Comparator<EBAdminEnvironmentWrapper> {
    public int compare(EBAdminEnvironmentWrapper o1, EBAdminEnvironmentWrapper o2) {
      return o2.getDateUpdated().compareTo(o1.getDateUpdated());
    }
  }

  /**
   * Newest created version comes first, so getLatestApplicationVersion takes index 0.
   */
  private static class ApplicationVersionByDateComparator implements Comparator<ApplicationVersionDescription> {
    public int compare(ApplicationVersionDescription o1, ApplicationVersionDescription o2) {
      //reverse order
      return o2.getDateCreated().compareTo(o1.getDateCreated());
    }
  }

  /**
   * Opens the debug port in the environment's launch security group unless an existing TCP rule
   * already covers it.
   */
  private static class SecurityGroupPortUtil {
    /**
     * The port is opened to this machine's public address alone, as AWS's checkip service sees it.
     */
    public static void openPort(AmazonEC2 ec2Client, final int port, List<ConfigurationSettingsDescription> confSettings)
      throws IOException {
      // The address is fetched first because both the check and the new rule use it.
      String addressRange = getOwnAddressRange();
      if (!isPortAllowed(ec2Client, port, confSettings, addressRange)) {
        openSecurityGroupPort(ec2Client, port, getSecurityGroup(confSettings), addressRange);
      }
    }

    private static String getOwnAddressRange() throws IOException {
      try (InputStream stream = new URL(CHECK_IP_URL).openStream()) {
        return new String(stream.readAllBytes(), StandardCharsets.US_ASCII).trim() + "/32";
      }
    }

    private static boolean isPortAllowed(AmazonEC2 ec2Client, final int port, List<ConfigurationSettingsDescription> settings,
                                         String addressRange) {
      // Without a SecurityGroups setting there is nothing to inspect and the port counts as not
      // allowed.
      String securityGroup = getSecurityGroup(settings);
      if (securityGroup != null) {
        DescribeSecurityGroupsRequest request = new DescribeSecurityGroupsRequest().withGroupNames(securityGroup);
        DescribeSecurityGroupsResult describeSecurityGroups = ec2Client.describeSecurityGroups(request);
        for (SecurityGroup group : describeSecurityGroups.getSecurityGroups()) {
          if (isPortAllowed(group, port, addressRange)) {
            return true;
          }
        }
      }
      return false;
    }

    private static boolean isPortAllowed(SecurityGroup group, int debugPort, String addressRange) {
      for (IpPermission permission : group.getIpPermissions()) {
        if (TCP_PROTOCOL_NAME.equals(permission.getIpProtocol())) {
          if (permission.getIpRanges() != null &&
              (permission.getIpRanges().contains(ZERO_ADDRESS_RANGE) || permission.getIpRanges().contains(addressRange))) {
            if (permission.getFromPort() != null && permission.getFromPort() <= debugPort) {
              if (permission.getToPort() != null && permission.getToPort() >= debugPort) {
                return true;
              }
            }
          }
        }
      }
      return false;
    }

    /**
     * Returns the value of the first SecurityGroups option in the launch configuration namespace,
     * or null when none exists.
     */
    private static String getSecurityGroup(List<ConfigurationSettingsDescription> settings) {
      for (ConfigurationSettingsDescription setting : settings) {
        for (ConfigurationOptionSetting opt : setting.getOptionSettings()) {
          if (opt.getOptionName().equals("SecurityGroups") &&
              opt.getNamespace().equals(EBConfigurationOptions.LAUNCHCONFIGURATION)) {
            return opt.getValue();
          }
        }
      }
      return null;
    }

    /**
     * Adds a single-port TCP rule from the given range, naming the group by name rather than by
     * id.
     */
    private static void openSecurityGroupPort(AmazonEC2 ec2Client, final int debugPort, String securityGroup, String addressRange) {
      ec2Client.authorizeSecurityGroupIngress(new AuthorizeSecurityGroupIngressRequest().withCidrIp(addressRange)
                                                .withFromPort(debugPort).withToPort(debugPort).withIpProtocol(TCP_PROTOCOL_NAME)
                                                .withGroupName(securityGroup));
    }
  }
}
