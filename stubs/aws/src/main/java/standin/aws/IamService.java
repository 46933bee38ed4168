// Stand-in for AWS IAM (iam.amazonaws.com): the account's Elastic Beanstalk role and its instance profile.
package standin.aws;

import java.util.Map;

final class IamService extends QueryService {
  IamService(Account account) {
    super(account, false);
  }

  @Override
  String answer(String action, Map<String, String> p) {
    if (!action.equals("ListInstanceProfilesForRole")) {
      throw unknown(action);
    }
    String role = p.get("RoleName");
    if (!account.role.equals(role)) {
      throw new Fault(404, "NoSuchEntity", "The role with name " + role + " cannot be found.");
    }
    // One fixed profile, never paged; real IAM lists every profile of the role.
    return "<InstanceProfiles><member>" + el("Path", "/") + el("InstanceProfileName", account.instanceProfile)
           + el("Arn", "arn:aws:iam::123456789012:instance-profile/" + account.instanceProfile)
           + "</member></InstanceProfiles><IsTruncated>false</IsTruncated>";
  }
}
