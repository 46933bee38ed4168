// Stand-in for the IDE's BrowserLauncher: prints the URL it is asked to open.
package com.intellij.ide.browsers;

public class BrowserLauncher {
  private static final BrowserLauncher INSTANCE = new BrowserLauncher();
  private String myLastUrl;

  public static BrowserLauncher getInstance() {
    return INSTANCE;
  }

  public void browse(String url, WebBrowser browser) {
    myLastUrl = url;
    System.out.println("Opening in browser: " + url);
  }

  public String getLastUrl() {
    return myLastUrl;
  }
}
