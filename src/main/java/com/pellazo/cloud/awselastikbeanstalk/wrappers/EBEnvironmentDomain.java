/*
 * Source of available environments, exposed as an array of wrappers.
 */
package com.pellazo.cloud.awselastikbeanstalk.wrappers;

public interface EBEnvironmentDomain {

    EBEnvironmentWrapper[] getAvailableEnvironments();

}
