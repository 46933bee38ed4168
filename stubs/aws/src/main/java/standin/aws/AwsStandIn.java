// Stand-in for AWS as a whole: an HTTPS CONNECT proxy on 127.0.0.1 whose tunnels end at local services chosen by Host.
package standin.aws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SDK clients and git keep their real AWS host names and reach this through the standard proxy
 * settings (see useAsProxy and gitEnvironment).
 */
public final class AwsStandIn {
  private static final char[] PASSWORD = "standin".toCharArray();
  private static final Pattern REGION = Pattern.compile("(?:^|[.-])([a-z]{2}(?:-[a-z]+)+-\\d)\\.amazonaws\\.com$");

  private final ServerSocket myProxy;
  private final HttpsServer myHttps;
  private final ExecutorService myThreads;
  private final File myKeyStore;

  private AwsStandIn(ServerSocket proxy, HttpsServer https, ExecutorService threads, File keyStore) {
    myProxy = proxy;
    myHttps = https;
    myThreads = threads;
    myKeyStore = keyStore;
  }

  /** Starts with the account in accountFile; proxyPort 0 takes a free port. */
  public static AwsStandIn start(File accountFile, int proxyPort) throws Exception {
    Account account = new Account(accountFile);
    File tempDir = Files.createTempDirectory("aws-standin").toFile();
    File keyStore = new File(tempDir, "key.p12");
    File gitRoot = new File(tempDir, "git");
    gitRoot.mkdir();
    String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
    int exit = new ProcessBuilder(keytool, "-genkeypair", "-keystore", keyStore.getPath(), "-storetype", "PKCS12",
                                  "-storepass", new String(PASSWORD), "-alias", "aws", "-keyalg", "RSA", "-keysize", "2048",
                                  "-validity", "3650", "-dname", "CN=*.amazonaws.com")
      .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
    if (exit != 0) {
      throw new IOException("keytool failed with exit code " + exit);
    }
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(keyStore)) {
      keys.load(in, PASSWORD);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, PASSWORD);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);

    ExecutorService threads = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "aws-standin");
      t.setDaemon(true);
      return t;
    });
    HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    https.setHttpsConfigurator(new HttpsConfigurator(ssl));
    https.setExecutor(threads);
    https.createContext("/", router(account, gitRoot));
    https.start();

    ServerSocket proxy = new ServerSocket(proxyPort, 50, InetAddress.getLoopbackAddress());
    AwsStandIn standIn = new AwsStandIn(proxy, https, threads, keyStore);
    threads.execute(standIn::acceptTunnels);
    return standIn;
  }

  /** Sends each request to the service its Host header names, in the region the host names. */
  private static HttpHandler router(Account account, File gitRoot) {
    HttpHandler iam = new IamService(account), s3 = new S3Service(account);
    Map<String, HttpHandler> regional = new ConcurrentHashMap<>();
    return exchange -> {
      String host = host(exchange);
      HttpHandler service = host.equals("iam.amazonaws.com") ? iam
                            : host.equals("checkip.amazonaws.com") ? AwsStandIn::checkIp
                            : S3Service.HOST.matcher(host).matches() ? s3
                            : regional.computeIfAbsent(host, h -> regional(h, account, gitRoot));
      if (service == null) {
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
      }
      else {
        service.handle(exchange);
      }
    };
  }

  /** checkip.amazonaws.com: the address the caller reaches AWS from. */
  private static void checkIp(HttpExchange exchange) throws IOException {
    byte[] body = (exchange.getRemoteAddress().getAddress().getHostAddress() + "\n").getBytes(StandardCharsets.US_ASCII);
    exchange.sendResponseHeaders(200, body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }

  /** The service of a regional host, on the account's side in that region; null for a host AWS doesn't have. */
  private static HttpHandler regional(String host, Account account, File gitRoot) {
    Account in = account.in(region(host));
    return host.startsWith("git.elasticbeanstalk.") ? new GitEndpoint(in, new File(gitRoot, in.region))
           : host.startsWith("elasticbeanstalk.") ? new BeanstalkService(in)
           : host.startsWith("ec2.") ? new Ec2Service(in) : null;
  }

  /** The region a host names, e.g. eu-west-1 for ec2.eu-west-1.amazonaws.com or s3-eu-west-1.amazonaws.com; else us-east-1. */
  static String region(String host) {
    Matcher m = REGION.matcher(host);
    return m.find() ? m.group(1) : "us-east-1";
  }

  /** The request's Host header without a port, in lower case. */
  static String host(HttpExchange exchange) {
    String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT);
    return host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
  }

  private void acceptTunnels() {
    while (!myProxy.isClosed()) {
      try {
        Socket client = myProxy.accept();
        myThreads.execute(() -> tunnel(client));
      }
      catch (IOException e) {
        // the proxy socket is gone
      }
    }
  }

  /** Answers one CONNECT and pipes the bytes both ways between the client and the HTTPS server. */
  private void tunnel(Socket client) {
    try (client; Socket server = new Socket(InetAddress.getLoopbackAddress(), myHttps.getAddress().getPort())) {
      ByteArrayOutputStream head = new ByteArrayOutputStream();
      InputStream in = client.getInputStream();
      // byte by byte, so that nothing of the TLS handshake after the head is read here
      while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
        int b = in.read();
        if (b == -1) {
          return;
        }
        head.write(b);
      }
      OutputStream out = client.getOutputStream();
      if (!head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ")) {
        out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        return;
      }
      out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
      out.flush();
      myThreads.execute(() -> pipe(client, server));
      pipe(server, client);
    }
    catch (IOException e) {
      // the tunnel is gone
    }
  }

  private static void pipe(Socket from, Socket to) {
    try {
      from.getInputStream().transferTo(to.getOutputStream());
      to.shutdownOutput();
    }
    catch (IOException e) {
      // one side closed
    }
  }

  public int getProxyPort() {
    return myProxy.getLocalPort();
  }

  /** Points this JVM's AWS SDK clients and plain HTTPS connections at the stand-in. */
  public void useAsProxy() {
    System.setProperty("https.proxyHost", "127.0.0.1");
    System.setProperty("https.proxyPort", String.valueOf(getProxyPort()));
    System.setProperty("com.amazonaws.sdk.disableCertChecking", "true");
    System.setProperty("aws.java.v1.disableDeprecationAnnouncement", "true");
    System.setProperty("javax.net.ssl.trustStore", myKeyStore.getPath());
    System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
  }

  /** The environment variables that point git at the stand-in. */
  public Map<String, String> gitEnvironment() {
    return Map.of("https_proxy", "http://127.0.0.1:" + getProxyPort(), "GIT_SSL_NO_VERIFY", "1");
  }

  /** Arguments: [port] [account file]; defaults 8443 and stubs/aws/account.properties. Runs until killed. */
  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
    File accountFile = new File(args.length > 1 ? args[1] : "stubs/aws/account.properties");
    AwsStandIn standIn = start(accountFile, port);
    System.out.println("AWS stand-in listening on 127.0.0.1:" + standIn.getProxyPort());
    System.out.println("Plain HTTPS clients trust it with: -Djavax.net.ssl.trustStore=" + standIn.myKeyStore
                       + " -Djavax.net.ssl.trustStorePassword=" + new String(PASSWORD));
    Thread.currentThread().join();
  }
}
