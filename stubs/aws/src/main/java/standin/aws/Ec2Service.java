// Stand-in for Amazon EC2 (ec2.<region>.amazonaws.com): the environments' instances and security groups.
package standin.aws;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Ec2Service extends QueryService {
  Ec2Service(Account account) {
    super(account, true);
  }

  @Override
  String answer(String action, Map<String, String> p) {
    // Real EC2 has many more actions; here any other one gives InvalidAction.
    return switch (action) {
      case "DescribeInstances" -> describeInstances(list(p, "InstanceId."));
      case "DescribeSecurityGroups" -> describeGroups(list(p, "GroupName."));
      case "AuthorizeSecurityGroupIngress" -> authorize(p);
      default -> throw unknown(action);
    };
  }

  private String describeInstances(List<String> ids) {
    for (String id : ids) {
      if (!account.instances.containsKey(id)) {
        throw new Fault(400, "InvalidInstanceID.NotFound", "The instance ID '" + id + "' does not exist");
      }
    }
    List<String> found = ids.isEmpty() ? new ArrayList<>(account.instances.keySet()) : ids;
    // Each instance gets a reservation of its own, and Filter parameters are ignored, unlike real
    // EC2.
    return members("reservationSet", found, "item", id -> {
      String dns = account.instances.get(id);
      return el("reservationId", "r-" + id.substring(2)) + "<instancesSet><item>" + el("instanceId", id)
             + "<instanceState>" + el("name", dns.isEmpty() ? "terminated" : "running") + "</instanceState>"
             + el("dnsName", dns) + "</item></instancesSet>";
    });
  }

  private List<List<String>> group(String name) {
    List<List<String>> rules = account.groups.get(name);
    if (rules == null) {
      throw new Fault(400, "InvalidGroup.NotFound", "The security group '" + name + "' does not exist");
    }
    return rules;
  }

  private String describeGroups(List<String> names) {
    names.forEach(this::group);
    List<String> found = names.isEmpty() ? new ArrayList<>(account.groups.keySet()) : names;
    return members("securityGroupInfo", found, "item", name -> el("groupName", name)
      + members("ipPermissions", group(name), "item", r -> el("ipProtocol", r.get(0)) + el("fromPort", r.get(1))
        + el("toPort", r.get(2)) + "<ipRanges><item>" + el("cidrIp", r.get(3)) + "</item></ipRanges>"));
  }

  private String authorize(Map<String, String> p) {
    List<List<String>> rules = group(p.get("GroupName"));
    // Only one flat rule named by GroupName is read, not real EC2's GroupId or IpPermissions
    // lists.
    List<String> rule = List.of(p.get("IpProtocol"), p.get("FromPort"), p.get("ToPort"), p.get("CidrIp"));
    if (rules.contains(rule)) {
      throw new Fault(400, "InvalidPermission.Duplicate", "the specified rule \"peer: " + rule.get(3) + ", " + rule.get(0)
                                                          + ", from port: " + rule.get(1) + ", to port: " + rule.get(2)
                                                          + ", ALLOW\" already exists");
    }
    rules.add(rule);
    return "<return>true</return>";
  }
}
