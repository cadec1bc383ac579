/*
 * Maps MIME type strings to a fixed set of supported media kinds, each flagged as image or not.
 * parseType looks up a string and returns null when nothing matches, and isJPeg treats the three
 * JPEG spellings as one kind.
 */
package com.galtatec.Library.File.Media;

import com.galtatec.Library.Debug.Log;

public enum MediaType {
    IMAGE_PNG    ("image/png",    true),
    IMAGE_JPG_1  ("image/pjpeg",  true),
    IMAGE_JPG_2  ("image/jpg",    true),
    IMAGE_JPG_3  ("image/jpeg",   true),
    VIDEO_MP4    ("video/mp4",    false),
    GIF_gif      ("image/gif", true);

    public final String MIME_TYPE;
    public final boolean IS_IMAGE;

    MediaType(String mime, boolean isImage){
        MIME_TYPE = mime;
        IS_IMAGE = isImage;
    }

    /**
     * The match ignores case, so "IMAGE/PNG" gives IMAGE_PNG. A null argument never matches
     * because equalsIgnoreCase returns false for null, so it also yields null.
     */
    public static MediaType parseType(String s){
        try {
            for (int i = 0; i < MediaType.values().length; i++) {
                if (values()[i].MIME_TYPE.equalsIgnoreCase(s))
                    return values()[i];
            }
        } catch (Exception e){
            Log.printStackTrace(e);
        }
        return null;
    }

    public static boolean isJPeg(MediaType type){
        return (type == IMAGE_JPG_1 || type == IMAGE_JPG_2 || type == IMAGE_JPG_3);
    }
}
