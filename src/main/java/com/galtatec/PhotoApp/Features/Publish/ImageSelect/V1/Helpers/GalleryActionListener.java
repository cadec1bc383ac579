/*
 * Callback that receives a gallery action together with an untyped payload object.
 */
package com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Helpers;

public interface GalleryActionListener {

    void onGalleryAction(GalleryAction action, Object data);
}
