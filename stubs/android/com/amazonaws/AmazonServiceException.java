// Stand-in for the AWS SDK's AmazonServiceException: storage answered with an error status.
package com.amazonaws;

public class AmazonServiceException extends AmazonClientException {
    public enum ErrorType { Client, Service, Unknown }

    private final ErrorType errorType;

    public AmazonServiceException(String message, ErrorType errorType) {
        super(message, null);
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
