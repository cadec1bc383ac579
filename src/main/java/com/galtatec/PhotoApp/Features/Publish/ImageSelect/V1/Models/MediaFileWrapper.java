/*
 * Pairs a media file with a selection flag held in an AtomicBoolean, so any thread can read or set
 * the flag through the shared wrapper.
 */
package com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Models;

import com.galtatec.Library.File.Media.MediaFileV2;

import java.util.concurrent.atomic.AtomicBoolean;

public class MediaFileWrapper {

    public final MediaFileV2 mediaFile;
    public final AtomicBoolean isSelected = new AtomicBoolean(false);

    public MediaFileWrapper(MediaFileV2 mediaFile, boolean selected) {
        this.mediaFile = mediaFile;
        isSelected.set(selected);
    }

}
