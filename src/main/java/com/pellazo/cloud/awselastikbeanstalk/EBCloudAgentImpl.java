/*
 * Implements the Elastic Beanstalk agent on top of an EBAmazonClientFactory that connect builds
 * from the configured keys and region URL. connect checks the credentials with a
 * describeApplications call before starting the instance poller, and reports any
 * AmazonClientException to the error handler instead of throwing. The listing, environment,
 * solution stack and DNS methods all go through the factory's Elastic Beanstalk client, so they
 * need a prior connect to have created the factory. Deployments receive the same factory and
 * logger. disconnect stops the poller and shuts down all pooled clients.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.elasticbeanstalk.model.ApplicationDescription;
import com.amazonaws.services.elasticbeanstalk.model.CheckDNSAvailabilityRequest;
import com.amazonaws.services.elasticbeanstalk.model.CheckDNSAvailabilityResult;
import com.amazonaws.services.elasticbeanstalk.model.DescribeApplicationsResult;
import com.amazonaws.services.elasticbeanstalk.model.DescribeEnvironmentsRequest;
import com.amazonaws.services.elasticbeanstalk.model.DescribeEnvironmentsResult;
import com.amazonaws.services.elasticbeanstalk.model.EnvironmentDescription;
import com.amazonaws.services.elasticbeanstalk.model.ListAvailableSolutionStacksResult;
import com.intellij.remoteServer.agent.util.CloudAgentErrorHandler;
import com.intellij.remoteServer.agent.util.CloudAgentLogger;
import com.intellij.remoteServer.agent.util.CloudAgentLoggingHandler;
import com.intellij.remoteServer.agent.util.CloudRemoteApplication;
import com.intellij.remoteServer.agent.util.DeploymentData;
import com.intellij.remoteServer.agent.util.DeploymentDataImpl;
import com.intellij.remoteServer.agent.util.ILogger;
import com.pellazo.cloud.awselastikbeanstalk.wrappers.EBAdminEnvironmentDomainImpl;
import com.pellazo.cloud.awselastikbeanstalk.wrappers.EBAdminEnvironmentWrapper;
import com.pellazo.cloud.awselastikbeanstalk.wrappers.EBAdminEnvironmentWrapperImpl;
import com.pellazo.cloud.awselastikbeanstalk.wrappers.EBEnvironmentDomain;
import com.pellazo.cloud.imported.util.AgentServerInstancePoller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EBCloudAgentImpl implements EBCloudAgent {

    /**
     * Solution stacks whose name contains this text anywhere are left out of
     * getSupportedSolutionStacks.
     */
    public static final String BANNED_SOLUTION_STACK = "IIS";

    /**
     * Assigned only once connect's check call succeeds; it stays null otherwise, so getPoller can
     * return null.
     */
    private AgentServerInstancePoller myPoller;
    private EBAmazonClientFactory           myEBAmazonClientFactory;
    private CloudAgentErrorHandler          myErrorHandler;
    private CloudAgentLogger                myLogger;

    public void connect(
            final EBCloudAgentConfig configuration,
            final CloudAgentErrorHandler errorHandler,
            final CloudAgentLogger logger
    ) {
        // The handler and logger are stored before anything can fail, so later calls and the
        // poller's logger wrapper can use them even when connect reports an error.
        myErrorHandler = errorHandler;
        myLogger = logger;
        try {
            final EBRegion initParametersRegion = EBRegion.fromUrl(configuration.getRegionUrl());

            logger.debug("Creating AWS clients for region " + initParametersRegion.toString());
            logger.debug("EC2 endpoint: " + initParametersRegion.toEC2Url());
            logger.debug("S3 endpoint: " + initParametersRegion.toS3Url());
            logger.debug("Elastic Beanstalk endpoint: " + initParametersRegion.toElasticBeanstalkUrl());

            final AWSCredentials awsCredentials =
                    new BasicAWSCredentials(configuration.getAccessKey(), configuration.getSecretKey());
            myEBAmazonClientFactory = new EBAmazonClientFactory(awsCredentials, initParametersRegion);

            logger.debug("AWS Client Factory is created");
            // The result is discarded: the call serves only as a credentials and endpoint check,
            // so a bad key throws here and the poller is never started.
            myEBAmazonClientFactory.getElasticBeanstalkClient().describeApplications();
            startPoll();
        } catch (AmazonClientException e) {
            errorHandler.onError(e.toString());
        }
    }

    /**
     * Tolerates a connect that never ran or failed, because both steps check for null first.
     */
    public void disconnect() {
        stopPoll();
        if (myEBAmazonClientFactory != null) {
            myEBAmazonClientFactory.shutdownAllClients();
        }
    }

    /**
     * Errors go to the handler, and the applications gathered so far, possibly none, are returned
     * as an array instead of an exception.
     */
    public CloudRemoteApplication[] getApplications() {
        final List<CloudRemoteApplication> result = new ArrayList<CloudRemoteApplication>();
        try {
            final DescribeApplicationsResult describeApplicationsResult =
                    myEBAmazonClientFactory.getElasticBeanstalkClient().describeApplications();
            for (final ApplicationDescription applicationDescription: describeApplicationsResult.getApplications()) {
                result.add(new CloudRemoteApplication() {
                    public String getName() {
                        return applicationDescription.getApplicationName();
                    }

                    public String getWebUrl() {
                        throw new UnsupportedOperationException();
                    }
                });
            }
        } catch (Exception e) {
            myErrorHandler.onError(e.toString());
        }
        return result.toArray(new CloudRemoteApplication[result.size()]);
    }

    public DeploymentData[] getDeployments() {
        final List<DeploymentData> result = new ArrayList<DeploymentData>();
        try {
            final DescribeApplicationsResult describeApplicationsResult =
                    myEBAmazonClientFactory.getElasticBeanstalkClient().describeApplications();
            for (final ApplicationDescription applicationDescription: describeApplicationsResult.getApplications()) {
                // Each application counts as one deployment named after it, with the same true
                // flag passed for every entry.
                result.add(new DeploymentDataImpl(applicationDescription.getApplicationName(), true));
            }
        } catch (Exception e) {
            myErrorHandler.onError(e.toString());
        }
        return result.toArray(new DeploymentData[result.size()]);
    }

    public EBCloudAgentDeployment createDeployment(EBCloudAgentDeploymentConfig configuration,
                                                   EBLoggingHandler loggingHandler) {
        return new EBCloudAgentDeploymentImpl(this, myEBAmazonClientFactory, configuration, loggingHandler, myLogger);
    }

    public EBCloudAgentDeployment createGitDeployment(EBCloudAgentDeploymentConfig configuration,
                                                      EBLoggingHandler loggingHandler) {
        return new EBCloudGitAgentDeploymentImpl(this, myEBAmazonClientFactory, configuration, loggingHandler, myLogger);
    }

    public EBCloudAgentDeployment createDeployment(String deploymentName, CloudAgentLoggingHandler loggingHandler) {
        return null;
    }

    /**
     * The poller logs through SimpleLoggerWrapper, which forwards to the logger stored by connect.
     */
    private void startPoll() {
        myPoller = new AgentServerInstancePoller(new SimpleLoggerWrapper());
        myPoller.onInstanceStart();
    }

    private void stopPoll() {
        // the poller is only started after a successful connect
        if (myPoller != null) {
            myPoller.onInstanceShutdown();
        }
    }

    public AgentServerInstancePoller getPoller() {
        return myPoller;
    }

    /**
     * Lists only the given application's environments and copies name, stack, CNAME, status,
     * update date and version label into wrappers. Unlike getApplications, service errors
     * propagate to the caller.
     */
    public EBEnvironmentDomain getEnvironmentDomain(String applicationName) {
        DescribeEnvironmentsRequest request = new DescribeEnvironmentsRequest();
        request.setApplicationName(applicationName);
        DescribeEnvironmentsResult response =
                myEBAmazonClientFactory.getElasticBeanstalkClient().describeEnvironments(request);

        List<EBAdminEnvironmentWrapper> environmentWrappers = new ArrayList<EBAdminEnvironmentWrapper>();
        for (EnvironmentDescription environmentDescription: response.getEnvironments()) {
            EBAdminEnvironmentWrapper wrapper =
                    new EBAdminEnvironmentWrapperImpl(
                            environmentDescription.getEnvironmentName(),
                            environmentDescription.getSolutionStackName(),
                            environmentDescription.getCNAME(),
                            environmentDescription.getStatus(),
                            environmentDescription.getDateUpdated(),
                            environmentDescription.getVersionLabel()
            );
            environmentWrappers.add(wrapper);
        }
        return new EBAdminEnvironmentDomainImpl(environmentWrappers);
    }

    /**
     * Drops every stack containing the banned text and sorts the rest in natural string order.
     * Example: C, "A on IIS" and B come back as B, C.
     */
    public String[] getSupportedSolutionStacks() {
        final ListAvailableSolutionStacksResult response =
                myEBAmazonClientFactory.getElasticBeanstalkClient().listAvailableSolutionStacks();
        final List<String> supportedSolutionStackNames = new ArrayList<String>();
        for (String solutionStackName : response.getSolutionStacks()) {
            if (!solutionStackName.contains(BANNED_SOLUTION_STACK)) {
                supportedSolutionStackNames.add(solutionStackName);
            }
        }
        Collections.sort(supportedSolutionStackNames);
        return supportedSolutionStackNames.toArray(new String[supportedSolutionStackNames.size()]);
    }

    /**
     * The name is checked as a DNS prefix through the service's availability call, and the
     * returned flag is passed straight back.
     */
    @Override
    public boolean checkEnvironmentName(String domainName) {
        final CheckDNSAvailabilityRequest request = new CheckDNSAvailabilityRequest(domainName);
        final CheckDNSAvailabilityResult response =
                myEBAmazonClientFactory.getElasticBeanstalkClient().checkDNSAvailability(request);
        return response.getAvailable();
    }


    /**
     * Adapts the agent logger to the poller's ILogger interface; every level, error and info
     * included, is written through the logger's debug methods.
     */
    private class SimpleLoggerWrapper implements ILogger {

        public void debugEx(Exception e) {
            myLogger.debugEx(e);
        }

        public void errorEx(Exception e) {
            myLogger.debugEx(e);
        }

        public void debug(String message) {
            myLogger.debug(message);
        }

        public void error(String message) {
            myLogger.debug(message);
        }

        public void info(String message) {
            myLogger.debug(message);
        }
    }
}
