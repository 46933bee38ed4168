// Stand-in for the AWS query protocol (form POST in, XML out) that Elastic Beanstalk, EC2 and IAM share.
package standin.aws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

abstract class QueryService implements HttpHandler {
  private static final DateTimeFormatter ISO =
    DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

  /** An error answer: HTTP status, error code and message. */
  static final class Fault extends RuntimeException {
    final int status;
    final String code;

    Fault(int status, String code, String message) {
      super(message);
      this.status = status;
      this.code = code;
    }
  }

  final Account account;
  /** EC2 answers without a Result element and with its own error form. */
  private final boolean ec2;

  QueryService(Account account, boolean ec2) {
    this.account = account;
    this.ec2 = ec2;
  }

  /** The inside of the Result element (EC2: of the Response element) for the action. */
  abstract String answer(String action, Map<String, String> params);

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    int status = 200;
    String xml;
    try {
      byte[] request = exchange.getRequestBody().readAllBytes();
      Map<String, String> params = form(new String(request, StandardCharsets.UTF_8));
      if (!account.signedBy(exchange)) {
        throw new Fault(403, "InvalidClientTokenId", "The security token included in the request is invalid.");
      }
      if (!SignatureCheck.matches(exchange, request, account.secretKey)) {
        throw new Fault(403, "SignatureDoesNotMatch", SignatureCheck.MISMATCH);
      }
      // Parameters come only from the form body, not from the query string that real AWS query
      // APIs also accept.
      String action = params.getOrDefault("Action", "");
      String body;
      synchronized (account.lock) {
        account.settle();
        body = answer(action, params);
      }
      // Success answers carry no ResponseMetadata or requestId element and no XML namespace,
      // unlike real AWS.
      xml = ec2 ? body : "<" + action + "Result>" + body + "</" + action + "Result>";
      xml = "<" + action + "Response>" + xml + "</" + action + "Response>";
    }
    catch (Fault f) {
      status = f.status;
      String error = el("Code", f.code) + el("Message", f.getMessage());
      // The request id is always the fixed text r, where real AWS gives each request its own id.
      xml = ec2 ? "<Response><Errors><Error>" + error + "</Error></Errors><RequestID>r</RequestID></Response>"
                : "<ErrorResponse><Error><Type>Sender</Type>" + error + "</Error><RequestId>r</RequestId></ErrorResponse>";
    }
    send(exchange, status, xml);
  }

  static Fault unknown(String action) {
    return new Fault(400, "InvalidAction", "The action " + action + " is not valid for this web service.");
  }

  static Map<String, String> form(String body) {
    Map<String, String> params = new HashMap<>();
    for (String pair : body.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                   URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return params;
  }

  /** The values of prefix1, prefix2, ... (e.g. "InstanceId." gives InstanceId.1, InstanceId.2). */
  static List<String> list(Map<String, String> params, String prefix) {
    List<String> values = new ArrayList<>();
    for (int i = 1; params.containsKey(prefix + i); i++) {
      values.add(params.get(prefix + i));
    }
    return values;
  }

  static void send(HttpExchange exchange, int status, String xml) throws IOException {
    byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/xml");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  static String date(long millis) {
    return ISO.format(Instant.ofEpochMilli(millis));
  }

  static String esc(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /** An element with the value as text, or nothing for a null value. */
  static String el(String name, Object value) {
    return value == null ? "" : "<" + name + ">" + esc(value.toString()) + "</" + name + ">";
  }

  /** A list of items, e.g. members("Applications", apps, "member", f) gives Applications/member/... */
  static <T> String members(String name, Collection<T> items, String item, Function<T, String> inside) {
    StringBuilder b = new StringBuilder("<" + name + ">");
    for (T t : items) {
      b.append('<').append(item).append('>').append(inside.apply(t)).append("</").append(item).append('>');
    }
    return b.append("</").append(name).append('>').toString();
  }
}
