/*
 * Holds the mutable filter and sort settings for a gallery view: all media or one bucket, which
 * media kinds to show, directory filtering, sort order and whether corrupted files appear. Whether
 * videos and GIFs are enabled is fixed at construction, and each caps its matching show flag. By
 * default everything except corrupted files is shown, newest first.
 */
package com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Models;

import com.galtatec.Library.File.Media.BucketV2;
import com.galtatec.Library.File.Media.MediaCollection;

public class GalleryViewProperties {

    /**
     * When false, showVideos starts false and setShowVideos ignores every later call.
     */
    private final boolean videosEnabled;
    private final boolean gifsEnabled;
    /**
     * showAllMedia and currentBucket are separate fields; setting one does not clear or change the
     * other.
     */
    private boolean showAllMedia = true;
    private BucketV2 currentBucket = null;
    private boolean showImages = true;
    private boolean showVideos = true;
    /**
     * Only the constructor assigns this, from gifsEnabled, because there is no setter for it.
     */
    private boolean showGifs = true;
    private boolean filterDirectories = true;
    private MediaCollection.SortOrder sortOrder = MediaCollection.SortOrder.DATE_DESCENDING;
    private boolean showCorrupted = false;

    public GalleryViewProperties(boolean videosEnabled, boolean gifsEnabled) {
        this.videosEnabled = videosEnabled;
        showVideos = videosEnabled;
        this.gifsEnabled = gifsEnabled;
        showGifs = gifsEnabled;
    }

    public boolean isShowAllMedia() {
        return showAllMedia;
    }

    public void setShowAllMedia(boolean showAllMedia) {
        this.showAllMedia = showAllMedia;
    }

    public BucketV2 getCurrentBucket() {
        return currentBucket;
    }

    public void setCurrentBucket(BucketV2 currentBucket) {
        this.currentBucket = currentBucket;
    }

    public boolean isShowImages() {
        return showImages;
    }

    public void setShowImages(boolean showImages) {
        this.showImages = showImages;
    }

    public boolean isShowVideos() {
        return showVideos;
    }

    public void setShowVideos(boolean showVideos) {
        // The request is dropped when videos are disabled. For example, setShowVideos(true) on an
        // instance built with videosEnabled false leaves showVideos false.
        if (videosEnabled) {
            this.showVideos = showVideos;
        }
    }

    public boolean isShowGifs() {
        return showGifs;
    }

    public boolean isFilterDirectories() {
        return filterDirectories;
    }

    public void setFilterDirectories(boolean filterDirectories) {
        this.filterDirectories = filterDirectories;
    }

    public MediaCollection.SortOrder getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(MediaCollection.SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isVideosEnabled() {
        return videosEnabled;
    }

    public boolean isShowCorrupted() {
        return showCorrupted;
    }

    public void setShowCorrupted(boolean showCorrupted) {
        this.showCorrupted = showCorrupted;
    }

    @Override
    public String toString() {
        return "GalleryViewProperties [videosEnabled=" + videosEnabled + ", showAllMedia=" + showAllMedia
                + ", currentBucket=" + currentBucket + ", showImages=" + showImages + ", showVideos=" + showVideos
                + ", filterDirectories=" + filterDirectories + ", sortOrder=" + sortOrder + "]";
    }
}
