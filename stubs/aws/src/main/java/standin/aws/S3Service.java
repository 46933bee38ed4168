// Stand-in for Amazon S3 (s3.amazonaws.com, <bucket>.s3.amazonaws.com): buckets and the objects put in them.
package standin.aws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.aws.QueryService.date;
import static standin.aws.QueryService.el;
import static standin.aws.QueryService.members;
import static standin.aws.QueryService.send;

final class S3Service implements HttpHandler {
  /** Group: the bucket of a virtual-hosted name. */
  static final Pattern HOST = Pattern.compile("(?:(.+)\\.)?s3(?:[.-][a-z0-9-]+)?\\.amazonaws\\.com");
  private static final Pattern LOCATION = Pattern.compile("<LocationConstraint>([^<]+)</LocationConstraint>");

  private final Account account;

  S3Service(Account account) {
    this.account = account;
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    Matcher host = HOST.matcher(AwsStandIn.host(exchange));
    host.matches();
    String path = exchange.getRequestURI().getPath(), bucket = host.group(1), key = path.length() > 1 ? path.substring(1) : "";
    if (bucket == null && !key.isEmpty()) {
      int slash = key.indexOf('/');
      bucket = slash < 0 ? key : key.substring(0, slash);
      key = slash < 0 ? "" : key.substring(slash + 1);
    }
    byte[] body = exchange.getRequestBody().readAllBytes();
    String method = exchange.getRequestMethod();
    if (!account.signedBy(exchange)) {
      error(exchange, 403, "InvalidAccessKeyId", "The AWS Access Key Id you provided does not exist in our records.");
      return;
    }
    if (!SignatureCheck.matches(exchange, body, account.secretKey)) {
      error(exchange, 403, "SignatureDoesNotMatch", SignatureCheck.MISMATCH);
      return;
    }
    synchronized (account.lock) {
      Account.Bucket known = bucket == null ? null : account.buckets.get(bucket);
      exchange.getResponseHeaders().set("x-amz-bucket-region", known != null ? known.region() : AwsStandIn.region(host.group()));
      if (bucket == null && method.equals("GET")) {
        // The listing has no Owner element, which real S3 includes.
        send(exchange, 200, "<ListAllMyBucketsResult>" + members("Buckets", account.buckets.entrySet(), "Bucket",
          b -> el("Name", b.getKey()) + el("CreationDate", date(b.getValue().created()))) + "</ListAllMyBucketsResult>");
      }
      else if (bucket != null && key.isEmpty() && method.equals("HEAD")) {
        exchange.sendResponseHeaders(account.buckets.containsKey(bucket) ? 200 : 404, -1);
      }
      else if (bucket != null && key.isEmpty() && method.equals("PUT")) {
        Matcher constraint = LOCATION.matcher(new String(body, StandardCharsets.UTF_8));
        String region = constraint.find() ? constraint.group(1) : AwsStandIn.region(host.group());
        account.buckets.putIfAbsent(bucket, new Account.Bucket(System.currentTimeMillis(), region));
        exchange.sendResponseHeaders(200, -1);
      }
      else if (bucket != null && !key.isEmpty() && method.equals("PUT")) {
        if (!account.buckets.containsKey(bucket)) {
          error(exchange, 404, "NoSuchBucket", "The specified bucket does not exist");
          return;
        }
        // The body is stored as sent, so an aws-chunked upload would keep its chunk framing, which
        // real S3 strips; metadata headers are not kept.
        account.objects.put(bucket + "/" + key, body);
        exchange.getResponseHeaders().set("ETag", "\"" + DigestUtils.md5Hex(body) + "\"");
        exchange.sendResponseHeaders(200, -1);
      }
      else {
        // Other requests, such as reading an object, give 501 here; real S3 serves them.
        error(exchange, 501, "NotImplemented", "A header you provided implies functionality that is not implemented");
      }
    }
  }

  private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
    if (exchange.getRequestMethod().equals("HEAD")) {
      exchange.sendResponseHeaders(status, -1);
    }
    else {
      send(exchange, status, "<Error>" + el("Code", code) + el("Message", message) + "<RequestId>r</RequestId></Error>");
    }
  }
}
