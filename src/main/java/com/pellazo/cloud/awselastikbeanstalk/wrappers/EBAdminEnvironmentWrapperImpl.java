/*
 * Mutable admin environment record that adds a version label and an update date to the base
 * fields. The copy constructor reads all six values from any EBAdminEnvironmentWrapper, so it can
 * turn another implementation into this one.
 */
package com.pellazo.cloud.awselastikbeanstalk.wrappers;

import java.util.Date;

public class EBAdminEnvironmentWrapperImpl extends EBEnvironmentWrapperImpl implements EBAdminEnvironmentWrapper {

    private String myVersionLabel;
    private Date myDateUpdated;

    public EBAdminEnvironmentWrapperImpl(String environmentName, String solutionStackName, String cName, String status, Date dateUpdated, String versionLabel) {
        super(environmentName, solutionStackName, cName, status);
        myDateUpdated = dateUpdated;
        myVersionLabel = versionLabel;
    }

    /**
     * The base constructor copies name, solution stack, CName and status; the Date is kept as the
     * same object, so changing it in place shows up in both records.
     */
    public EBAdminEnvironmentWrapperImpl(EBAdminEnvironmentWrapper environment) {
        super(environment);
        myVersionLabel = environment.getVersionLabel();
        myDateUpdated = environment.getDateUpdated();
    }

    @Override
    public String getVersionLabel() {
        return myVersionLabel;
    }

    public void setVersionLabel(String versionLabel) {
        myVersionLabel = versionLabel;
    }

    @Override
    public Date getDateUpdated() {
        return myDateUpdated;
    }

    public void setDateUpdated(Date dateUpdated) {
        myDateUpdated = dateUpdated;
    }
}
