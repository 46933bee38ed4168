/*
 * Lists the supported Elastic Beanstalk regions, each with a display name, region code and S3, EC2
 * and Elastic Beanstalk endpoint hosts. fromUrl maps a stored endpoint back to its region, and
 * toString yields the display name.
 */
package com.pellazo.cloud.awselastikbeanstalk;

public enum EBRegion {
  US_EAST_VIRGINIA("US East (Northern Virginia)", "us-east-1", "s3.amazonaws.com", "ec2.us-east-1.amazonaws.com", "elasticbeanstalk.us-east-1.amazonaws.com"),
  US_WEST_CALIFORNIA("US West (Northern California)", "us-west-1", "s3-us-west-1.amazonaws.com",
                     "ec2.us-west-1.amazonaws.com", "elasticbeanstalk.us-west-1.amazonaws.com"),
  US_WEST_OREGON("US West (Oregon)", "us-west-2", "s3-us-west-2.amazonaws.com", "ec2.us-west-2.amazonaws.com", "elasticbeanstalk.us-west-2.amazonaws.com"),
  EU_IRELAND("EU (Ireland)", "eu-west-1", "s3-eu-west-1.amazonaws.com", "ec2.eu-west-1.amazonaws.com", "elasticbeanstalk.eu-west-1.amazonaws.com"),
  ASIA_SINGAPORE("Asia Pacific (Singapore)", "ap-southeast-1", "s3-ap-southeast-1.amazonaws.com", "ec2.ap-southeast-1.amazonaws.com",
                 "elasticbeanstalk.ap-southeast-1.amazonaws.com"),
  ASIA_SYDNEY("Asia Pacific (Sydney)", "ap-southeast-2", "s3-ap-southeast-2.amazonaws.com", "ec2.ap-southeast-2.amazonaws.com",
              "elasticbeanstalk.ap-southeast-2.amazonaws.com"),
  ASIA_TOKYO("Asia Pacific (Tokyo)", "ap-northeast-1", "s3-ap-northeast-1.amazonaws.com", "ec2.ap-northeast-1.amazonaws.com",
             "elasticbeanstalk.ap-northeast-1.amazonaws.com"),
  SA_SAO_PAULO("South America (Sao Paulo)", "sa-east-1", "s3-sa-east-1.amazonaws.com", "ec2.sa-east-1.amazonaws.com",
               "elasticbeanstalk.sa-east-1.amazonaws.com");

  private final String myName;
  private final String myLocation;
  private final String myS3EndpointUrl;
  private final String myEC2EndpointUrl;
  private final String myElasticBeanstalkEndpointUrl;

  /**
   * Used by fromUrl as the fallback for null or unmatched values.
   */
  public static EBRegion getDefault() {
    return US_EAST_VIRGINIA;
  }

  /**
   * A value matches if it equals any of a region's three endpoints, checked in declaration order;
   * for example "ec2.eu-west-1.amazonaws.com" gives EU_IRELAND, while null or an unknown host
   * gives US_EAST_VIRGINIA instead of an error.
   */
  public static EBRegion fromUrl(String value) {
    if (value != null) {
      for (EBRegion region : values()) {
        if (region.toS3Url().equals(value))
          return region;
        if (region.toEC2Url().equals(value))
          return region;

        if (region.toElasticBeanstalkUrl().equals(value))
          return region;
      }
    }
    return EBRegion.getDefault();
  }

  EBRegion(String name, String location, String s3EndpointUrl, String EC2EndpointUrl, String elasticBeanstalkEndpointUrl) {
    myName = name;
    myLocation = location;
    myS3EndpointUrl = s3EndpointUrl;
    myEC2EndpointUrl = EC2EndpointUrl;
    myElasticBeanstalkEndpointUrl = elasticBeanstalkEndpointUrl;
  }

  public String toS3Url() {
    return myS3EndpointUrl;
  }

  public String toEC2Url() {
    return myEC2EndpointUrl;
  }

  public String toElasticBeanstalkUrl() {
    return myElasticBeanstalkEndpointUrl;
  }

  /**
   * The location is the region code, such as "us-west-2".
   */
  public String getLocation() { return myLocation; }

  @Override
  public String toString() {
    return myName;
  }
}
