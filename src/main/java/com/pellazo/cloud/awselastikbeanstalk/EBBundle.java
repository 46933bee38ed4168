/*
 * Loads one resource bundle when the class initialises and formats each looked-up text with
 * MessageFormat; an unknown key throws MissingResourceException.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Texts of the plug-in, from resources/EBBundle.properties. Parameters fill {0}, {1}, ...
 */
public class EBBundle {
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("resources.EBBundle");

  public static String getText(String key, Object... params) {
    return MessageFormat.format(BUNDLE.getString(key), params);
  }
}
