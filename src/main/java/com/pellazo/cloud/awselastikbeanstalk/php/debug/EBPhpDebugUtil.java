/*
 * Writes an Elastic Beanstalk config extension into the repository's .ebextensions folder, setting
 * the Xdebug remote port to the port chosen in the project's PHP debug settings. The text comes
 * from the existing file if there is one, otherwise from the bundled resource.
 */
package com.pellazo.cloud.awselastikbeanstalk.php.debug;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.io.URLUtil;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;
import com.pellazo.cloud.awselastikbeanstalk.EBConnector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class EBPhpDebugUtil {
    private static final String PHP_DEBUG_CONFIG_FILE = "phpdebug.config";
    private static final String PHP_DEBUG_CONFIG_RESOURCE = "/resources/phpdebug.config";
    private static final String PHP_DEBUG_CONFIG_EXTENSION = ".ebextensions/" + PHP_DEBUG_CONFIG_FILE;
    /**
     * The lookbehind leaves the key untouched, group 1 keeps the spacing around "=", and the
     * digits are replaced; "xdebug.remote_port = 9000" with port 9001 becomes "xdebug.remote_port
     * = 9001".
     */
    private static final String PHP_XDEBUG_REMOTE_PORT_PATTERN = "(?<=xdebug.remote_port)(\\s*=\\s*)(\\d+)";

    public static void setupPhpDebugConfigFile(Project project, File repositoryRoot) throws IOException {
        // Write phpdebug.config into .ebextensions with the configured XDebug port
        File debugConfigFile = new File(repositoryRoot, FileUtil.toSystemDependentName(PHP_DEBUG_CONFIG_EXTENSION));
        // Reading the existing file first keeps other edits in it across runs; only the port is
        // rewritten.
        final InputStream debugConfigStream = debugConfigFile.exists() ? new FileInputStream(debugConfigFile) :
                URLUtil.openResourceStream(EBConnector.class.getResource(PHP_DEBUG_CONFIG_RESOURCE));
        final String debugConfig = FileUtil.loadTextAndClose(debugConfigStream);
        int debugPort = PhpProjectDebugConfiguration.getInstance(project).getState().getXDebugDebugPort();
        // Creates .ebextensions when the repository does not have it yet.
        FileUtil.createParentDirs(debugConfigFile);
        // Only the first match changes; if the pattern is absent, the text is written back
        // unchanged.
        FileUtil.writeToFile(debugConfigFile, debugConfig.replaceFirst(PHP_XDEBUG_REMOTE_PORT_PATTERN, "$1" + debugPort));
    }
}
