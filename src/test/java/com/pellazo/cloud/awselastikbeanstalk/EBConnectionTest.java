/*
 * Checks connecting with the account's keys or a wrong secret key, and listing applications,
 * through Example objects that EBTestSupport builds against the AWS service it starts once per
 * JVM.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.amazonaws.services.elasticbeanstalk.model.CreateApplicationRequest;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.util.List;

import org.junit.Test;

import standin.ide.Example;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class EBConnectionTest {
  @Test
  public void connectsWithTheAccountKey() throws Exception {
    assertNotNull(EBTestSupport.example().connect());
  }

  @Test
  public void wrongSecretKeyReachesTheConnectionCallbackAsError() throws Exception {
    try {
      // Only the secret key differs from the account's; connect must throw a
      // ServerRuntimeException naming SignatureDoesNotMatch.
      EBTestSupport.example("wrongSecretKey", null).connect();
      fail("connected with a wrong key");
    }
    catch (ServerRuntimeException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("SignatureDoesNotMatch"));
    }
  }

  @Test
  public void listsTheAccountsApplications() throws Exception {
    EBTestSupport.beanstalk().createApplication(new CreateApplicationRequest("list-one"));
    EBTestSupport.beanstalk().createApplication(new CreateApplicationRequest("list-two"));
    Example example = EBTestSupport.example();
    List<String> deployments = example.listDeployments(example.connect());
    // containsAll, not equality: the account's state is shared by all tests, so others may have
    // added applications too.
    assertTrue(deployments.toString(), deployments.containsAll(List.of("list-one", "list-two")));
  }
}
