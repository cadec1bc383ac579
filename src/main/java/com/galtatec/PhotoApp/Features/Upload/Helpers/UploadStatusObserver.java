/*
 * Exposes an upload id and accepts status and progress updates for it.
 */
package com.galtatec.PhotoApp.Features.Upload.Helpers;

public interface UploadStatusObserver {
    public long getUploadId();
    void updateStatus(long uploadId, int uploadStatus, double transferableProgress);
}
