/*
 * Callback carrying an upload's new status code and its progress value.
 */
package com.galtatec.PhotoApp.Features.Upload.Helpers;

import com.galtatec.PhotoApp.Features.Upload.Models.PotentialUpload;

public interface UploadStatusListener {
    public void onUpdateStatus(PotentialUpload upload, int newStatus, double progress);
}
