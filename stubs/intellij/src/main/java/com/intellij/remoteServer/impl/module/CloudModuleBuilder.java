// Stand-in for the IDE's CloudModuleBuilder: the new-module wizard's builder of a cloud module.
package com.intellij.remoteServer.impl.module;

public class CloudModuleBuilder {
}
