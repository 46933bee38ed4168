/*
 * Starts a remote PHP debug session against a deployed host, taking the host from the connection
 * data. It first makes sure a PHP server entry exists for that host, set to Xdebug and mapped from
 * the project base path to the remote application directory. It then starts the IDE-side debug
 * server and registers a session handler. Next it opens a debugger tab whose process is built from
 * that handler's session id. Finally it opens a browser on the host with a debug query carrying
 * the same id. The handler is unregistered when the session stops, or at once if starting fails
 * with an ExecutionException.
 */
package com.pellazo.cloud.awselastikbeanstalk.php.debug;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.ide.browsers.BrowserLauncher;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.runtime.deployment.debug.DebuggerLauncher;
import com.intellij.remoteServer.runtime.deployment.debug.JavaDebugConnectionData;
import com.intellij.util.PathMappingSettings;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugSessionAdapter;
import com.intellij.xdebugger.XDebuggerManager;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.servers.PhpServer;
import com.jetbrains.php.debug.PhpDebugExtension;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;
import com.jetbrains.php.debug.common.PhpDebugProcessFactory;
import com.jetbrains.php.debug.connection.PhpDebugConnectionManager;
import com.jetbrains.php.debug.connection.PhpDebugServer;
import com.jetbrains.php.util.PhpUrlUtil;
import com.jetbrains.php.util.QueryString;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class EBPhpDebugLauncher implements DebuggerLauncher<JavaDebugConnectionData> {

    /**
     * Remote directory that the project base path is mapped to for every launch.
     */
    private static final String PHP_APP_REMOTE_PATH = "/var/app/current";
    /**
     * Port used only when a new server entry is created; an existing entry keeps whatever port it
     * already has.
     */
    public static final int PHP_DEFAULT_HTTP_PORT = 80;

    @Override
    public void startDebugSession(@NotNull JavaDebugConnectionData info, @NotNull ExecutionEnvironment executionEnvironment, @NotNull RemoteServer<?> server) throws ExecutionException {
        Project project = executionEnvironment.getProject();
        // The host serves as the server name, the server lookup key, the debugger tab title and
        // the host of the opened URL.
        final String serverName = info.getHost();
        String debugHost = serverName;

        // Get or create server
        PhpProjectConfigurationFacade phpProjectConfigurationFacade = PhpProjectConfigurationFacade.getInstance(project);
        // When no entry matches the host, a new one is created and registered under it; otherwise
        // the existing entry is switched to Xdebug with path mappings turned on.
        PhpServer phpServer = phpProjectConfigurationFacade.findServer(debugHost);
        if (phpServer == null) {
            phpServer = new PhpServer(serverName, debugHost, PHP_DEFAULT_HTTP_PORT, "php.debugger.XDebug", true);
            phpProjectConfigurationFacade.addServer(phpServer, debugHost);

        } else {
            phpServer.setDebuggerId("php.debugger.XDebug");
            phpServer.setUsePathMappings(true);
        }

        // Add path mapping to allow debugging of remote files
        phpServer.setMappings(Collections.singletonList(new PathMappingSettings.PathMapping(project.getBasePath(), PHP_APP_REMOTE_PATH)));

        // Uses the same debugger id that was just set on the server, so the session and the server
        // entry agree on Xdebug.
        final PhpDebugExtension debugExtension = PhpDebugUtil.getDebugExtensionByDebuggerId("php.debugger.XDebug");
        final PhpDebugConnectionManager connectionsManager = debugExtension.createDebugConnectionManager();
        PhpDebugServer debugServer = debugExtension.startDebugServer(project);

        // This id is shared by the process factory, the browser query and both unregister paths;
        // registering before the try lets the catch always undo it.
        final String sessionId = debugServer.registerSessionHandler(true, connectionsManager);
        try {

            // The manager calls this starter when it opens the session; the listener ties handler
            // cleanup to the session stopping.
            final XDebugProcessStarter debugProcessStarter = new XDebugProcessStarter() {
                @NotNull
                @Override
                public XDebugProcess start(@NotNull XDebugSession session) throws ExecutionException {
                    session.addSessionListener(new XDebugSessionAdapter() {
                        @Override
                        public void sessionStopped() {
                            debugServer.unregisterSessionHandler(sessionId);
                        }
                    });

                    return PhpDebugProcessFactory.forRemoteDebug(session, sessionId, connectionsManager, serverName,
                            debugExtension.getDebugDriver());
                }
            };

            XDebuggerManager xDebuggerManager = XDebuggerManager.getInstance(project);
            xDebuggerManager.startSessionAndShowTab(debugHost, executionEnvironment.getContentToReuse(), debugProcessStarter);

            // Break-at-first-line comes from the project debug settings and is passed into the
            // query.
            boolean breakAtFirstLine = PhpProjectDebugConfiguration.getInstance(project).getState().isBreakAtFirstLine();
            final QueryString debugQuery = debugExtension.getDebugQuery(project, breakAtFirstLine, sessionId);

            final BrowserLauncher browserLauncher = BrowserLauncher.getInstance();
            // The URL is plain http on the host's default port, with the debug query appended, so
            // the server entry's port plays no part here.
            browserLauncher.browse(PhpUrlUtil.joinUrl(VirtualFileManager.constructUrl("http", debugHost), debugQuery), null);

        } catch (ExecutionException e) {
            // Undo the registration so a failed start leaves no dangling handler, then rethrow to
            // the caller.
            debugServer.unregisterSessionHandler(sessionId);

            throw e;
        }
    }
}
