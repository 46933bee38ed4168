// Stand-in for AWS Elastic Beanstalk (elasticbeanstalk.<region>.amazonaws.com): applications, versions, environments, events.
package standin.aws;

import standin.aws.Account.App;
import standin.aws.Account.Env;
import standin.aws.Account.Event;
import standin.aws.Account.Version;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers Elastic Beanstalk query actions from the shared in-memory Account and renders them as
 * XML. Unlike AWS, where a launch or update takes minutes, statuses move on through steps queued a
 * fixed delay ahead (2 seconds unless standin.aws.delayMillis sets otherwise).
 */
final class BeanstalkService extends QueryService {
  private static final List<String> SECURITY_GROUPS = List.of("aws:autoscaling:launchconfiguration", "SecurityGroups");
  private static final List<String> JVM_OPTIONS = List.of("aws:elasticbeanstalk:container:tomcat:jvmoptions", "JVM Options");

  BeanstalkService(Account account) {
    super(account, false);
  }

  @Override
  String answer(String action, Map<String, String> p) {
    return switch (action) {
      case "DescribeApplications" -> members("Applications", account.apps.values(), "member", BeanstalkService::app);
      case "CreateApplication" -> "<Application>" + app(createApplication(p.get("ApplicationName"))) + "</Application>";
      case "CreateApplicationVersion" -> "<ApplicationVersion>" + version(createVersion(p)) + "</ApplicationVersion>";
      case "DescribeApplicationVersions" -> describeVersions(p);
      case "CheckDNSAvailability" -> el("Available", dnsAvailable(p.get("CNAMEPrefix")))
                                     + el("FullyQualifiedCNAME", p.get("CNAMEPrefix") + ".elasticbeanstalk.com");
      case "ListAvailableSolutionStacks" -> members("SolutionStacks", account.stacks, "member", QueryService::esc);
      case "CreateEnvironment" -> env(createEnvironment(p));
      case "UpdateEnvironment" -> env(updateEnvironment(p));
      case "TerminateEnvironment" -> env(terminateEnvironment(p.get("EnvironmentName")));
      case "DescribeEnvironments" -> describeEnvironments(p);
      case "DescribeEnvironmentResources" -> resources(live(p.get("EnvironmentName")));
      case "DescribeConfigurationSettings" -> settings(live(p.get("EnvironmentName")));
      case "DescribeEvents" -> describeEvents(p);
      default -> throw unknown(action);
    };
  }

  private static Fault invalid(String message) {
    return new Fault(400, "InvalidParameterValue", message);
  }

  private App createApplication(String name) {
    if (account.apps.containsKey(name)) {
      throw invalid("Application " + name + " already exists.");
    }
    App app = new App(name);
    account.apps.put(name, app);
    return app;
  }

  private void requireApp(String name) {
    if (!account.apps.containsKey(name)) {
      throw invalid("No Application named '" + name + "' found.");
    }
  }

  private Version findVersion(String app, String label) {
    for (Version v : account.versions) {
      if (v.app.equals(app) && v.label.equals(label)) {
        return v;
      }
    }
    return null;
  }

  private Version createVersion(Map<String, String> p) {
    String app = p.get("ApplicationName"), label = p.get("VersionLabel");
    String bucket = p.get("SourceBundle.S3Bucket"), key = p.get("SourceBundle.S3Key");
    requireApp(app);
    if (findVersion(app, label) != null) {
      throw invalid("Application Version " + label + " already exists.");
    }
    if (!account.objects.containsKey(bucket + "/" + key)) {
      throw new Fault(400, "InvalidParameterCombination",
                      "Unable to download from S3 location (Bucket: " + bucket + " Key: " + key + "). Reason: Not Found");
    }
    Version v = new Version(app, label, bucket, key);
    account.versions.add(v);
    return v;
  }

  private String describeVersions(Map<String, String> p) {
    String app = p.get("ApplicationName");
    List<String> labels = list(p, "VersionLabels.member.");
    List<Version> found = new ArrayList<>();
    for (Version v : account.versions) {
      if ((app == null || v.app.equals(app)) && (labels.isEmpty() || labels.contains(v.label))) {
        found.add(v);
      }
    }
    found.sort((a, b) -> Long.compare(b.created, a.created));
    return members("ApplicationVersions", found, "member", BeanstalkService::version);
  }

