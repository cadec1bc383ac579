// Stand-in for the AWS SDK's AmazonClientException: a transfer that failed on our side.
package com.amazonaws;

public class AmazonClientException extends RuntimeException {
    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
