// Stand-in for AWS's check of Signature Version 4: the AWS SDK's own signer signs the request again, as received.
package standin.aws;

import com.amazonaws.DefaultRequest;
import com.amazonaws.SignableRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.SigningAlgorithm;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.util.BinaryUtils;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SignatureCheck extends AWS4Signer {
  static final String MISMATCH = "The request signature we calculated does not match the signature you provided. "
                                 + "Check your AWS Secret Access Key and signing method.";
  /** Groups: access key id, region, service, signed headers, signature. */
  private static final Pattern AUTHORIZATION = Pattern.compile(
    "AWS4-HMAC-SHA256 Credential=([^/]+)/\\d{8}/([^/]+)/([^/]+)/aws4_request, *SignedHeaders=([^,]+), *Signature=([0-9a-f]+)");
  private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC);

  private SignatureCheck(boolean doubleUrlEncode) {
    super(doubleUrlEncode);
  }

  /** The payload hash that S3 sends in x-amz-content-sha256; else the SHA-256 of the body. */
  @Override
  protected String calculateContentHash(SignableRequest<?> request) {
    // The sent hash is used without checking it against the body; real S3 rejects a mismatch.
    String sent = request.getHeaders().get("x-amz-content-sha256");
    return sent != null ? sent : super.calculateContentHash(request);
  }

  /** Whether the request's Authorization header holds the signature that the secret key gives for it. */
  static boolean matches(HttpExchange exchange, byte[] body, String secretKey) {
    // Only the Authorization header form is read, so presigned query-string signatures fail here,
    // though real AWS accepts them.
    Matcher m = AUTHORIZATION.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
    if (!m.matches()) {
      return false;
    }
    String service = m.group(3);
    DefaultRequest<Void> request = new DefaultRequest<>(service);
    request.setHttpMethod(HttpMethodName.valueOf(exchange.getRequestMethod()));
    request.setEndpoint(URI.create("https://" + exchange.getRequestHeaders().getFirst("Host")));
    request.setResourcePath(exchange.getRequestURI().getPath());
    String query = exchange.getRequestURI().getRawQuery();
    for (String pair : query == null ? new String[0] : query.split("&")) {
      int eq = pair.indexOf('=');
      request.addParameter(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                           eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    for (String name : m.group(4).split(";")) {
      String value = exchange.getRequestHeaders().getFirst(name);
      if (value != null) {
        request.addHeader(name, value);
      }
    }
    request.setContent(new ByteArrayInputStream(body));
    SignatureCheck signer = new SignatureCheck(!service.equals("s3"));
    signer.setServiceName(service);
    signer.setRegionName(m.group(2));
    try {
      // X-Amz-Date is not compared with the clock, so old requests still match; real AWS rejects
      // times too far off.
      signer.setOverrideDate(Date.from(Instant.from(DATE_TIME.parse(String.valueOf(exchange.getRequestHeaders().getFirst("X-Amz-Date"))))));
    }
    catch (DateTimeException e) {
      return false;
    }
    signer.sign(request, new BasicAWSCredentials(m.group(1), secretKey));
    return request.getHeaders().get("Authorization").endsWith("Signature=" + m.group(5));
  }

  /** The hex signature in the git endpoint's password, for the repository path on the host at dateTime (yyyyMMdd'T'HHmmss). */
  static String gitSignature(String secretKey, String host, String region, String path, String dateTime) {
    SignatureCheck signer = new SignatureCheck(true);
    String date = dateTime.substring(0, 8), scope = date + "/" + region + "/devtools/aws4_request";
    String canonical = "GIT\n" + path + "\n\nhost:" + host + "\n\nhost\n";
    String toSign = "AWS4-HMAC-SHA256\n" + dateTime + "\n" + scope + "\n" + BinaryUtils.toHex(signer.hash(canonical));
    byte[] key = signer.newSigningKey(new BasicAWSCredentials("git", secretKey), date, region, "devtools");
    return BinaryUtils.toHex(signer.sign(toSign, key, SigningAlgorithm.HmacSHA256));
  }
}
