/*
 * Sends one file of a PotentialUpload to S3 and reports the outcome to an S3UploadListener. On
 * first use, upload builds a Cognito credentials provider and a TransferManager, and every later
 * call shares them. It then picks the file and the bucket and key for the requested UploadType,
 * starts the transfer and blocks until it ends. S3ProgressListener turns SDK progress events into
 * progress, finished and canceled callbacks. The catch blocks in upload turn thrown errors into
 * canceled or failed callbacks, and every callback is skipped when the listener is null.
 */
package com.galtatec.PhotoApp.Features.Upload.Helpers;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Features.Upload.Models.PotentialUpload;
import com.galtatec.PhotoApp.Features.Upload.Models.UploadPartInfo;
import com.galtatec.PhotoApp.Features.Upload.Models.UploadType;

import java.io.File;

public class UploadHelper
{
    /**
     * Created on the first upload call and reused by every later one; the TransferManager below is
     * built from it.
     */
    private static CognitoCachingCredentialsProvider CREDENTIALS_PROVIDER;
    private static TransferManager TRANSFER_MANAGER;

    /**
     * Blocks the calling thread until the transfer completes or fails. Nothing here branches on
     * attempt; it only reaches the listener through onFailed.
     */
    public static void upload(Context context, PotentialUpload toUpload, final S3UploadListener listener, UploadType type, int attempt) {
        try
        {
            if(CREDENTIALS_PROVIDER == null) {
                // Initialize the Amazon Cognito credentials provider
                CREDENTIALS_PROVIDER = new CognitoCachingCredentialsProvider(
                    context,
                    "us-east-1:00000000-0000-0000-0000-000000000000", // Identity Pool ID
                    Regions.US_EAST_1 // Region
                );
            }

            if(TRANSFER_MANAGER == null)
            {
                // Initialize the Amazon S3 Transfer Manager
                TRANSFER_MANAGER = new TransferManager(CREDENTIALS_PROVIDER);
                // 50 * 1024 * 1024 = 52,428,800 bytes. Files larger than this go up as a multipart
                // upload; smaller ones go in a single request.
                TRANSFER_MANAGER.getConfiguration().setMultipartUploadThreshold(50 * 1024 * 1024);
            }

            UploadPartInfo uploadPartInfo;
            File toUploadFile;
            // HQ always sends the copied file. VIDEO prefers an existing trimmed video. Every
            // other type uses the LQ part info and the first existing file among filtered, resized
            // and copied.
            switch(type) {
                case HQ:
                    uploadPartInfo = toUpload.uploadInfo.infoHQ;
                    toUploadFile = toUpload.getCopiedFile();
                    break;
                case VIDEO:
                    uploadPartInfo = toUpload.uploadInfo.infoVideo;
                    if(toUpload.getTrimmedVideoFile() != null && toUpload.getTrimmedVideoFile().exists()) {
                        toUploadFile = toUpload.getTrimmedVideoFile();
                    }
                    else {
                        toUploadFile = toUpload.getCopiedFile();
                    }
                    break;
                default:
                    uploadPartInfo = toUpload.uploadInfo.infoLQ;
                    if(toUpload.getFilteredFile() != null && toUpload.getFilteredFile().exists()) {
                        toUploadFile = toUpload.getFilteredFile();
                    }
                    else if(toUpload.getResizedImageFile() != null && toUpload.getResizedImageFile().exists()) {
                        toUploadFile = toUpload.getResizedImageFile();
                    }
                    else {
                        toUploadFile = toUpload.getCopiedFile();
                    }
                    break;
            }

            // Bucket and key come from the part's uploadInitJSON, so it must be filled in before
            // upload is called. A null part info ends in the generic catch and is reported as a
            // failure.
            String bucket = uploadPartInfo.uploadInitJSON.S3_upload_bucket;
            String key = uploadPartInfo.uploadInitJSON.S3_upload_key;

            Log.v("Photo.Debug.Upload", "UploadHelper bucket: "+bucket);
            Log.v("Photo.Debug.Upload", "UploadHelper key: "+key);

            if(toUploadFile != null) {
                Log.v("Photo.Debug.Upload", "UploadHelper toUpload name: "+toUploadFile.getName());
                Log.v("Photo.Debug.Upload", "UploadHelper toUpload exists: "+toUploadFile.exists());
                Log.v("Photo.Debug.Upload", "UploadHelper toUpload length: "+toUploadFile.length());
            }
            else {
                Log.v("Photo.Debug.Upload", "UploadHelper toUpload is null");
            }

            PutObjectRequest request = new PutObjectRequest(bucket, key, toUploadFile);
            Upload s3Upload = TRANSFER_MANAGER.upload(request);
            // The listener reads percent from s3Upload, so it gets the transfer handle along with
            // the callback context.
            s3Upload.addProgressListener(new S3ProgressListener(toUpload, listener, type, s3Upload, attempt));
            // A failure surfaces here as an exception as well as a progress event; only the
            // exception is reported, so the listener hears of each failure once.
            s3Upload.waitForUploadResult();
        }
        catch (AmazonServiceException ase) {
            // AmazonServiceException extends AmazonClientException, so it must be caught first or
            // this branch would never run. An error of type Client is reported as a cancel, and
            // any other service error as a failure.
            Log.printStackTrace(ase);

            if(listener != null) {
                switch(ase.getErrorType()) {
                    case Client:
                        listener.onCanceled(toUpload, type);
                        break;
                    default:
                        listener.onFailed(toUpload, type, attempt);
                        break;
                }
            }
        }
        catch (AmazonClientException ace) {
            // Client-side SDK errors and any other exception both become onFailed with the same
            // attempt number.
            Log.printStackTrace(ace);
            if(listener != null) {
                listener.onFailed(toUpload, type, attempt);
            }
        }
        catch(Exception e) {
            Log.printStackTrace(e);
            if(listener != null) {
                listener.onFailed(toUpload, type, attempt);
            }
        }
    }

    /**
     * Adapts the SDK progress events of one transfer into S3UploadListener calls. It holds the
     * upload, its type, the transfer handle and the attempt number it was built with.
     */
    static class S3ProgressListener implements ProgressListener {
        final PotentialUpload upload;
        final S3UploadListener listener;
        final UploadType type;
        final Upload s3Upload;
        final int attempts;

        public S3ProgressListener(PotentialUpload upload, S3UploadListener listener, UploadType type, Upload s3Upload, int attempts) {
            this.upload = upload;
            this.listener = listener;
            this.type = type;
            this.s3Upload = s3Upload;
            this.attempts = attempts;
        }

        @Override
        public void progressChanged(ProgressEvent progressEvent) {
            if(listener != null) {
                // Codes used: 0 bytes transferred, 4 completed, 8 failed (logged only), 16 canceled;
                // all others are ignored.
                switch(progressEvent.getEventCode())
                {
                    default:
                        break;

                    // canceled
                    case 16:
                        listener.onCanceled(upload, type);
                        break;

                    // failed: waitForUploadResult throws the same failure, and upload reports it
                    case 8:
                        Log.v("Photo.Debug.Upload", "UploadHelper progressChanged failed");
                        break;

                    // completed
                    case 4:
                        listener.onFinished(upload, type);
                        break;

                    // bytes transferred
                    case 0:
                        // Percent comes from the transfer's running total rather than the event,
                        // so it is cumulative on a 0 to 100 scale.
                        listener.onProgress(upload, type, s3Upload.getProgress().getPercentTransferred());
                        break;
                }
            }
        }
    }
}
