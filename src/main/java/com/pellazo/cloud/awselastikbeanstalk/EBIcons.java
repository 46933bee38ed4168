/*
 * Loads the plugin icon once, at class initialization, resolving the resource path through the
 * EBIcons class.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class EBIcons {
  public static final Icon ElasticBeanstalk = load("/resources/elacticbeanstalk.png");

  private static Icon load(final String path) {
    return IconLoader.getIcon(path, EBIcons.class);
  }
}
