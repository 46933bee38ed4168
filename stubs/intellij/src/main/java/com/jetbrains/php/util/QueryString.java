// Stand-in for the IDE's QueryString: an URL query of name=value pairs.
package com.jetbrains.php.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;

public class QueryString {
  private final StringJoiner myPairs = new StringJoiner("&");

  public QueryString add(String name, String value) {
    myPairs.add(URLEncoder.encode(name, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8));
    return this;
  }

  @Override
  public String toString() {
    return myPairs.toString();
  }
}
