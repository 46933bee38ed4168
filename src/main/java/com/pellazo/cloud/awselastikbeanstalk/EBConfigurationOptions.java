package com.pellazo.cloud.awselastikbeanstalk;

/**
 * Option namespace and option name keys for Elastic Beanstalk configuration settings.
 */
public interface EBConfigurationOptions {
  String JVMOPTIONS = "aws:elasticbeanstalk:container:tomcat:jvmoptions";
  String LAUNCHCONFIGURATION = "aws:autoscaling:launchconfiguration";
  String IAM_INSTANCE_PROFILE = "IamInstanceProfile";
}
