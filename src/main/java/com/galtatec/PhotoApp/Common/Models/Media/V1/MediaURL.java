/*
 * Holds a media id and a URL read from MediaURLJSON, whose public fields the model copies once.
 * Given null, the model leaves both fields null.
 */
package com.galtatec.PhotoApp.Common.Models.Media.V1;

public class MediaURL {

    //region JSON
    public static class MediaURLJSON {
        public String id;
        public String url;
    }
    //endregion

    private String id;
    private String url;

    public MediaURL(MediaURLJSON mediaURL) {
        if (mediaURL != null) {
            this.id = mediaURL.id;
            this.url = mediaURL.url;
        }
    }

    public String getID() {
        return this.id;
    }

    public String getUrl() {
        return this.url;
    }
}
