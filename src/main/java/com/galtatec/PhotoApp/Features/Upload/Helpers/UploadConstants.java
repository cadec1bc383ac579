package com.galtatec.PhotoApp.Features.Upload.Helpers;

public class UploadConstants
{
    public static String translateStatusSimple() {
        return "Uploading...";
    }

    /**
     * Every status currently maps to the same generic text.
     */
    public static String translateStatus(int uploadStatus) {
        //TODO translate upload status into user readable string

        return translateStatusSimple();
    }
}
