/*
 * Callbacks that UploadHelper uses to report, for one upload and UploadType, a transfer's percent,
 * its completion, a failure with its attempt number, or a cancel.
 */
package com.galtatec.PhotoApp.Features.Upload.Helpers;

import com.galtatec.PhotoApp.Features.Upload.Models.PotentialUpload;
import com.galtatec.PhotoApp.Features.Upload.Models.UploadType;

public interface S3UploadListener {
    public void onProgress(PotentialUpload toUpload, UploadType type, double percent);
    public void onFinished(PotentialUpload toUpload, UploadType type);
    public void onFailed(PotentialUpload toUpload, UploadType type, int attempt);
    public void onCanceled(PotentialUpload toUpload, UploadType type);
}
