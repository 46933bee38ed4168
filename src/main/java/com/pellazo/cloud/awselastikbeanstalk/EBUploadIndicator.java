package com.pellazo.cloud.awselastikbeanstalk;

/**
 * Progress sink for an upload. isCancelled signals that the upload should stop.
 */
public interface EBUploadIndicator {
  void updateText(long total, long uploaded);
  boolean isCancelled();
}
