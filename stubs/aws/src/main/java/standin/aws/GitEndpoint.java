// Stand-in for the Elastic Beanstalk git endpoint (git.elasticbeanstalk.<region>.amazonaws.com), served by git http-backend.
package standin.aws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** /v1/repos/(hex of application)/commitid/(hex of commit)/... on a bare repository per application, in its region's root. */
final class GitEndpoint implements HttpHandler {
  private static final Pattern PATH = Pattern.compile("/v1/repos/([0-9a-f]+)/commitid/([0-9a-f]+)(/.*)");
  /** yyyyMMdd'T'HHmmss, a literal Z, then the hex Signature Version 4 of the repository path. */
  private static final Pattern PASSWORD = Pattern.compile("\\d{8}T\\d{6}Z[0-9a-f]{64}");

  private final Account account;
  private final File root;

  GitEndpoint(Account account, File root) {
    this.account = account;
    this.root = root;
    root.mkdirs();
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    try {
      serve(exchange);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    finally {
      exchange.close();
    }
  }

  private void serve(HttpExchange exchange) throws IOException, InterruptedException {
    Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
    String auth = exchange.getRequestHeaders().getFirst("Authorization");
    if (!m.matches()) {
      exchange.sendResponseHeaders(404, -1);
      return;
    }
    if (auth == null || !auth.startsWith("Basic ")) {
      exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"AWS Elastic Beanstalk\"");
      exchange.sendResponseHeaders(401, -1);
      return;
    }
    String[] credentials = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
    String user = credentials[0], password = credentials.length > 1 ? credentials[1] : "";
    String repository = exchange.getRequestURI().getPath().substring(0, m.start(3));
    if (!user.equals(account.accessKeyId) || !PASSWORD.matcher(password).matches()
        || !password.substring(16).equals(SignatureCheck.gitSignature(account.secretKey, AwsStandIn.host(exchange), account.region,
                                                                       repository, password.substring(0, 15)))) {
      exchange.sendResponseHeaders(403, -1);
      return;
    }
    String repo = m.group(1) + ".git";
    synchronized (this) {
      if (!new File(root, repo).exists() && new ProcessBuilder("git", "init", "-q", "--bare", repo).directory(root)
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor() != 0) {
        throw new IOException("git init failed");
      }
    }
    ProcessBuilder pb = new ProcessBuilder("git", "http-backend");
    Map<String, String> env = pb.environment();
    env.put("GIT_PROJECT_ROOT", root.getPath());
    env.put("GIT_HTTP_EXPORT_ALL", "1");
    env.put("PATH_INFO", "/" + repo + m.group(3));
    env.put("REQUEST_METHOD", exchange.getRequestMethod());
    env.put("QUERY_STRING", exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery());
    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
    env.put("CONTENT_TYPE", contentType == null ? "" : contentType);
    env.put("REMOTE_USER", user);
    if (exchange.getRequestHeaders().containsKey("Content-Encoding")) {
      env.put("HTTP_CONTENT_ENCODING", exchange.getRequestHeaders().getFirst("Content-Encoding"));
    }
    Process process = pb.redirectError(ProcessBuilder.Redirect.DISCARD).start();
    Thread feeder = new Thread(() -> {
      try (OutputStream in = process.getOutputStream()) {
        exchange.getRequestBody().transferTo(in);
      }
      catch (IOException ignored) {
        // http-backend stopped reading; its answer says why
      }
    });
    feeder.start();
    InputStream out = process.getInputStream();
    int status = 200;
    for (String line = readLine(out); !line.isEmpty(); line = readLine(out)) {
      int colon = line.indexOf(':');
      String name = line.substring(0, colon).trim(), value = line.substring(colon + 1).trim();
      if (name.equalsIgnoreCase("Status")) {
        status = Integer.parseInt(value.split(" ")[0]);
      }
      else {
        exchange.getResponseHeaders().add(name, value);
      }
    }
    exchange.sendResponseHeaders(status, 0);
    try (OutputStream body = exchange.getResponseBody()) {
      out.transferTo(body);
    }
    feeder.join();
    if (process.waitFor() == 0 && status == 200 && m.group(3).equals("/git-receive-pack")) {
      synchronized (account.lock) {
        account.pushed(unhex(m.group(1)), unhex(m.group(2)));
      }
    }
  }

  /** A header line of the CGI answer, without its CR LF or LF; empty at the blank line or the end. */
  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
      if (b != '\r') {
        line.write(b);
      }
    }
    return line.toString(StandardCharsets.UTF_8);
  }

  private static String unhex(String hex) {
    return new String(HexFormat.of().parseHex(hex), StandardCharsets.UTF_8);
  }
}
