// Stand-in for the IDE's ExtensionPointName: creates, once and in file order, the classes that the plug-in's META-INF/plugin.xml registers for this extension point.
package com.intellij.openapi.extensions;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class ExtensionPointName<T> {
  private final String myName;
  private final Class<?> myType;
  private T[] myExtensions;

  public ExtensionPointName(String name, Class<?> type) {
    myName = name;
    myType = type;
  }

  @SuppressWarnings("unchecked")
  public synchronized T[] getExtensions() {
    if (myExtensions == null) {
      List<Object> extensions = new ArrayList<>();
      try {
        // Only the direct extensions blocks of each META-INF/plugin.xml are read here, whereas the
        // IDE also takes extensions from descriptors that plugin.xml includes or names for
        // optional dependencies.
        Enumeration<URL> descriptors = ExtensionPointName.class.getClassLoader().getResources("META-INF/plugin.xml");
        while (descriptors.hasMoreElements()) {
          try (InputStream stream = descriptors.nextElement().openStream()) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement();
            for (Node block = root.getFirstChild(); block != null; block = block.getNextSibling()) {
              if (!(block instanceof Element) || !"extensions".equals(block.getNodeName())) continue;
              String namespace = ((Element)block).getAttribute("defaultExtensionNs");
              for (Node node = block.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element && myName.equals(namespace + "." + node.getNodeName())) {
                  String className = ((Element)node).getAttribute("implementation");
                  extensions.add(Class.forName(className).getDeclaredConstructor().newInstance());
                }
              }
            }
          }
        }
      }
      catch (Exception e) {
        throw new IllegalStateException("Cannot load extensions of " + myName + ": " + e, e);
      }
      myExtensions = extensions.toArray((T[])Array.newInstance(myType, extensions.size()));
    }
    return myExtensions;
  }
}
