/*
 * Adds the deployed version label and last update time to an environment.
 */
package com.pellazo.cloud.awselastikbeanstalk.wrappers;

import java.util.Date;

public interface EBAdminEnvironmentWrapper extends EBEnvironmentWrapper {

    String getVersionLabel();

    Date getDateUpdated();
}
