/*
 * A marker feed item with no fields or methods; only its type carries information.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.V2;

import com.galtatec.PhotoApp.Features.Album.V1.Main.FeedItem;

public class EmptyUser implements FeedItem {
}