  private boolean dnsAvailable(String prefix) {
    for (Env e : account.envs) {
      if (!e.status.equals("Terminated") && e.cname.equalsIgnoreCase(prefix + ".elasticbeanstalk.com")) {
        return false;
      }
    }
    return true;
  }

  /** The environment of that name that is not terminated. */
  private Env live(String name) {
    for (Env e : account.envs) {
      if (e.name.equalsIgnoreCase(name) && !e.status.equals("Terminated")) {
        return e;
      }
    }
    throw invalid("No Environment found for EnvironmentName = '" + name + "'.");
  }

  private static Map<List<String>, String> options(Map<String, String> p) {
    Map<List<String>, String> options = new LinkedHashMap<>();
    for (int i = 1; p.containsKey("OptionSettings.member." + i + ".OptionName"); i++) {
      String prefix = "OptionSettings.member." + i + ".";
      if (p.containsKey(prefix + "Namespace")) {
        options.put(List.of(p.get(prefix + "Namespace"), p.get(prefix + "OptionName")), p.getOrDefault(prefix + "Value", ""));
      }
    }
    return options;
  }

  /**
   * Only SolutionStackName picks the platform here. A request that gives a TemplateName or
   * PlatformArn, which AWS accepts, fails as an unknown solution stack.
   */
  private Env createEnvironment(Map<String, String> p) {
    String name = p.get("EnvironmentName"), prefix = p.getOrDefault("CNAMEPrefix", name);
    Env e = new Env();
    e.app = p.get("ApplicationName");
    e.version = p.get("VersionLabel");
    e.stack = p.get("SolutionStackName");
    requireApp(e.app);
    if (e.version != null && findVersion(e.app, e.version) == null) {
      throw invalid("No Application Version named '" + e.version + "' found.");
    }
    if (!account.stacks.contains(e.stack)) {
      throw invalid("No Solution Stack named '" + e.stack + "' found.");
    }
    if (account.envs.stream().anyMatch(x -> x.name.equalsIgnoreCase(name) && !x.status.equals("Terminated"))) {
      throw invalid("Environment " + name + " already exists.");
    }
    if (!dnsAvailable(prefix)) {
      throw invalid("DNS name (" + prefix + ".elasticbeanstalk.com) is not available.");
    }
    e.name = name;
    e.id = "e-" + Account.random("abcdefghijklmnopqrstuvwxyz0123456789", 10);
    e.cname = prefix + ".elasticbeanstalk.com";
    e.group = "awseb-" + e.id + "-stack-AWSEBSecurityGroup-" + Account.random("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", 12);
    e.instance = "i-" + Account.random("0123456789abcdef", 17);
    e.options.putAll(options(p));
    e.options.putIfAbsent(JVM_OPTIONS, "-Xms256m -Xmx256m");
    e.options.put(SECURITY_GROUPS, e.group);
    e.status = "Launching";
    e.created = e.updated = System.currentTimeMillis();
    account.envs.add(e);
    account.groups.put(e.group, new ArrayList<>(List.of(List.of("tcp", "80", "80", "0.0.0.0/0"))));
    account.instances.put(e.instance, "ec2-54-" + Account.random("123456789", 2) + "-" + Account.random("123456789", 2) + "-"
                                       + Account.random("123456789", 2)
                                       + (account.region.equals("us-east-1") ? ".compute-1" : "." + account.region + ".compute")
                                       + ".amazonaws.com");
    long t = e.created;
    account.step(e, t, "createEnvironment is starting.", null);
    account.step(e, t + 1, "Created security group named: " + e.group, null);
    account.step(e, t + account.delay / 2 + 2, "Added instance [" + e.instance + "] to your environment.", null);
    account.step(e, t + account.delay + 3, "Successfully launched environment: " + name, "Ready");
    return e;
  }

  private Env updateEnvironment(Map<String, String> p) {
    Env e = live(p.get("EnvironmentName"));
    String label = p.get("VersionLabel");
    if (!e.status.equals("Ready")) {
      throw invalid("Environment named " + e.name + " is in an invalid state for this operation. Must be Ready.");
    }
    if (label != null && findVersion(e.app, label) == null) {
      throw invalid("No Application Version named '" + label + "' found.");
    }
    if (label != null) {
      e.version = label;
    }
    e.options.putAll(options(p));
    e.status = "Updating";
    long t = e.updated = System.currentTimeMillis();
    account.step(e, t, "Environment update is starting.", null);
    account.step(e, t + account.delay / 2 + 1, "Deploying new version to instance(s).", null);
    account.step(e, t + account.delay + 2, "Environment update completed successfully.", "Ready");
    return e;
  }

