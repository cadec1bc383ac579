/*
 * Hosts two children: the header built in the constructor and the first other child, the target.
 * moveTo shifts the target by offsetting it and records the shift in currentOffset. onLayout
 * reapplies that offset, so a relayout does not snap the target back. onInterceptTouchEvent
 * watches while a child has the gesture, and onTouchEvent takes over once beingDragged claims it.
 * setRefreshing both ends a successful pull and lets callers close the header.
 */
package com.galtatec.PhotoApp.Common.Views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.galtatec.PhotoApp.Common.Helpers.RefreshAnimationHelper;
import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;

/**
 * Hosts one scrolling child. Dragging down while the child is at its top pulls the child down
 * over the RefreshAnimationHelper header; released past the header's height it stays open,
 * animates and calls the listener once, until setRefreshing(false).
 */
public class PullToRefreshView extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    //<editor-fold desc="Variables">
    private static final float DRAG_RATE = 0.5f;

    private final RefreshAnimationHelper refreshView;
    /**
     * Equal to the header's intrinsic height. It is both the pull needed to refresh and the
     * farthest the target can move.
     */
    private final int totalDragDistance;
    private final int touchSlop;

    private OnRefreshListener listener;
    private boolean refreshing = false;
    private boolean beingDragged = false;
    private float initialY;
    /**
     * Pixels the target sits below its laid-out top: 0 when closed, and totalDragDistance while
     * refreshing.
     */
    private int currentOffset = 0;
    //</editor-fold>

    public PullToRefreshView(Context context) {
        super(context);
        PhotoDimensions dim = PhotoDimensions.getInstance(context);
        refreshView = new RefreshAnimationHelper(context, this, dim, dim.size(160));
        totalDragDistance = refreshView.getIntrinsicHeight();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        refreshView.setVisibility(INVISIBLE);
        addView(refreshView);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        // Repeating the current value does nothing, so the animation is not started or stopped
        // twice.
        if (this.refreshing == refreshing)
            return;
        this.refreshing = refreshing;
        if (refreshing) {
            moveTo(totalDragDistance);
            refreshView.start();
        } else {
            refreshView.stop();
            moveTo(0);
        }
    }

    //<editor-fold desc="Layout">
    private View getTarget() {
        // Returns the first child that is not the header. The header is added in the constructor,
        // so a later child sits at index 1.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != refreshView)
                return getChildAt(i);
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        View target = getTarget();
        if (target != null)
            target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The header is measured to the full width but only totalDragDistance tall.
        refreshView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(totalDragDistance, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int left = getPaddingLeft();
        final int top = getPaddingTop();

        refreshView.layout(left, top, left + refreshView.getMeasuredWidth(), top + refreshView.getMeasuredHeight());
        View target = getTarget();
        if (target != null)
            target.layout(left, top + currentOffset, left + target.getMeasuredWidth(), top + currentOffset + target.getMeasuredHeight());
    }

    private void moveTo(int offset) {
        View target = getTarget();
        if (target != null)
            target.offsetTopAndBottom(offset - currentOffset);
        currentOffset = offset;
        refreshView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
    }
    //</editor-fold>

    //<editor-fold desc="Touch">
    private static boolean canScrollUp(View view) {
        // The recursion means a scrollable view nested anywhere inside the target also blocks the
        // pull while it can scroll up.
        if (view.canScrollVertically(-1))
            return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i)))
                    return true;
            }
        }
        return false;
    }

    private boolean canPull() {
        View target = getTarget();
        // No pull while the view is disabled, already refreshing, has no target, or has content
        // that can still scroll up.
        return isEnabled() && !refreshing && target != null && !canScrollUp(target);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canPull()) {
            // initialY keeps tracking the finger while no pull is possible, so a drag that becomes
            // possible later is measured from there.
            initialY = event.getY();
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move past the slop counts. Returning true then takes the rest of
                // the gesture away from the child.
                if (event.getY() - initialY > touchSlop)
                    beingDragged = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                beingDragged = false;
                // Claims the gesture at ACTION_DOWN only when a pull could start, so the following
                // moves arrive here.
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged && event.getY() - initialY > touchSlop && canPull())
                    beingDragged = true;
                if (beingDragged)
                    moveTo((int) Math.max(0, Math.min(totalDragDistance, (event.getY() - initialY) * DRAG_RATE)));
                return beingDragged;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!beingDragged)
                    return false;
                beingDragged = false;
                // A cancel always springs back. An up refreshes only if the pull reached the full
                // header height, which with DRAG_RATE 0.5 takes twice that height in finger
                // travel.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && currentOffset >= totalDragDistance) {
                    setRefreshing(true);
                    // The listener runs after the refreshing state is set. It runs once per pull,
                    // because canPull refuses new pulls until setRefreshing(false).
                    if (listener != null)
                        listener.onRefresh();
                } else {
                    moveTo(0);
                }
                return true;
        }
        return false;
    }
    //</editor-fold>
}
