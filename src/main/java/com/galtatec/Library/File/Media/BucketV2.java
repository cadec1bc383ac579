package com.galtatec.Library.File.Media;

/**
 * A media store bucket (a folder) with the name shown for it and the file that stands for it.
 */
public class BucketV2 {

    public final String BUCKET_ID;
    /**
     * Keeps the media store's name even after setDisplayName changes displayName.
     */
    public final String BUCKET_DISPLAY_NAME;
    private String displayName;
    /**
     * Null until setDisplayFile; BUCKET_DATE_DESCENDING sorts such buckets last.
     */
    private MediaFileV2 displayFile;

    public BucketV2(String id, String displayName) {
        BUCKET_ID = id;
        BUCKET_DISPLAY_NAME = displayName;
        this.displayName = displayName;
    }

    public MediaFileV2 getDisplayFile() {
        return displayFile;
    }

    public void setDisplayFile(MediaFileV2 displayFile) {
        this.displayFile = displayFile;
    }

    /**
     * The media store's name unless setDisplayName told it apart from a namesake.
     */
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
