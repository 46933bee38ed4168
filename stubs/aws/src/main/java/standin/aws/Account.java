// Stand-in for an AWS account: its keys and everything its services hold, kept in memory.
package standin.aws;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One account's side in one region. The keys, IAM and S3 are the account's own and shared by all its regions; callers lock
 * on the shared lock while they read or change anything.
 */
final class Account {
  private static final Pattern KEY_ID = Pattern.compile("(?:Credential=|^AWS )([^/:,\\s]+)");

  static final class App {
    final String name;
    final long created = System.currentTimeMillis();

    App(String name) {
      this.name = name;
    }
  }

  static final class Version {
    final String app, label, bucket, key;
    long created = System.currentTimeMillis();

    Version(String app, String label, String bucket, String key) {
      this.app = app;
      this.label = label;
      this.bucket = bucket;
      this.key = key;
    }
  }

  static final class Env {
    String id, name, app, stack, version, cname, status, group, instance;
    long created, updated;
    /** (namespace, option name) to value. */
    final Map<List<String>, String> options = new LinkedHashMap<>();
  }

  record Event(long date, Env env, String message) {
  }

  /** Something that happens to an environment at a given time: an event and maybe a new status. */
  private record Step(long at, Env env, String message, String status) {
  }

  record Bucket(long created, String region) {
  }

  final String accessKeyId, secretKey, role, instanceProfile, region;
  final List<String> stacks;
  final Object lock;
  private final Map<String, Account> regions;
  final long delay = Long.getLong("standin.aws.delayMillis", 2000);

  final Map<String, App> apps = new LinkedHashMap<>();
  final List<Version> versions = new ArrayList<>();
  final List<Env> envs = new ArrayList<>();
  final List<Event> events = new ArrayList<>();
  private final List<Step> steps = new ArrayList<>();
  /** S3: bucket name to bucket, and "bucket/key" to the object's bytes. */
  final Map<String, Bucket> buckets;
  final Map<String, byte[]> objects;
  /** EC2: instance id to public DNS name (empty once terminated), group name to {protocol, from, to, cidr} rules. */
  final Map<String, String> instances = new LinkedHashMap<>();
  final Map<String, List<List<String>>> groups = new LinkedHashMap<>();

  Account(File file) throws IOException {
    Properties p = new Properties();
    try (Reader r = Files.newBufferedReader(file.toPath())) {
      p.load(r);
    }
    accessKeyId = p.getProperty("accessKeyId");
    secretKey = p.getProperty("secretKey");
    role = p.getProperty("role");
    instanceProfile = p.getProperty("instanceProfile");
    stacks = Arrays.asList(p.getProperty("solutionStacks").trim().split("\\s*;\\s*"));
    region = "us-east-1";
    lock = this;
    regions = new LinkedHashMap<>(Map.of(region, this));
    buckets = new LinkedHashMap<>();
    objects = new LinkedHashMap<>();
  }

  private Account(Account account, String region) {
    accessKeyId = account.accessKeyId;
    secretKey = account.secretKey;
    role = account.role;
    instanceProfile = account.instanceProfile;
    stacks = account.stacks;
    this.region = region;
    lock = account.lock;
    regions = account.regions;
    buckets = account.buckets;
    objects = account.objects;
  }

  /** The same account's side in the region. */
  Account in(String region) {
    synchronized (lock) {
      return regions.computeIfAbsent(region, r -> new Account(this, r));
    }
  }

  /** Whether the request is signed with this account's access key id. */
  boolean signedBy(HttpExchange exchange) {
    String auth = exchange.getRequestHeaders().getFirst("Authorization");
    Matcher m = KEY_ID.matcher(auth == null ? "" : auth);
    return m.find() && m.group(1).equals(accessKeyId);
  }

  void step(Env env, long at, String message, String status) {
    steps.add(new Step(at, env, message, status));
  }

  /** Lets every step whose time has come happen, in time order. */
  void settle() {
    long now = System.currentTimeMillis();
    steps.sort(Comparator.comparingLong(Step::at));
    while (!steps.isEmpty() && steps.get(0).at() <= now) {
      Step s = steps.remove(0);
      events.add(new Event(s.at(), s.env(), s.message()));
      if (s.status() != null) {
        s.env().status = s.status();
        s.env().updated = s.at();
        if (s.status().equals("Terminated")) {
          instances.put(s.env().instance, "");
          groups.remove(s.env().group);
        }
      }
    }
  }

  /** A push to the git endpoint: the commit becomes the application's newest version. */
  void pushed(String app, String commit) {
    apps.computeIfAbsent(app, App::new);
    versions.removeIf(v -> v.app.equals(app) && v.label.equals(commit));
    versions.add(new Version(app, commit, null, null));
  }

  static String random(String alphabet, int length) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < length; i++) {
      b.append(alphabet.charAt(ThreadLocalRandom.current().nextInt(alphabet.length())));
    }
    return b.toString();
  }
}
