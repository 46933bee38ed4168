package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.remoteServer.agent.util.CloudGitApplication;

/**
 * A git application whose push URL is made for the commit that is pushed.
 */
public interface EBCloudGitApplication extends CloudGitApplication {
  String getGitUrl(String commitId);
}
