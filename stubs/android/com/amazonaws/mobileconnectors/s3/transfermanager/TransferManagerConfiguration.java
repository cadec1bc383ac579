// Stand-in for the AWS SDK's TransferManagerConfiguration: the stand-in always sends one PUT.
package com.amazonaws.mobileconnectors.s3.transfermanager;

public class TransferManagerConfiguration {
    public void setMultipartUploadThreshold(long multipartUploadThreshold) {
    }
}
