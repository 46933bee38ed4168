// Stand-in for the IDE's IconLoader: loads an icon resource relative to a class.
package com.intellij.openapi.util;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconLoader {
  public static Icon getIcon(String path, Class<?> aClass) {
    URL url = aClass.getResource(path);
    if (url == null) {
      throw new IllegalStateException("Icon cannot be found in '" + path + "'");
    }
    return new ImageIcon(url);
  }
}
