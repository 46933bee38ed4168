/*
 * Supplies an Elastic Beanstalk deployment that works through Git. findApplication checks the
 * configuration state and wraps the current application and environment names in an inner
 * application object, while deploying only initialises the application and environment. The inner
 * object builds the web URL from the environment name and region. It also builds a commit-specific
 * Git URL whose password is an AWS Signature Version 4 style HMAC-SHA256 signature made from the
 * account credentials. The version label used by deployment is the application's newest existing
 * version, so the application must already have one when initApplicationVersion runs.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.amazonaws.auth.AWSCredentials;
import com.intellij.remoteServer.agent.util.CloudAgentLogger;
import com.intellij.remoteServer.agent.util.CloudAgentLoggingHandler;
import com.intellij.remoteServer.agent.util.CloudGitApplication;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class EBCloudGitAgentDeploymentImpl extends EBAgentDeploymentBase {

    public EBCloudGitAgentDeploymentImpl(EBCloudAgentImpl cloudAgent, EBAmazonClientFactory factory,
                                    EBCloudAgentDeploymentConfig cloudAgentDeploymentConfiguration,
                                    CloudAgentLoggingHandler cloudAgentLoggingHandler,
                                    CloudAgentLogger cloudAgentLogger) {
        super(cloudAgent, factory, cloudAgentDeploymentConfiguration, cloudAgentLoggingHandler, cloudAgentLogger);
    }

    @Override
    public EBCloudGitApplication findApplication() {
        // If the configuration state check fails, its message goes to the server log and null is
        // returned instead of an application; the names are read only after the check succeeds.
        try {
            getEBConfigurationState(true);
            return new EBCloudGitApplicationImpl();
        }
        catch (AgentDeploymentException e) {
            getServerLogsHandler().println(e.getMessage());
            return null;
        }
    }

    @Override
    public CloudGitApplication findApplication4Repository(String[] repositoryUrls) {
        return null;
    }

    @Override
    protected void doDeploy() throws AgentDeploymentException {
        initApplicationAndEnvironment();
    }

    @Override
    protected void initApplicationVersion() throws AgentDeploymentException {
        // Reuses the newest version the application already has instead of creating one; an
        // application with no versions fails the deployment.
        final String latestApplicationVersion = getLatestApplicationVersion();
        if (latestApplicationVersion == null) {
            throw new AgentDeploymentException("Cannot get any application versions from application " + getApplicationName());
        }
        setVersionLabel(latestApplicationVersion);
    }

    /**
     * Captures the application and environment names when created, so later changes to the
     * deployment's names do not affect an existing instance.
     */
    private class EBCloudGitApplicationImpl implements EBCloudGitApplication {

        private static final String UTF_CHARSET_NAME = "UTF-8";
        private static final String AWS_SCHEME = "AWS4";
        private static final String AWS_ALGORITHM = "HMAC-SHA256";

        /**
         * Both formatters are pinned to UTC so the signed timestamp and scope date do not depend
         * on the JVM's default time zone; the timestamp has no trailing Z, which is added when the
         * URL is built.
         */
        private final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        {
            DATE_TIME_FORMAT.setTimeZone(new SimpleTimeZone(0, "UTC"));
        }

        private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
        {
            DATE_FORMAT.setTimeZone(new SimpleTimeZone(0, "UTC"));
        }

        private final String myApplicationName;
        private final String myEnvironmentName;

        public EBCloudGitApplicationImpl() {
            myApplicationName = getApplicationName();
            myEnvironmentName = getEnvironmentName();
        }

        @Override
        public String getGitUrl() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getName() {
            return myApplicationName;
        }

        @Override
        public String getWebUrl() {
            return "http://" + myEnvironmentName + "." + getEBAmazonClientFactory().getRegion().getLocation() + ".elasticbeanstalk.com";
        }

        @Override
        public String getGitUrl(final String commitId) {
            final EBAmazonClientFactory awsClientFactory = getEBAmazonClientFactory();
            final EBRegion awsRegion = awsClientFactory.getRegion();
            final AWSCredentials awsCredentials = awsClientFactory.getAwsCredentials();

            // One clock read for both, so the scope date and the signed time agree.
            final Date now = new Date();
            final String dateTime = DATE_TIME_FORMAT.format(now);

            try {
                // The scope is date, region, service and terminator, in that order; the same array
                // is joined with slashes for the string to sign and folded, in order, into the
                // signing key below, so reordering it changes every signature.
                final String[] scope = {
                        DATE_FORMAT.format(now),
                        awsRegion.getLocation(),
                        "devtools",
                        "aws4_request"
                };

                final String host = "git." + awsRegion.toElasticBeanstalkUrl();
                // Application name and commit id are hex-encoded from their UTF-8 bytes so any
                // characters fit in the path, e.g. an application named app becomes 617070.
                final String uri = "/v1/repos/" + toHex(myApplicationName) + "/commitid/" + toHex(commitId);
                // Hashes a canonical request for method GIT with the path, an empty query, a
                // single host header and host as the signed header list.
                final String hashedRequest = getHashDigest("GIT\n" + uri + "\n\nhost:" + host + "\n\nhost\n");
                final String stringToSign = String.format("%s-%s\n%s\n%s\n%s", AWS_SCHEME, AWS_ALGORITHM, dateTime,
                        String.format("%s/%s/%s/%s", scope), hashedRequest);

                // Starts from AWS4 plus the secret key and replaces the key with an HMAC of each
                // scope part in turn: date, region, devtools, aws4_request.
                byte[] signature = (AWS_SCHEME + awsCredentials.getAWSSecretKey()).getBytes(UTF_CHARSET_NAME);
                for (String data : scope) {
                    signature = getHMAC(signature, data);
                }

                final String password = new String(Hex.encodeHex(getHMAC(signature, stringToSign)));

                // The user is the access key id and the password is the yyyyMMdd'T'HHmmss
                // timestamp, a literal Z, then the 64-digit hex signature.
                return "https://" + awsCredentials.getAWSAccessKeyId() + ":" + dateTime + "Z" + password + '@' + host + uri;
            }
            catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            }
            catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            catch (InvalidKeyException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Returns the SHA-256 of the UTF-8 bytes as 64 lowercase hex digits.
         */
        private String getHashDigest(final String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
            final MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(text.getBytes(UTF_CHARSET_NAME));
            return new String(Hex.encodeHex(md.digest()));
        }

        /**
         * Computes HMAC-SHA256 of the UTF-8 bytes of data keyed by kSecret; the 32-byte result
         * becomes the next key in the derivation chain.
         */
        private byte[] getHMAC(final byte[] kSecret, final String data)
                throws InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException {
            SecretKeySpec sk = new SecretKeySpec(kSecret, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(sk);
            return mac.doFinal(data.getBytes(UTF_CHARSET_NAME));
        }

        public String toHex(final String text) throws UnsupportedEncodingException {
            return new String(Hex.encodeHex(text.getBytes(UTF_CHARSET_NAME)));
        }
    }
}
