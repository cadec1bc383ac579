/*
 * Describes one rendition of a media item: a format name, its URL and its pixel size, copied both
 * ways between the Gson wire form and the model. Media matches these names, such as mobile, phone,
 * fullweb or VIDEO, to choose its default and video renditions.
 */
package com.galtatec.PhotoApp.Common.Models.Media.V1;

public class MediaFormat {

    //region JSON
    public static class MediaFormatJSON {

        public String format;
        public String url;
        public int width;
        public int height;

        public MediaFormatJSON() {

        }

        public MediaFormatJSON(MediaFormat mediaFormat) {

            if (null != mediaFormat) {
                this.format = mediaFormat.format;
                this.url = mediaFormat.url;
                this.width = mediaFormat.width;
                this.height = mediaFormat.height;
            }
        }

        public MediaFormat toModel() {
            return new MediaFormat(this);
        }
    }
    //endregion

    protected String format;
    protected String url;
    protected int width;
    protected int height;

    /**
     * A null argument leaves format and url null and both sizes zero.
     */
    public MediaFormat(MediaFormatJSON mediaFormat) {

        if (mediaFormat != null) {
            this.format = mediaFormat.format;
            this.url = mediaFormat.url;
            this.width = mediaFormat.width;
            this.height = mediaFormat.height;
        }
    }

    /**
     * Portrait only when strictly taller than wide: 1080 wide by 1920 high is portrait, while a
     * 1000 by 1000 square is not.
     */
    public boolean isPortrait(){
        return this.height > this.width;
    }

    public MediaFormatJSON toJSON() {
        return new MediaFormatJSON(this);
    }

    public String getFormat() {
        return format;
    }

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "MediaFormat{" +
                "format='" + format + '\'' +
                ", url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
