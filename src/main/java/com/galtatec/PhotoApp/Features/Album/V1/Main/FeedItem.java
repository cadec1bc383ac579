package com.galtatec.PhotoApp.Features.Album.V1.Main;

// Marker interface for things that can be in the feed
public interface FeedItem {
}
