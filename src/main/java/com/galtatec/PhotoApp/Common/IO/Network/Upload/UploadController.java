/*
 * Runs the upload calls, init and then published checks, through makeCall. Any exception is logged
 * and swallowed, the listener is told which call finished, and the call is always returned. Both
 * read the shared UploadInfo.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Upload;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.JSONFactoryV2;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.Upload.Protocol3.UploadInitServerCall;
import com.galtatec.PhotoApp.Features.Upload.Models.UploadInfo;
import com.galtatec.PhotoApp.Features.Upload.Models.UploadPartInfo;

/**
 * Upload calls; the listener is notified and the call returned whether or not it succeeded.
 */
public class UploadController {
    public enum Call {
        INIT,
        PUBLISHED
    }

    public static interface UploadListener {
        void onServerCall(Call which, ServerCall serverCall);
    }

    public static UploadInitServerCall init(UploadInfo uploadInfo, UploadPartInfo uploadPartInfo, UploadListener listener) {
        UploadInitServerCall call = new UploadInitServerCall(uploadInfo, uploadPartInfo);

        // The listener runs in finally, so it fires even when makeCall throws.
        try {
            JSONFactoryV2.makeCall(call);
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        } finally {
            if (listener != null)
                listener.onServerCall(Call.INIT, call);
        }
        return call;
    }

    public static PublishedServerCall isPublished(UploadInfo uploadInfo, UploadListener listener) {
        // Reads media_id when called, so it needs an earlier init whose reply set it.
        PublishedServerCall call = new PublishedServerCall(uploadInfo.media_id);

        try {
            JSONFactoryV2.makeCall(call);
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        } finally {
            if (listener != null)
                listener.onServerCall(Call.PUBLISHED, call);
        }
        return call;
    }
}
