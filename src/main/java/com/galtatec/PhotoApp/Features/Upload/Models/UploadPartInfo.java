/*
 * Per-part state for one upload: its type, the server's init response, rotation, media type,
 * attempt count and byte size, which PotentialUpload.prepare fills in.
 */
package com.galtatec.PhotoApp.Features.Upload.Models;

import com.galtatec.Library.File.Media.MediaType;
import com.galtatec.PhotoApp.Features.Upload.Models.GSON.UploadInitJSON;

public class UploadPartInfo
{
    public UploadType uploadType;
    public UploadInitJSON uploadInitJSON;

    public int rotation = 0;
    public MediaType mediaType;
    public int uploadAttempts = 0;
    public long fileSize = 0l;


    public UploadPartInfo(UploadType uploadType)
    {
        this.uploadType = uploadType;
    }

    public String getNonce()
    {
        // Null until an init response with a result is stored.
        return uploadInitJSON != null && uploadInitJSON.result != null ? uploadInitJSON.result.nonce : null;
    }
}
