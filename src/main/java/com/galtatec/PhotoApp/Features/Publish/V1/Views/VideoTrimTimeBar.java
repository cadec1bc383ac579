/*
 * Draws the trim span and two handles over the base time bar, and turns touches into drags of the
 * handle nearer the finger. Handle x positions come from positionOf and touch times from timeAt,
 * so they share the base class's inset and totalTime. A drag changes trimStartTime or trimEndTime,
 * clamped against each other, and reports each step through the listener. Release or cancel
 * reports the final span once and clears the pressed handle.
 */
package com.galtatec.PhotoApp.Features.Publish.V1.Views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;

/**
 * The time bar with two trim handles. A touch takes the nearer handle and drags it; the start
 * handle never passes the end handle and the reverse. The chosen span is drawn in the accent
 * colour.
 */
public class VideoTrimTimeBar extends TimeBar {

    /**
     * The states of pressedHandle: no drag in progress, dragging the start handle, or dragging the
     * end handle.
     */
    private static final int NONE = 0, START = 1, END = 2;

    private final Paint spanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set on ACTION_DOWN and reset on ACTION_UP or ACTION_CANCEL. A move with NONE only reports
     * onScrubbingMove.
     */
    private int pressedHandle = NONE;

    public VideoTrimTimeBar(ToolKit toolKit, VideoTrimListener listener) {
        super(toolKit, listener);
        spanPaint.setColor(Color.parseColor("#FF68D8B2"));
        spanPaint.setStrokeWidth(toolKit.size(6));
        handlePaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        // These are pixel x positions of the trim times, drawn over the base class's full line and
        // progress line.
        int start = positionOf(trimStartTime), end = positionOf(trimEndTime);
        canvas.drawLine(start, y, end, y, spanPaint);

        // Each handle is a rounded bar 2 × size(3) wide and two thirds of the view's height tall,
        // centred on its position.
        float halfWidth = toolKit.size(3), halfHeight = getHeight() / 3f, radius = toolKit.size(2);
        canvas.drawRoundRect(start - halfWidth, y - halfHeight, start + halfWidth, y + halfHeight, radius, radius, handlePaint);
        canvas.drawRoundRect(end - halfWidth, y - halfHeight, end + halfWidth, y + halfHeight, radius, radius, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the gesture, so no handle can be picked while scrubbing is off
        // or before a length is known.
        if (!canScrub || totalTime <= 0)
            return false;

        // Worked example: inset 12, a 300 px line and totalTime 60000. A touch at x 162 gives
        // (162-12)·60000/300 = 30000 ms. Touches outside the line clamp to 0 or totalTime.
        int time = timeAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The handle nearer the touch in x is picked, and a tie goes to START.
                pressedHandle = Math.abs(event.getX() - positionOf(trimStartTime))
                        <= Math.abs(event.getX() - positionOf(trimEndTime)) ? START : END;
                listener.onScrubbingStart();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedHandle == START) {
                    // The start handle cannot pass the end handle. With trimEndTime 40000, a drag
                    // to 45000 leaves the start at 40000.
                    trimStartTime = Math.min(time, trimEndTime);
                    listener.onStartTrimScrubberMoved(trimStartTime);
                } else if (pressedHandle == END) {
                    trimEndTime = Math.max(time, trimStartTime);
                    listener.onEndTrimScrubberMoved(trimEndTime);
                }
                // This reports the raw touch time, not the clamped handle time.
                listener.onScrubbingMove(time);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedHandle != NONE) {
                    Log.v("Photo.Debug.VideoTrim", "Trim span: " + trimStartTime + " - " + trimEndTime);
                    // The first argument is the time of the handle that was dragged, and the last
                    // two are the final span.
                    listener.onScrubbingEnd(pressedHandle == START ? trimStartTime : trimEndTime, trimStartTime, trimEndTime);
                    pressedHandle = NONE;
                }
                return true;
        }
        // Other actions, such as a second pointer going down, are still consumed.
        return true;
    }
}
