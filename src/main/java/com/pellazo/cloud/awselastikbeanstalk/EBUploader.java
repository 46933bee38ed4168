/*
 * Runs a configured upload task via upload().
 */
package com.pellazo.cloud.awselastikbeanstalk;

public interface EBUploader {
  void upload();
  void setUploadRunnable(EBUploadRunnable uploadRunnable);
}
