/*
 * Posts one part's details of an upload, taking the session and album fields from the shared
 * UploadInfo and the media fields from UploadPartInfo. After a successful call, generate stores
 * the parsed reply on the part. When the reply carries a non-blank media id, it also writes that
 * id back into UploadInfo. Parameters are fixed when the call is built, so the next part's call
 * must be built after this generate has run, or it sends the old media id.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Upload.Protocol3;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.galtatec.PhotoApp.Features.Upload.Models.GSON.UploadInitJSON;
import com.galtatec.PhotoApp.Features.Upload.Models.UploadInfo;
import com.galtatec.PhotoApp.Features.Upload.Models.UploadPartInfo;
import com.google.gson.Gson;

/**
 * Announces one part of an upload and receives where to put it (S3 bucket and key) and the
 * media id; a part after the first sends the media id it got.
 */
public class UploadInitServerCall extends ServerCall {
    /**
     * Shared across the upload's parts; generate writes media_id back into it.
     */
    protected final UploadInfo uploadInfo;
    protected final UploadPartInfo uploadPartInfo;

    public UploadInitServerCall(UploadInfo uploadInfo, UploadPartInfo uploadPartInfo) {
        url = "https://backend.snapshare.example/api/media/upload_init";
        callType = 1;
        wrap = true;
        this.uploadInfo = uploadInfo;
        this.uploadPartInfo = uploadPartInfo;

        // the session's token and user, taken when the upload began
        parameters.add(new StringParameter("oauth_token", uploadInfo.oauth_token));
        parameters.add(new StringParameter("user_id", uploadInfo.user_id));
        parameters.add(new StringParameter("event_id", uploadInfo.event_id));
        // Takes the value at construction, which is whatever an earlier part's generate left.
        parameters.add(new StringParameter("media_id", uploadInfo.media_id));
        parameters.add(new StringParameter("media_type", uploadPartInfo.uploadType.getMediaType()));
        parameters.add(new StringParameter("media_format", uploadPartInfo.uploadType.getMediaFormat()));
        // Sends a null MIME type when the part has no media type.
        parameters.add(new StringParameter("mime_type", uploadPartInfo.mediaType != null ? uploadPartInfo.mediaType.MIME_TYPE : null));
        // Numbers are sent as decimal strings.
        parameters.add(new StringParameter("file_size", String.valueOf(uploadPartInfo.fileSize)));
        parameters.add(new StringParameter("rotation", String.valueOf(uploadPartInfo.rotation)));
        parameters.add(new StringParameter("caption", uploadInfo.caption));
        parameters.add(new StringParameter("video_thumb_seconds", String.valueOf(uploadInfo.video_thumb_seconds)));
    }

    @Override
    public void generate() {
        if (isCallSuccessful()) {
            try {
                uploadPartInfo.uploadInitJSON = new Gson().fromJson(response.rawResponse, UploadInitJSON.class);
                // A missing result or blank media id keeps the id already held.
                if (uploadPartInfo.uploadInitJSON.result != null && StringUtil.isGoodString(uploadPartInfo.uploadInitJSON.result.media_id)) {
                    uploadInfo.media_id = uploadPartInfo.uploadInitJSON.result.media_id;
                }
            } catch (Exception ex) {
                // A reply that does not parse is logged and leaves the media id unchanged.
                Log.printStackTrace(ex);
            }
        }
    }
}
