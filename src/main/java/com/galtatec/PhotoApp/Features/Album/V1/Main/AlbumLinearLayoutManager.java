/*
 * Vertical, non-reversed linear layout manager for the album list that lays out items beyond the
 * visible area. The extra space is one and a half base screen heights, for example 1920 for a
 * height of 1280.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main;

import android.content.Context;
import android.support.v7.widget.PhotoLinearLayoutManager;
import android.support.v7.widget.PhotoRecyclerView;

import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;

public class AlbumLinearLayoutManager extends PhotoLinearLayoutManager {

    private final int EXTRA_LAYOUT_SPACE;
    private boolean isScrolling = false;

    public AlbumLinearLayoutManager(Context context) {
        // vertical orientation, not reversed
        super(context, 1, false);
        EXTRA_LAYOUT_SPACE = (int) (PhotoDimensions.getBaseDimensions(context).height * 1.5f);
    }

    @Override
    protected int getExtraLayoutSpace(PhotoRecyclerView.State state) {
        // While a scroll to a target position is pending, the parent's extra space is used
        // instead.
        return state.hasTargetScrollPosition() ? super.getExtraLayoutSpace(state) : EXTRA_LAYOUT_SPACE;
    }

    public void setScrolling(boolean b) {
        isScrolling = b;
    }
}
