/*
 * A task that performs an upload and reports to an indicator.
 */
package com.pellazo.cloud.awselastikbeanstalk;

public interface EBUploadRunnable {
  void run(EBUploadIndicator indicator);
}
