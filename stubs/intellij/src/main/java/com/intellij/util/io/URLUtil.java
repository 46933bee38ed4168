// Stand-in for the IDE's URLUtil: opens a resource by its URL.
package com.intellij.util.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class URLUtil {
  public static InputStream openResourceStream(URL url) throws IOException {
    if (url == null) {
      throw new FileNotFoundException("Resource not found");
    }
    return url.openStream();
  }
}
