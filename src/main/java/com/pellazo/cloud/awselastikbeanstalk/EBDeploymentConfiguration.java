/*
 * Holds the per-deployment settings for Elastic Beanstalk, with plain getters and setters over
 * them. These cover the target environment, solution stack, debug port, IAM role choices,
 * branch-to-environment mapping and region. Its only check warns about non-archive sources
 * deployed to the eu-central-1 region.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.configurations.RuntimeConfigurationWarning;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.util.CloudDeploymentNameConfiguration;
import com.pellazo.cloud.awselastikbeanstalk.wrappers.EBEnvironmentWrapperImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EBDeploymentConfiguration extends CloudDeploymentNameConfiguration<EBDeploymentConfiguration> {
  /**
   * Lists start empty, not null; the getters hand out the stored lists themselves, so edits made
   * through them change this configuration.
   */
  private List<EBEnvironmentWrapperImpl> myAvailableEnvironments = new ArrayList<EBEnvironmentWrapperImpl>();
  private String myEnvironmentName;
  private String mySolutionStack;
  /**
   * Starts at UNDEFINED_PORT until a port is set.
   */
  private int myDebugPort = EBDeploymentUtil.UNDEFINED_PORT;
  private String mySelectedIAMRole;
  private List<String> myIAMRoles = new ArrayList<String>();
  private boolean myMapBranchToEnvironmentEnabled;
  /**
   * Left null until set; the getter hides that by returning an empty map.
   */
  private Map<String, String> myMapBranchToEnvironment;
  private EBRegion myRegion;

  /**
   * Passes silently in every case except the warning below, so this check never rejects a
   * configuration as an error.
   */
  @Override
  public void checkConfiguration(RemoteServer<?> server, DeploymentSource source) throws RuntimeConfigurationException {
    // Non-archive sources aimed at eu-central-1 get a warning, not an error. The region is the
    // server's, which the deployment editor sets when it applies its values; until then it is null.
    if(!source.isArchive() && myRegion != null && myRegion.getLocation().equals("eu-central-1")) {
      throw new RuntimeConfigurationWarning(EBBundle.getText("Env.check.warn.frankfurt"));
    }
  }

  public List<EBEnvironmentWrapperImpl> getAvailableEnvironments() {
    return myAvailableEnvironments;
  }

  public void setAvailableEnvironments(final List<EBEnvironmentWrapperImpl> configurations) {
    myAvailableEnvironments = configurations;
  }

  public String getEnvironmentName() {
    return myEnvironmentName;
  }

  public void setEnvironmentName(final String environmentName) {
    myEnvironmentName = environmentName;
  }

  public String getSolutionStack() {
    return mySolutionStack;
  }

  public void setSolutionStack(String solutionStack) {
    mySolutionStack = solutionStack;
  }

  public int getDebugPort() {
    return myDebugPort;
  }

  public void setDebugPort(int debugPort) {
    myDebugPort = debugPort;
  }

  public boolean isMapBranchToEnvironmentEnabled() {
    return myMapBranchToEnvironmentEnabled;
  }

  public void setMapBranchToEnvironmentEnabled(final boolean enabled) {
    myMapBranchToEnvironmentEnabled = enabled;
  }

  public Map<String, String> getMapBranchToEnvironment() {
    // When no map has been set, each call returns a new empty map that is not stored, so entries
    // put into it are lost; store a map with setMapBranchToEnvironment.
    return myMapBranchToEnvironment != null ? myMapBranchToEnvironment : new HashMap<String, String>();
  }

  public void setMapBranchToEnvironment(Map<String, String> mapBranchToEnvironment) {
    myMapBranchToEnvironment = mapBranchToEnvironment;
  }

  public String getSelectedIAMRole() {
    return mySelectedIAMRole;
  }

  public void setSelectedIAMRole(String IAMRole) {
    mySelectedIAMRole = IAMRole;
  }

  public EBRegion getRegion() {
    return myRegion;
  }

  public void setRegion(EBRegion region) {
    myRegion = region;
  }

  public List<String> getIAMRoles() {
    // Returns the stored list, not a copy; setIAMRoles replaces it outright, and a null passed
    // there is returned as is.
    return myIAMRoles;
  }

  public void setIAMRoles(List<String> IAMRoles) {
    myIAMRoles = IAMRoles;
  }
}
