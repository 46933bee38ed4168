// Stand-in for the IDE's Messages: prints the title and the message instead of a modal dialog.
package com.intellij.openapi.ui;

import java.awt.Component;

public class Messages {
  private static String ourLastMessage;

  public static void showInfoMessage(Component parent, String message, String title) {
    show("INFO", message, title);
  }

  public static void showWarningDialog(Component parent, String message, String title) {
    show("WARNING", message, title);
  }

  public static void showErrorDialog(Component parent, String message, String title) {
    show("ERROR", message, title);
  }

  /**
   * The last message shown, as "KIND title: message".
   */
  public static String getLastMessage() {
    return ourLastMessage;
  }

  private static void show(String kind, String message, String title) {
    ourLastMessage = kind + " " + title + ": " + message;
    System.out.println(ourLastMessage);
  }
}
