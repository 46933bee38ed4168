// Stand-in for the IDE's WebBrowser: a configured browser (null means the default one).
package com.intellij.ide.browsers;

public class WebBrowser {
}
