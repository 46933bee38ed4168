// Stand-in for the IDE's PhpUrlUtil: joins an URL and a query.
package com.jetbrains.php.util;

public class PhpUrlUtil {
  public static String joinUrl(String url, QueryString query) {
    return url + (url.contains("?") ? "&" : "?") + query;
  }
}
