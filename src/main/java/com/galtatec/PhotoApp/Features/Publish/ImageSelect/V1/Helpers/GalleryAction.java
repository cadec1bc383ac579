/*
 * Names the gallery events a GalleryActionListener receives, from selection toggles to refreshes.
 */
package com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Helpers;

public enum GalleryAction {
    TOGGLE_SELECTION,
    EXPAND,
    COLLAPSE,
    SHOW_BUCKET,
    SHOW_ALL,
    VIEW_PROPERTIES_UPDATED,
    VIEW_PROPERTIES_UPDATED_QUIET,
    REFRESH
}
