/*
 * Helpers shared by the Elastic Beanstalk runtimes: checking artifact types, resolving debug
 * connection data, building the agent deployment config and formatting byte counts. The config is
 * an anonymous view whose getters read the task's configuration on each call. Its uploader runs an
 * upload runnable as a background IDE task and blocks the calling thread on a semaphore until that
 * task ends.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.intellij.debugger.engine.DebuggerUtils;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.packaging.artifacts.Artifact;
import com.intellij.packaging.artifacts.ArtifactType;
import com.intellij.remoteServer.configuration.deployment.ArtifactDeploymentSource;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.configuration.deployment.ModuleDeploymentSource;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.runtime.deployment.debug.DebugConnectionDataNotAvailableException;
import com.intellij.remoteServer.runtime.deployment.debug.JavaDebugConnectionData;
import com.intellij.remoteServer.util.AgentTaskExecutor;
import com.intellij.remoteServer.util.CloudDeploymentNameConfiguration;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.PlatformUtils;
import com.intellij.util.concurrency.Semaphore;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class EBDeploymentUtil {
  /**
   * Marks that no debug port has been chosen yet.
   */
  public static final int UNDEFINED_PORT = -1;
  private static final Logger LOG = Logger.getInstance("#" + EBDeploymentUtil.class.getName());

  public static JavaDebugConnectionData getDebugConnectionData(final EBCloudAgentDeployment deployment, int debugPort)
    throws DebugConnectionDataNotAvailableException {

    String environmentInstanceUrl;
    try {
      // The host lookup runs through AgentTaskExecutor. Its ServerRuntimeException is rethrown as
      // DebugConnectionDataNotAvailableException, keeping the message and cause.
      environmentInstanceUrl = new AgentTaskExecutor().execute(new Computable<String>() {
        @Override
        public String compute() {
          // In IntelliJ IDEA the instance host is used; on other platforms the environment host is
          // used.
          return PlatformUtils.isIdea() ? deployment.getEnvironmentInstanceHost() : deployment.getEnvironmentHost();
        }
      });
    } catch (ServerRuntimeException e) {
      throw new DebugConnectionDataNotAvailableException(e.getMessage(), e);
    }

    return new JavaDebugConnectionData(environmentInstanceUrl, debugPort);
  }

  /**
   * Returns false for anything but an artifact source with a non-null artifact of the given type,
   * including a null source, since instanceof fails on null.
   */
  public static boolean isSupportedArtifactDeploymentSource(DeploymentSource deploymentSource, ArtifactType supportedArtifactType) {
    if (deploymentSource instanceof ArtifactDeploymentSource) {
      Artifact artifact = ((ArtifactDeploymentSource)deploymentSource).getArtifact();
      if (artifact != null) {
        ArtifactType artifactType = artifact.getArtifactType();
        if (supportedArtifactType.equals(artifactType)) {
          return true;
        }
      }
    }
    return false;
  }

  public static EBCloudAgentDeploymentConfig getCloudDeploymentConfig(final DeploymentTask<? extends CloudDeploymentNameConfiguration> task,
                                                                      final DeploymentSource source) {
    // Any other configuration class makes this cast throw ClassCastException.
    final EBDeploymentConfiguration deploymentConfiguration = (EBDeploymentConfiguration)task.getConfiguration();

    // The chosen port is written back into the configuration, so later runs reuse it instead of
    // searching again. If parsing or the search fails, the error is logged and the port stays
    // undefined.
    if (PlatformUtils.isIdea()) {
      int debugPort = deploymentConfiguration.getDebugPort();
      // A port is searched for only when none is stored and the task runs in debug mode; a stored
      // port is kept even outside debug mode.
      if (debugPort == EBDeploymentUtil.UNDEFINED_PORT && task.isDebugMode()) {
        try {
          debugPort = Integer.parseInt(DebuggerUtils.getInstance().findAvailableDebugAddress(true));
          deploymentConfiguration.setDebugPort(debugPort);
        } catch (NumberFormatException e) {
          LOG.error("Can't parse available debug port value: " + debugPort);
        } catch (ExecutionException e) {
          LOG.error("Can't find available debug port");
        }
      }
    }

    // The getters read the configuration at call time, so a debug port stored above, or any later
    // edit, shows through.
    return new EBCloudAgentDeploymentConfig() {
      @Override
      public String getDeploymentName() {
        // With the default-name flag set, the name comes from the cloud type for this source;
        // otherwise the user's name is used.
        return deploymentConfiguration.isDefaultDeploymentName()
               ? EBCloudType.getInstance().getDeploymentName(source)
               : deploymentConfiguration.getDeploymentName();
      }
      @Override
      public String getEnvironmentName() {
        return EBDeploymentRuntime.getValidEnvironmentName(deploymentConfiguration.getEnvironmentName());
      }

      @Override
      public String getSolutionStackName() {
        return deploymentConfiguration.getSolutionStack();
      }

      @Override
      public File getFile() {
        return source.getFile();
      }

      @Override
      public boolean isDebug() {
        // Module sources are never debugged, even when the task is in debug mode.
        return !(source instanceof ModuleDeploymentSource) && task.isDebugMode();
      }

      @Override
      public int getDebugPort() {
        return deploymentConfiguration.getDebugPort();
      }

      @Override
      public EBUploader getUploader() {
        // Each call returns a new uploader with its own semaphore, so setUploadRunnable and upload
        // must be called on the same returned object.
        return new S3UploadTask(task.getProject());
      }
    };
  }

  /**
   * Call setUploadRunnable before upload; with no runnable set, the task only releases the waiting
   * thread.
   */
  private static class S3UploadTask implements EBUploader {
    /**
     * upload takes it with down, the background task releases it with up, and waitFor blocks until
     * that release.
     */
    private final Semaphore semaphore = new Semaphore();

    private final Task.Backgroundable myBackgroundable;
    private EBUploadRunnable myUploadRunnable = null;

    public S3UploadTask(Project project) {
      myBackgroundable = new Task.Backgroundable(project, EBBundle.getText("beanstalk.s3.upload.artifact.header"), true) {
        @Override
        public boolean shouldStartInBackground() {
          return true;
        }

        @Override
        public void run(@NotNull final ProgressIndicator indicator) {
          if (myUploadRunnable != null) {
            myUploadRunnable.run(new EBUploadIndicator() {
              @Override
              public boolean isCancelled() {
                return indicator.isCanceled();
              }
              @Override
              public void updateText(long uploaded, long total) {
                // A zero total would divide by zero, so no progress is shown for it.
                if (total == 0) return;
                // 524288 of 2097152 bytes gives 0.25, shown as "Uploading: 25% (512.0 KiB/2.0
                // MiB)".
                double fractionUploaded = (double)uploaded / (double)total;
                indicator.setFraction(fractionUploaded);
                indicator.setText2(String.format("Uploading: %2.0f%% (%s/%s)", fractionUploaded * 100.0,
                  getHumanReadableByteCount(uploaded), getHumanReadableByteCount(total)));
              }
            });
          }
          // Releases the thread waiting in upload once the runnable returns, or at once if no
          // runnable was set.
          semaphore.up();
        }
      };
    }

    @Override
    public void setUploadRunnable(EBUploadRunnable uploadRunnable) {
      myUploadRunnable = uploadRunnable;
    }

    @Override
    public void upload() {
      // Without this down, waitFor would return at once instead of waiting for the task.
      semaphore.down();

      // The task is queued from a later event-thread run. Calling upload on the event dispatch
      // thread would therefore block that thread in waitFor, so the task is never queued.
      ApplicationManager.getApplication().invokeLater(new Runnable() {
        @Override
        public void run() {
          myBackgroundable.queue();
        }
      });

      semaphore.waitFor();
    }
  }

  /**
   * Values below 1024, including negatives, print as plain bytes. Otherwise exp is the whole
   * number of 1024 powers, so 1536 gives exp 1 and "1.5 KiB". The number is formatted with the
   * default locale.
   */
  public static String getHumanReadableByteCount(long bytes) {
    int unit = 1024;
    if (bytes < unit) return bytes + " B";
    int exp = (int)(Math.log(bytes) / Math.log(unit));
    // exp runs from 1 to 6, since the largest long is below 1024^7, so the index always falls
    // inside "KMGTPE".
    String pre = ("KMGTPE").charAt(exp-1) + "i";
    return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
  }
}
