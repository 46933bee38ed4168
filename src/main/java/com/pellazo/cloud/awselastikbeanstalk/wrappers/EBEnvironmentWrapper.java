/*
 * Read-only view of an environment: its name, solution stack, CName and raw status text, plus
 * state checks derived from that status.
 */
package com.pellazo.cloud.awselastikbeanstalk.wrappers;

public interface EBEnvironmentWrapper {

    String getEnvironmentName();

    String getSolutionStackName();

    String getCName();

    String getStatus();

    boolean isReady();

    boolean isTerminated();

    boolean isTerminating();

    boolean isActivating();
}
