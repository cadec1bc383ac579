/*
 * Request data for one upload: fixed user, event and token, an editable media id, caption and
 * video thumbnail second, and one UploadPartInfo each for LQ, HQ and video.
 */
package com.galtatec.PhotoApp.Features.Upload.Models;

public class UploadInfo
{
    public String media_id;
    public String caption;
    public int video_thumb_seconds;
    public final String user_id;
    public final String event_id;
    public final String oauth_token;

    public final UploadPartInfo infoLQ = new UploadPartInfo(UploadType.LQ);
    public final UploadPartInfo infoHQ = new UploadPartInfo(UploadType.HQ);
    public final UploadPartInfo infoVideo = new UploadPartInfo(UploadType.VIDEO);

    public UploadInfo(String user_id, String event_id, String oauth_token)
    {
       this.user_id = user_id;
       this.event_id = event_id;
       this.oauth_token = oauth_token;
    }
}
