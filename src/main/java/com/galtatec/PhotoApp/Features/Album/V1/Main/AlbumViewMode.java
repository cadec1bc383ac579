/*
 * Five album list modes: feed or profile, each in full or as thumbnails, plus notifications.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main;

public enum AlbumViewMode {
    FEED_FULL,
    FEED_THUMBS,
    PROFILE_FULL,
    PROFILE_THUMBS,
    NOTIFICATIONS
}
