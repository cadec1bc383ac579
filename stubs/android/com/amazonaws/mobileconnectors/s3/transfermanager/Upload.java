// Stand-in for the AWS SDK's S3 Upload: PUTs the file to {photoapp.server}/s3/{bucket}/{key} and
// reports progress (event 0), completion (4) or failure (8) to its listeners; a listener added after
// the end still hears how it ended, and a failure is also thrown from waitForUploadResult.
package com.amazonaws.mobileconnectors.s3.transfermanager;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class Upload implements Runnable {
    private final PutObjectRequest request;
    private final TransferProgress progress = new TransferProgress();
    private final List<ProgressListener> listeners = new ArrayList<>();
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile AmazonClientException failure;
    private int endCode = -1;

    Upload(PutObjectRequest request) {
        this.request = request;
    }

    public void addProgressListener(ProgressListener listener) {
        int ended;
        synchronized (this) {
            listeners.add(listener);
            ended = endCode;
        }
        if (ended >= 0) listener.progressChanged(new ProgressEvent(ended));
    }

    public TransferProgress getProgress() {
        return progress;
    }

    /**
     * Returns nothing here, unlike the AWS SDK, where waitForUploadResult returns an UploadResult
     * naming the stored object's bucket and key.
     */
    public void waitForUploadResult() throws InterruptedException {
        done.await();
        if (failure != null) throw failure;
    }

    @Override
    public void run() {
        try {
            progress.totalBytesToTransfer = request.getFile().length();
            // Sends one unsigned PUT of the whole file and never uses the credentials provider,
            // unlike the AWS SDK, which signs each request and can split large files into
            // multipart uploads.
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("photoapp.server", "https://s3.amazonaws.com")
                    + "/s3/" + request.getBucketName() + "/" + request.getKey()).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(progress.totalBytesToTransfer);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            InputStream in = new FileInputStream(request.getFile());
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                progress.bytesTransferred += n;
                fire(ProgressEvent.BYTE_TRANSFER_EVENT_CODE, false);
            }
            in.close();
            out.close();
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code >= 300) {
                failure = new AmazonServiceException("PUT answered " + code,
                        code < 500 ? AmazonServiceException.ErrorType.Client : AmazonServiceException.ErrorType.Service);
            }
        } catch (Exception e) {
            failure = new AmazonClientException("Upload failed: " + e, e);
        }
        try {
            fire(failure == null ? ProgressEvent.COMPLETED_EVENT_CODE : ProgressEvent.FAILED_EVENT_CODE, true);
        } finally {
            done.countDown();
        }
    }

    private void fire(int eventCode, boolean end) {
        List<ProgressListener> current;
        synchronized (this) {
            if (end) endCode = eventCode;
            current = new ArrayList<>(listeners);
        }
        for (ProgressListener listener : current) {
            listener.progressChanged(new ProgressEvent(eventCode));
        }
    }
}