  private Env terminateEnvironment(String name) {
    Env e = live(name);
    if (e.status.equals("Terminating")) {
      throw invalid("Environment named " + e.name + " is in an invalid state for this operation. Must be Ready.");
    }
    e.status = "Terminating";
    long t = e.updated = System.currentTimeMillis();
    account.step(e, t, "terminateEnvironment is starting.", null);
    account.step(e, t + account.delay / 2 + 1, "Deleted security group named: " + e.group, null);
    account.step(e, t + account.delay + 2, "terminateEnvironment completed successfully.", "Terminated");
    return e;
  }

  /**
   * IncludeDeleted is ignored, so terminated environments are always listed, whereas AWS leaves
   * them out when that parameter is false.
   */
  private String describeEnvironments(Map<String, String> p) {
    String app = p.get("ApplicationName");
    List<String> names = list(p, "EnvironmentNames.member.");
    List<Env> found = new ArrayList<>();
    for (Env e : account.envs) {
      if ((app == null || e.app.equals(app)) && (names.isEmpty() || names.stream().anyMatch(e.name::equalsIgnoreCase))) {
        found.add(e);
      }
    }
    return members("Environments", found, "member", BeanstalkService::env);
  }

  private static String resources(Env e) {
    return "<EnvironmentResources>" + el("EnvironmentName", e.name)
           + "<Instances><member>" + el("Id", e.instance) + "</member></Instances></EnvironmentResources>";
  }

  /**
   * Lists only the options that create and update requests passed, plus the default JVM options
   * and the security group. AWS lists every option, with its default values.
   */
  private static String settings(Env e) {
    String options = members("OptionSettings", e.options.entrySet(), "member",
                             o -> el("Namespace", o.getKey().get(0)) + el("OptionName", o.getKey().get(1)) + el("Value", o.getValue()));
    return "<ConfigurationSettings><member>" + el("ApplicationName", e.app) + el("EnvironmentName", e.name)
           + el("SolutionStackName", e.stack) + el("DeploymentStatus", "deployed") + options + "</member></ConfigurationSettings>";
  }

  /**
   * Every event comes back with severity INFO, and MaxRecords and the Severity filter are ignored,
   * whereas AWS also reports warnings and errors and pages its results.
   */
  private String describeEvents(Map<String, String> p) {
    String app = p.get("ApplicationName"), env = p.get("EnvironmentName"), start = p.get("StartTime");
    long since = start == null ? 0 : Instant.parse(start).toEpochMilli();
    List<Event> found = new ArrayList<>();
    for (Event e : account.events) {
      if ((app == null || e.env().app.equals(app)) && (env == null || e.env().name.equalsIgnoreCase(env)) && e.date() >= since) {
        found.add(e);
      }
    }
    found.sort((a, b) -> Long.compare(b.date(), a.date()));
    return members("Events", found, "member",
                   e -> el("EventDate", date(e.date())) + el("Message", e.message()) + el("ApplicationName", e.env().app)
                        + el("EnvironmentName", e.env().name) + el("Severity", "INFO"));
  }

  private static String app(App a) {
    return el("ApplicationName", a.name) + el("DateCreated", date(a.created));
  }

  private static String version(Version v) {
    String bundle = v.bucket == null ? "" : "<SourceBundle>" + el("S3Bucket", v.bucket) + el("S3Key", v.key) + "</SourceBundle>";
    return el("ApplicationName", v.app) + el("VersionLabel", v.label) + el("DateCreated", date(v.created)) + bundle;
  }

  private static String env(Env e) {
    return el("EnvironmentName", e.name) + el("EnvironmentId", e.id) + el("ApplicationName", e.app) + el("VersionLabel", e.version)
           + el("SolutionStackName", e.stack) + el("CNAME", e.cname) + el("DateCreated", date(e.created))
           + el("DateUpdated", date(e.updated)) + el("Status", e.status);
  }
}
