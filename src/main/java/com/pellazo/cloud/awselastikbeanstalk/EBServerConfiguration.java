/*
 * Holds the account credentials, region endpoint and solution stack names for an Elastic Beanstalk
 * server, exposed as bean properties whose getters carry XML serialization annotations.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.remoteServer.util.CloudConfigurationBase;
import com.intellij.util.xmlb.annotations.AbstractCollection;
import com.intellij.util.xmlb.annotations.Attribute;

import java.util.ArrayList;
import java.util.Collection;

public class EBServerConfiguration extends CloudConfigurationBase<EBServerConfiguration> implements EBCloudAgentConfig {
  private String myAccessKey;
  private String mySecretKey;
  private String myRegionUrl;
  /**
   * Starts as an empty list, but the setter replaces the reference, so it can be null after
   * setSolutionStacks(null).
   */
  private Collection<String> mySolutionStacks = new ArrayList<String>();

  @Attribute("access-key")
  public String getAccessKey() {
    return myAccessKey;
  }

  public void setAccessKey(String accessKey) {
    myAccessKey = accessKey;
  }

  @Attribute("secret-key")
  public String getSecretKey() {
    return mySecretKey;
  }

  public void setSecretKey(String secretKey) {
    mySecretKey = secretKey;
  }

  /**
   * Holds an endpoint string that EBRegion.fromUrl can turn back into a region.
   */
  @Attribute("region-url")
  public String getRegionUrl() {
    return myRegionUrl;
  }

  public void setRegionUrl(String regionUrl) {
    myRegionUrl = regionUrl;
  }

  @AbstractCollection(elementTag = "solutionStacks")
  public Collection<String> getSolutionStacks() {
    return mySolutionStacks;
  }

  public void setSolutionStacks(Collection<String> solutionStacks) {
    mySolutionStacks = solutionStacks;
  }
}
