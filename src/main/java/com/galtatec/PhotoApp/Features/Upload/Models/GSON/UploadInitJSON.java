/*
 * Pairs an S3 upload bucket and key with a nested InitResultJSON result.
 */
package com.galtatec.PhotoApp.Features.Upload.Models.GSON;

public class UploadInitJSON {
    public String S3_upload_bucket;
    public String S3_upload_key;
    public InitResultJSON result;
}
