/*
 * A three-column vertical grid layout manager. While idle, it lays out an extra 1.5 times the base
 * dimension height beyond the visible area. While scrolling, it lays out nothing extra. When the
 * state has a target scroll position, it uses the default amount.
 */
package com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;

public class GalleryGridLayoutManager extends GridLayoutManager {
    private final int EXTRA_LAYOUT_SPACE;
    private boolean isScrolling = false;

    public GalleryGridLayoutManager(Context context) {
        super(context, 3, GridLayoutManager.VERTICAL, false);
        EXTRA_LAYOUT_SPACE = (int) (1.5f * PhotoDimensions.getBaseDimensions(context).height);
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return state.hasTargetScrollPosition() ? super.getExtraLayoutSpace(state) : isScrolling ? 0 : EXTRA_LAYOUT_SPACE;
    }

    /**
     * getExtraLayoutSpace reads this flag on the next layout pass.
     */
    public void setScrolling(boolean isScrolling) {
        this.isScrolling = isScrolling;
    }
}
