// Stand-in for the IDE's PhpServer: a PHP server's host, port, debugger and path mappings.
package com.jetbrains.php.config.servers;

import com.intellij.util.PathMappingSettings;

import java.util.List;

public class PhpServer {
  private final String myName;
  private final String myHost;
  private final int myPort;
  private String myDebuggerId;
  private List<PathMappingSettings.PathMapping> myMappings = List.of();

  /**
   * usePathMappings is dropped here, whereas the IDE's server keeps it as a setting.
   */
  public PhpServer(String name, String host, int port, String debuggerId, boolean usePathMappings) {
    myName = name;
    myHost = host;
    myPort = port;
    myDebuggerId = debuggerId;
  }

  public String getName() {
    return myName;
  }

  public String getHost() {
    return myHost;
  }

  public int getPort() {
    return myPort;
  }

  public String getDebuggerId() {
    return myDebuggerId;
  }

  public void setDebuggerId(String debuggerId) {
    myDebuggerId = debuggerId;
  }

  public void setUsePathMappings(boolean usePathMappings) {
    // the mappings are always used here
  }

  public List<PathMappingSettings.PathMapping> getMappings() {
    return myMappings;
  }

  public void setMappings(List<PathMappingSettings.PathMapping> mappings) {
    myMappings = mappings;
  }
}
