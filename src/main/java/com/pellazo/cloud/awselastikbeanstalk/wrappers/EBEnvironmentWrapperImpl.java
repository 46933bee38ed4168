/*
 * Mutable environment record with four string fields, set through constructors or setters. Each
 * state check maps the stored status string to the private EBStatus enum when it is called, so a
 * status changed with setStatus takes effect at once. A null or unrecognized status maps to
 * UNKNOWN, for which every check is false.
 */
package com.pellazo.cloud.awselastikbeanstalk.wrappers;

/**
 * Wrapper that represents an Elastic Beanstalk Environment
 */
public class EBEnvironmentWrapperImpl implements EBEnvironmentWrapper {

    private String myEnvironmentName;
    private String mySolutionStackName;
    private String myCName;
    private String myStatus;

    /**
     * Leaves every field null; the status checks then all return false.
     */
    public EBEnvironmentWrapperImpl() {
    }

    public EBEnvironmentWrapperImpl(String environmentName, String solutionStackName, String cName, String status) {
        setEnvironmentName(environmentName);
        setSolutionStackName(solutionStackName);
        setCName(cName);
        setStatus(status);
    }

    /**
     * Goes through the four-argument constructor and thus through the setters.
     */
    public EBEnvironmentWrapperImpl(EBEnvironmentWrapper environment) {
        this(environment.getEnvironmentName(),
             environment.getSolutionStackName(),
             environment.getCName(),
             environment.getStatus()
        );
    }

    @Override
    public String getEnvironmentName() {
        return myEnvironmentName;
    }

    public void setEnvironmentName(String environmentName) {
        myEnvironmentName = environmentName;
    }

    @Override
    public String getSolutionStackName() {
        return mySolutionStackName;
    }

    @Override
    public String getCName() {
        return myCName;
    }

    public void setCName(String cName) {
        myCName = cName;
    }

    public void setSolutionStackName(String solutionStackName) {
        mySolutionStackName = solutionStackName;
    }

    @Override
    public String getStatus() {
        return myStatus;
    }

    public void setStatus(String status) {
        myStatus = status;
    }

    @Override
    public boolean isReady() {
        return EBStatus.fromName(myStatus).isReady();
    }

    @Override
    public boolean isActivating() {
        return EBStatus.fromName(myStatus).isActivating();
    }

    @Override
    public boolean isTerminating() {
        return EBStatus.fromName(myStatus).isTerminating();
    }

    @Override
    public boolean isTerminated() {
        return EBStatus.fromName(myStatus).isTerminated();
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return this.getEnvironmentName();
    }

    private static enum EBStatus {
        READY("Ready"),
        LAUNCHING("Launching"),
        UPDATING("Updating"),
        TERMINATING("Terminating"),
        TERMINATED("Terminated"),
        /**
         * The empty name means a status of "" matches UNKNOWN directly, which gives the same
         * result as the fallback.
         */
        UNKNOWN("");

        private final String myName;

        public static EBStatus getDefault() {
            return UNKNOWN;
        }

        /**
         * Exact, case-sensitive match on the status text: "Updating" gives UPDATING, so
         * isActivating is true, while "updating" falls back to UNKNOWN.
         */
        public static EBStatus fromName(String name) {
            if (name != null) {
                for (EBStatus status : EBStatus.values()) {
                    if (status.getName().equals(name)) {
                        return status;
                    }
                }
            }
            // fallback to default
            return EBStatus.getDefault();
        }

        EBStatus(String name) {
            myName = name;
        }

        public boolean isReady() {
            return this == READY;
        }

        public boolean isActivating() {
            // Both launching and updating count as activating.
            return this == LAUNCHING || this == UPDATING;
        }

        public boolean isTerminating() {
            return this == TERMINATING;
        }

        public boolean isTerminated() {
            return this == TERMINATED;
        }

        private String getName() {
            return myName;
        }
    }
}
