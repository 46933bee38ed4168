/*
 * Holds the admin environments available to a caller as an array of EBAdminEnvironmentWrapperImpl.
 * Every constructor goes through init, which copies each input wrapper into a new impl, so later
 * changes to the inputs do not reach this domain. The getters return the stored array itself, and
 * the setter stores the given array without copying it.
 */
package com.pellazo.cloud.awselastikbeanstalk.wrappers;

import java.util.ArrayList;
import java.util.List;

public class EBAdminEnvironmentDomainImpl implements EBEnvironmentDomain {

    private EBAdminEnvironmentWrapperImpl[] myAvailableEnvironments;

    public EBAdminEnvironmentDomainImpl() {
        init(new EBAdminEnvironmentWrapperImpl[0]);
    }

    public EBAdminEnvironmentDomainImpl(List<EBAdminEnvironmentWrapper> environments) {
        init(environments.toArray(new EBAdminEnvironmentWrapper[environments.size()]));
    }

    /**
     * Copies each element, so the two domains share no wrapper objects, only field values.
     */
    public EBAdminEnvironmentDomainImpl(EBAdminEnvironmentDomainImpl environmentDomain) {
        init(environmentDomain.getAvailableEnvironmentImpls());
    }

    @Override
    public EBEnvironmentWrapper[] getAvailableEnvironments() {
        // Returns the internal array; writes to it change this domain.
        return myAvailableEnvironments;
    }

    public EBAdminEnvironmentWrapperImpl[] getAvailableEnvironmentImpls() {
        return myAvailableEnvironments;
    }

    private void init(EBAdminEnvironmentWrapper[] envArray) {
        final List<EBAdminEnvironmentWrapperImpl> envList = new ArrayList<EBAdminEnvironmentWrapperImpl>();
        for (EBAdminEnvironmentWrapper environment : envArray) {
            envList.add(new EBAdminEnvironmentWrapperImpl(environment));
        }

        myAvailableEnvironments = envList.toArray(new EBAdminEnvironmentWrapperImpl[envList.size()]);
    }

    public void setAvailableEnvironments(EBAdminEnvironmentWrapperImpl[] availableEnvironments) {
        myAvailableEnvironments = availableEnvironments;
    }
}
