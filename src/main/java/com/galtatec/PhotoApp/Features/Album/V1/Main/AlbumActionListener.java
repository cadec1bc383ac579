/*
 * Callback receiving an AlbumAction plus an optional action-specific payload.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main;

public interface AlbumActionListener {
    void onAction(AlbumAction action, Object data);
}
