// Stand-in for the IDE's PhpProjectConfigurationFacade: the project's PHP servers, by host.
package com.jetbrains.php.config;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.servers.PhpServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PhpProjectConfigurationFacade {
  private static final Map<Project, PhpProjectConfigurationFacade> INSTANCES = new ConcurrentHashMap<>();
  /**
   * Servers live only in memory here; the IDE saves them with the project.
   */
  private final Map<String, PhpServer> myServers = new ConcurrentHashMap<>();

  public static PhpProjectConfigurationFacade getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, p -> new PhpProjectConfigurationFacade());
  }

  public PhpServer findServer(String host) {
    return myServers.get(host);
  }

  public void addServer(PhpServer server, String host) {
    myServers.put(host, server);
  }
}
