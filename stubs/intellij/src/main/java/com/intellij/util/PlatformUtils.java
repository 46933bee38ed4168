// Stand-in for the IDE's PlatformUtils: tells which IDE runs, from the system property idea.platform.prefix (unset means IntelliJ IDEA Ultimate).
package com.intellij.util;

public class PlatformUtils {
  private static String getPlatformPrefix() {
    return System.getProperty("idea.platform.prefix", "idea");
  }

  public static boolean isIdeaUltimate() {
    return "idea".equals(getPlatformPrefix());
  }

  public static boolean isIdea() {
    return isIdeaUltimate();
  }

  public static boolean isIntelliJ() {
    return isIdeaUltimate();
  }

  public static boolean isPhpStorm() {
    return "PhpStorm".equals(getPlatformPrefix());
  }

  public static boolean isPyCharm() {
    return "PyCharm".equals(getPlatformPrefix());
  }

  public static boolean isRubyMine() {
    return "RubyMine".equals(getPlatformPrefix());
  }

  public static boolean isWebStorm() {
    return "WebStorm".equals(getPlatformPrefix());
  }
}
