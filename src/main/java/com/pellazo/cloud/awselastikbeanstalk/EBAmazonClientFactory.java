/*
 * Hands out AWS SDK clients for S3, EC2, Elastic Beanstalk and IAM, all built from the credentials
 * and region given at construction. Each service has its own ClientPool subclass whose
 * getClientInstance only builds a bare client. The public getters pass an endpoint to that pool's
 * get, which configures and reuses the client: the endpoint comes from the region, or is a fixed
 * string for IAM. shutdownAllClients shuts down and forgets every pooled client, so a later getter
 * call builds a new client rather than returning a shut-down one.
 */
package com.pellazo.cloud.awselastikbeanstalk;

import com.amazonaws.AmazonWebServiceClient;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.ec2.AmazonEC2;
import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalk;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalkClient;
import com.amazonaws.services.identitymanagement.AmazonIdentityManagementClient;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;

import java.util.HashMap;
import java.util.Map;

/**
 * AWS client factory - factory class for creating SDK clients.
 * Delegates requests for SDK clients to ClientPools according to types of requested clients.
 * Clients are created on first request and cached per endpoint; the endpoint is chosen according
 * to the region that has been set on this factory instance.
 */
public class EBAmazonClientFactory {

    /**
     * IAM is addressed through this single endpoint whatever the region, so the IAM pool holds at
     * most one client.
     */
    private static final String IAM_ENDPOINT = "iam.amazonaws.com";

    /**
     * Each pool is an anonymous subclass whose getClientInstance only constructs the client;
     * setting the endpoint and caching are left to ClientPool.get.
     */
    private final ClientPool<AmazonS3Client> S3ClientPool = new ClientPool<AmazonS3Client>() {
        protected AmazonS3Client getClientInstance() {
            return new AmazonS3Client(getAwsCredentials(), createClientConfiguration());
        }
    };

    private final ClientPool<AmazonEC2Client> EC2ClientPool = new ClientPool<AmazonEC2Client>() {
        protected AmazonEC2Client getClientInstance() {
            return new AmazonEC2Client(getAwsCredentials(), createClientConfiguration());
        }
    };

    private final ClientPool<AWSElasticBeanstalkClient> ElasticBeanstalkClientPool =
            new ClientPool<AWSElasticBeanstalkClient>() {
                protected AWSElasticBeanstalkClient getClientInstance() {
                    return new AWSElasticBeanstalkClient(getAwsCredentials(), createClientConfiguration());
                }
            };

    private final ClientPool<AmazonIdentityManagementClient> IAMClientPool =
            new ClientPool<AmazonIdentityManagementClient>() {
                 @Override
                 protected AmazonIdentityManagementClient getClientInstance() {
                     return new AmazonIdentityManagementClient(getAwsCredentials(), createClientConfiguration());
                 }
            };

    /**
     * Both fields are set only in the constructor, so the region fixes which endpoints the
     * region-based getters ask their pools for.
     */
    private AWSCredentials myAwsCredentials;
    private EBRegion myRegion;

    public EBAmazonClientFactory(AWSCredentials credentials, EBRegion region) {
        myAwsCredentials = credentials;
        myRegion = region;
    }

    public AWSCredentials getAwsCredentials() {
        return myAwsCredentials;
    }

    public EBRegion getRegion() {
        return myRegion;
    }

    /**
     * The endpoint is derived from the region on every call, but with the region fixed the same
     * cached S3 client comes back each time until shutdownAllClients.
     */
    public AmazonS3 getS3Client() {
        return S3ClientPool.get(myRegion.toS3Url());
    }

    public AmazonEC2 getEC2Client() {
        return EC2ClientPool.get(myRegion.toEC2Url());
    }

    public AWSElasticBeanstalk getElasticBeanstalkClient() {
        return ElasticBeanstalkClientPool.get(myRegion.toElasticBeanstalkUrl());
    }

    public AmazonIdentityManagementClient getIAMClient() {
        return IAMClientPool.get(IAM_ENDPOINT);
    }

    /**
     * Shuts down each pool's clients and empties the caches; the factory stays usable because the
     * next getter call creates a fresh client.
     */
    public void shutdownAllClients() {
        S3ClientPool.invalidateClients();
        EC2ClientPool.invalidateClients();
        ElasticBeanstalkClientPool.invalidateClients();
        IAMClientPool.invalidateClients();
    }

    private abstract class ClientPool<T extends AmazonWebServiceClient> {
        private Map<String, T> myCachedClientsByEndpoint = new HashMap<String, T>();

        /**
         * Lookup is by exact endpoint string. On a miss the new client gets its endpoint set
         * before it is cached, so callers never receive one left on the SDK default. Example: two
         * getS3Client calls with the same region produce the same key and return one shared
         * instance.
         */
        public T get(String endpoint) {
            T result = myCachedClientsByEndpoint.get(endpoint);
            if (result == null) {
                result = getClientInstance();
                result.setEndpoint(endpoint);
                myCachedClientsByEndpoint.put(endpoint, result);
            }
            return result;
        }

        /**
         * Shutting down before clearing means no cached client is dropped while still open; the
         * map is empty afterwards.
         */
        public void invalidateClients() {
            for (T client : myCachedClientsByEndpoint.values()) {
                client.shutdown();
            }
            myCachedClientsByEndpoint.clear();
        }

        /**
         * Every pooled client gets its own new configuration carrying this user agent string, so
         * requests from all four services are marked alike.
         */
        protected ClientConfiguration createClientConfiguration() {
            final ClientConfiguration config = new ClientConfiguration();
            config.setUserAgent("IDEA-Elastic-Beanstalk-Integration");
            return config;
        }

        protected abstract T getClientInstance();
    }

}
