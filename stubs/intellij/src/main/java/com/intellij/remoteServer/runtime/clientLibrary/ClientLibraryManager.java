// Stand-in for the IDE's ClientLibraryManager: reads the description and returns the jars it lists (<jar name="..."/>), found on the class path instead of downloaded.
package com.intellij.remoteServer.runtime.clientLibrary;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Each listed jar is matched by file name against the class path entries, the first match wins,
 * and one jar not found fails the whole call rather than being downloaded.
 */
public class ClientLibraryManager {
  private static final ClientLibraryManager INSTANCE = new ClientLibraryManager();

  public static ClientLibraryManager getInstance() {
    return INSTANCE;
  }

  public List<File> download(ClientLibraryDescription description) throws IOException {
    if (description.getDescriptionUrl() == null) {
      throw new IOException("Client library description " + description.getId() + " is missing");
    }
    NodeList jars;
    try (InputStream stream = description.getDescriptionUrl().openStream()) {
      jars = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getElementsByTagName("jar");
    }
    catch (Exception e) {
      throw new IOException("Cannot read client library description " + description.getId() + ": " + e.getMessage(), e);
    }
    List<File> files = new ArrayList<>();
    for (int i = 0; i < jars.getLength(); i++) {
      files.add(findOnClassPath(((Element)jars.item(i)).getAttribute("name")));
    }
    return files;
  }

  private static File findOnClassPath(String jarName) throws IOException {
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      File file = new File(entry);
      if (file.getName().equals(jarName) && file.isFile()) {
        return file;
      }
    }
    throw new IOException("Client library " + jarName + " is not on the class path");
  }
}
