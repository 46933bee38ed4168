// Stand-in for the IDE's Logger: info, warnings and errors go to standard error; debug output only with -Didea.log.debug=true.
package com.intellij.openapi.diagnostic;

public class Logger {
  private final String myCategory;

  private Logger(String category) {
    myCategory = category;
  }

  public static Logger getInstance(Class<?> cls) {
    return new Logger("#" + cls.getName());
  }

  public static Logger getInstance(String category) {
    return new Logger(category);
  }

  public boolean isDebugEnabled() {
    // Debug output follows only the idea.log.debug system property here, not the IDE's
    // per-category log settings.
    return Boolean.getBoolean("idea.log.debug");
  }

  public void debug(String message) {
    if (isDebugEnabled()) {
      log("DEBUG", message);
    }
  }

  public void debug(Throwable t) {
    if (isDebugEnabled()) {
      log("DEBUG", String.valueOf(t));
    }
  }

  public void info(Throwable t) {
    log("INFO", String.valueOf(t));
  }

  public void error(String message) {
    log("ERROR", message);
  }

  private void log(String level, String message) {
    System.err.println(level + " " + myCategory + " - " + message);
  }
}
