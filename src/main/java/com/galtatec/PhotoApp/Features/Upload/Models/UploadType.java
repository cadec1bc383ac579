/*
 * Three upload parts, each with a media type code and a format string; LQ and HQ share type "1"
 * and differ only in format.
 */
package com.galtatec.PhotoApp.Features.Upload.Models;

public enum UploadType
{
    LQ("1", "mobile"),
    HQ("1", "master"),
    VIDEO("2", "video");

    private final String mediaType;
    private final String mediaFormat;

    UploadType(String mediaType, String mediaFormat)
    {
        this.mediaType = mediaType;
        this.mediaFormat = mediaFormat;
    }

    public String getMediaFormat() {
        return mediaFormat;
    }

    public String getMediaType() {
        return mediaType;
    }
}
