/*
 * Reports upload progress in bytes and whether the upload was cancelled.
 */
package com.pellazo.cloud.awselastikbeanstalk;

public interface EBUploadIndicator {
  void updateText(long uploaded, long total);
  boolean isCancelled();
}
