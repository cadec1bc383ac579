/*
 * Computes a fixed set of layout sizes once per instance, by passing design values through the
 * size method inherited from ScreenDimensions.
 */
package com.galtatec.PhotoApp.Common.Util;

import android.content.Context;

import com.galtatec.Library.Utils.ScreenDimensions;

public class PhotoDimensions extends ScreenDimensions {

    public final int headerTextSize;
    public final int sidebarWidth;
    public final int hamburgerDim;
    public final int headerHeight;
    public final int navBarHeight;
    public final int feedPartHeight;

    protected PhotoDimensions(Context context) {
        super(context);

        this.headerTextSize = this.size(22F);
        this.sidebarWidth = this.size(308F);
        this.hamburgerDim = this.size(24F);
        this.headerHeight = this.size(46F);
        this.navBarHeight = this.size(48F);
        this.feedPartHeight = this.size(36F);

    }

    /**
     * Creates a new instance on every call rather than reusing one, so each call recomputes all
     * sizes.
     */
    public static PhotoDimensions getInstance (Context context){
        return new PhotoDimensions(context);
    }
}
