// Stand-in for the IDE's ProgressIndicator: prints the progress text; nothing here cancels it.
package com.intellij.openapi.progress;

public class ProgressIndicator {
  private String myText2;

  public void setText2(String text) {
    if (text != null && !text.equals(myText2)) {
      System.out.println(text);
    }
    myText2 = text;
  }

  public void setFraction(double fraction) {
    // the text shows the progress
  }

  public boolean isCanceled() {
    return false;
  }
}
