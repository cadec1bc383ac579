/*
 * Callbacks through which the tutorial pager parts report page changes, item positions and swipe
 * offsets to the dialog.
 */
package com.galtatec.PhotoApp.Features.Launch.V1.Tutorial;

public interface TutorialDialogInterface {
    public void onTutorialPageChange(final int page);
    public void onLayoutPositionObtained(final int leftMargin, final int topMargin);
    public void onPageTransforming(final int viewPosition, final float viewOffset, final int viewOffsetPixels);
}
