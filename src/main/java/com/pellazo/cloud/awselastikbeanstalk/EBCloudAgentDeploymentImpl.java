/*
 * Deploys a file artifact to Elastic Beanstalk by uploading it to an S3 bucket and then
 * registering the uploaded object as a new application version. doDeploy refreshes the
 * configuration state and picks or creates the bucket. It then hands an upload task to the
 * configured EBUploader, rethrows any failure the task recorded, and only then starts
 * initApplicationAndEnvironment from the base class. initApplicationVersion points the new version
 * at the same bucket and key the upload used, so both depend on getOrCreateS3Bucket resolving to
 * the same bucket.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.amazonaws.AbortedException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.elasticbeanstalk.model.CreateApplicationVersionRequest;
import com.amazonaws.services.elasticbeanstalk.model.CreateApplicationVersionResult;
import com.amazonaws.services.elasticbeanstalk.model.S3Location;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.transfer.Transfer;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.Upload;
import com.intellij.remoteServer.agent.util.CloudAgentLogger;
import com.intellij.remoteServer.agent.util.CloudAgentLoggingHandler;
import com.intellij.remoteServer.agent.util.CloudGitApplication;

import java.io.File;
import java.util.UUID;

/**
 * AWS Elastic Beanstalk Deployment instance
 */
public class EBCloudAgentDeploymentImpl extends EBAgentDeploymentBase {
    /**
     * Bucket names begin with this prefix followed by the region location; getOrCreateS3Bucket
     * relies on both parts to recognise a reusable bucket.
     */
    private static final String S3_BUCKET_PREFIX = "idea-upload";
    private final File myAppToUpload;

    public EBCloudAgentDeploymentImpl(EBCloudAgentImpl agent, EBAmazonClientFactory factory,
                                      EBCloudAgentDeploymentConfig deploymentConfiguration,
                                      CloudAgentLoggingHandler loggingHandler,
                                      CloudAgentLogger logger) {
        super(agent, factory, deploymentConfiguration, loggingHandler, logger);
        myAppToUpload = deploymentConfiguration.getFile();
    }

    @Override
    public CloudGitApplication findApplication() {
        throw new UnsupportedOperationException();
    }

    public CloudGitApplication findApplication4Repository(String[] repositoryUrls) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void doDeploy() throws AgentDeploymentException {
        final CloudAgentLogger logger = getLogger();
        logger.debug("Beanstalk artifact deploy initiated");
        logger.debug("Artifact to upload: " + myAppToUpload);
        getEBConfigurationState(true);
        logger.debug("Creating S3 bucket...");
        final String bucketName = getOrCreateS3Bucket();
        // A single-element array lets the anonymous upload task hand its failure back to this
        // method; it stays null when the upload succeeds.
        final Exception[] uploadException = new Exception[]{null};
        // One transfer manager per deploy, built on the factory's cached S3 client and shut down
        // once the uploader returns.
        final TransferManager transferManager = new TransferManager(getEBAmazonClientFactory().getS3Client());
        EBUploadRunnable uploadRunnable = new EBUploadRunnable() {
            public void run(EBUploadIndicator uploadIndicator) {
                try {
                    logger.debug("Creating upload request");
                    // The object key is the application name, the same key initApplicationVersion
                    // later puts into the source bundle.
                    final PutObjectRequest putObjectRequest = new PutObjectRequest(
                            bucketName, getApplicationName(),
                            myAppToUpload
                    );
                    final long fileLength = myAppToUpload.length();
                    // File.length returns 0 both for an empty file and for a missing or unreadable
                    // one, so zero is treated as a failure and no upload is started.
                    if (fileLength == 0) {
                        uploadException[0] = new AgentDeploymentException(
                                "Can't obtain file size: " + myAppToUpload.getPath()
                        );
                        return;
                    }
                    logger.debug("Uploaded artifact size: " + fileLength);
                    // A running total is kept because each ProgressEvent carries only the bytes
                    // moved since the previous event. Example: events of 4096 and 1024 bytes for a
                    // 10240-byte file show 5120 of 10240.
                    final long[] bytesTransferred = new long[]{0};
                    final ProgressListener progressListener = new ProgressListener() {
                        public void progressChanged(ProgressEvent event) {
                            // Cancellation is checked on each progress event. The false argument
                            // to shutdownNow leaves the factory-cached S3 client open.
                            if (uploadIndicator.isCancelled()) {
                                logger.debug("Upload is cancelled");
                                transferManager.shutdownNow(false);
                                return;
                            }
                            bytesTransferred[0] += event.getBytesTransferred();
                            uploadIndicator.updateText(bytesTransferred[0], fileLength);
                        }
                    };
                    logger.debug("Starting artifact upload to S3");
                    putObjectRequest.setGeneralProgressListener(progressListener);
                    final Upload upload = transferManager.upload(putObjectRequest);
                    logger.debug("Waiting for upload completion");
                    upload.waitForCompletion();
                    // Any state other than Completed counts as a failure; waitForException
                    // supplies the cause when there is one, otherwise a generic message is used.
                    if (upload.getState().equals(Transfer.TransferState.Completed)) {
                        logger.debug("Upload is completed");
                    } else {
                        logger.debug("Upload is failed");
                        final RuntimeException e = upload.waitForException();
                        uploadException[0] = new AgentDeploymentException(e == null ? "Upload is failed" : e.toString());
                    }
                } catch (AbortedException e) {
                    uploadException[0] = new AgentDeploymentException("Upload is cancelled");
                } catch (InterruptedException e) {
                    uploadException[0] = new AgentDeploymentException(e);
                } catch (Exception e) {
                    uploadException[0] = e;
                }
            }
        };
        final EBUploader uploader = getUploader();
        uploader.setUploadRunnable(uploadRunnable);
        uploader.upload();
        // Releases the transfer threads after the uploader returns, whether or not a failure was
        // recorded.
        transferManager.shutdownNow(false);
        final Exception e = uploadException[0];
        // Deployment and service exceptions keep their type, and any other recorded exception
        // becomes an AgentDeploymentException carrying its text. The deployment sequence starts
        // only when nothing was recorded.
        if (e != null) {
            if (e instanceof AgentDeploymentException) {
                throw (AgentDeploymentException)e;
            }
            if (e instanceof AmazonServiceException) {
                throw (AmazonServiceException)e;
            }
            throw new AgentDeploymentException(e.toString());
        }
        logger.debug("Starting deployment sequence");
        initApplicationAndEnvironment();
    }

