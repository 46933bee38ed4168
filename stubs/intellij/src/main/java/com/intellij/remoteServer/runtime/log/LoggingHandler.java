// Stand-in for the IDE's LoggingHandler: a deployment log; keeps the text and echoes it to standard output.
package com.intellij.remoteServer.runtime.log;

public class LoggingHandler {
  private final StringBuffer myText = new StringBuffer();

  public void print(String text) {
    myText.append(text);
    System.out.print(text);
    System.out.flush();
  }

  public void printHyperlink(String url) {
    print(url);
  }

  public String getText() {
    return myText.toString();
  }
}
