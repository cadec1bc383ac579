// Stand-in for the AWS SDK's S3 TransferManager (a storage service we cannot reach): each upload
// is an HTTP PUT of the file to {photoapp.server}/s3/{bucket}/{key} (the local server's S3
// stand-in; https://s3.amazonaws.com when unset), run on a background thread.
package com.amazonaws.mobileconnectors.s3.transfermanager;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.s3.model.PutObjectRequest;

public class TransferManager {
    private final TransferManagerConfiguration configuration = new TransferManagerConfiguration();

    public TransferManager(CognitoCachingCredentialsProvider credentialsProvider) {
    }

    public TransferManagerConfiguration getConfiguration() {
        return configuration;
    }

    public Upload upload(PutObjectRequest request) {
        Upload upload = new Upload(request);
        // New thread per upload; the SDK pools threads.
        new Thread(upload).start();
        return upload;
    }
}