    @Override
    protected void initApplicationVersion() {
        String applicationName = getApplicationName();
        getLogger().debug("Creating new application version...");
        final CreateApplicationVersionRequest request = new CreateApplicationVersionRequest
                    (applicationName, getVersionLabel());
        // Calling getOrCreateS3Bucket again resolves to the bucket used during the upload, since
        // that bucket now exists with the matching prefix and location. The key is the application
        // name, which is also the upload key.
        request.setSourceBundle(new S3Location(getOrCreateS3Bucket(), applicationName));
        final CreateApplicationVersionResult createApplicationVersionResult =
                getElasticBeanstalkClient().createApplicationVersion(request);
        // The label the service returns replaces the requested one, so later steps use the label
        // actually stored.
        setVersionLabel(createApplicationVersionResult.getApplicationVersion().getVersionLabel());
    }

    /**
     * Reuses the first listed bucket whose name has the prefix and contains the region location.
     * Otherwise it generates names until one is free and creates that bucket. Example: with
     * location L a new name has the form idea-upload-L- followed by a random UUID.
     */
    private String getOrCreateS3Bucket() {
        final CloudAgentLogger logger = getLogger();
        final EBAmazonClientFactory amazonClientFactory = getEBAmazonClientFactory();
        final AmazonS3 client = amazonClientFactory.getS3Client();
        final String currentClientLocation = amazonClientFactory.getRegion().getLocation();
        // The listing covers every bucket of the account, so the location check is what ties reuse
        // to this factory's region.
        for (Bucket bucket: client.listBuckets()) {
            final String existingBucketName = bucket.getName();
            if (existingBucketName.startsWith(S3_BUCKET_PREFIX) && existingBucketName.contains(currentClientLocation)) {
                logger.debug("Using existing S3 Bucket: " + existingBucketName);
                return existingBucketName;
            }
        }
        String bucketName;
        // The loop covers a generated name already taken in S3's shared bucket namespace; with a
        // random UUID it normally runs once.
        do {
            bucketName = S3_BUCKET_PREFIX + "-" + currentClientLocation + "-" + UUID.randomUUID();
        }
        while (client.doesBucketExist(bucketName));
        client.createBucket(bucketName);
        logger.debug("S3 Bucket is created: " + bucketName);
        return bucketName;
    }
}
