/*
 * A feed item that also gives a unique id and a creation time for the feed.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main;

public interface DisplayableMedia extends FeedItem {
    long getUniqueIdFeed();
    long getCreatedAtMSFeed();
}
