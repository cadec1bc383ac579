// Stand-in for the AWS SDK's TransferProgress: how much of the file has been sent.
package com.amazonaws.mobileconnectors.s3.transfermanager;

public class TransferProgress {
    volatile long bytesTransferred;
    volatile long totalBytesToTransfer;

    public double getPercentTransferred() {
        return totalBytesToTransfer == 0 ? 0 : 100.0 * bytesTransferred / totalBytesToTransfer;
    }
}
