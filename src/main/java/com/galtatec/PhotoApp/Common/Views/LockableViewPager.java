/*
 * A ViewPager with one flag that gates touch handling and the one-argument setCurrentItem.
 */
package com.galtatec.PhotoApp.Common.Views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging can be locked: while locked it ignores swipes and setCurrentItem.
 */
public class LockableViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While paging is off, && short-circuits, so super never sees the event and the pager
        // neither intercepts nor consumes it.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public void setCurrentItem(int item) {
        if (pagingEnabled)
            super.setCurrentItem(item);
    }
}
