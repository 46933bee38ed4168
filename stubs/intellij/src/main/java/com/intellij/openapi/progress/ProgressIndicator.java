// Stand-in for the IDE's ProgressIndicator: prints the progress text, keeps the fraction and tells whether it was cancelled.
package com.intellij.openapi.progress;

public class ProgressIndicator {
  private volatile boolean myCanceled;
  private volatile double myFraction;
  private String myText2;

  public void setText2(String text) {
    if (text != null && !text.equals(myText2)) {
      System.out.println(text);
    }
    myText2 = text;
  }

  public void setFraction(double fraction) {
    myFraction = fraction;
  }

  public double getFraction() {
    return myFraction;
  }

  public void cancel() {
    myCanceled = true;
  }

  public boolean isCanceled() {
    return myCanceled;
  }
}
