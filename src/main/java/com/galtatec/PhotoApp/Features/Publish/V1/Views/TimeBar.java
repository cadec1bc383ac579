package com.galtatec.PhotoApp.Features.Publish.V1.Views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;

/**
 * A horizontal time bar: the whole video as a line, the played part in the accent colour. Times
 * are in milliseconds. Subclasses add the touch handling and report it through the listener.
 */
public class TimeBar extends View {

    /**
     * Callbacks from the subclasses' touch handling; every time argument is in milliseconds.
     */
    public interface VideoTrimListener {
        void onScrubbingStart();
        void onScrubbingMove(int time);
        void onScrubbingEnd(int time, int start, int end);
        void onStartTrimScrubberMoved(int time);
        void onEndTrimScrubberMoved(int time);
    }

    //<editor-fold desc="Variables">
    protected final ToolKit toolKit;
    protected final VideoTrimListener listener;
    protected final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Space kept free at both ends of the line, so the handles fit inside the view. */
    protected final int inset;

    /**
     * All in milliseconds. Nothing here keeps trimStartTime <= trimEndTime; setTime stores what it
     * is given.
     */
    protected int currentTime, totalTime, trimStartTime, trimEndTime;
    /**
     * Stored only; subclasses check it at the start of their touch handling.
     */
    protected boolean canScrub = true;
    //</editor-fold>

    public TimeBar(ToolKit toolKit, VideoTrimListener listener) {
        super(toolKit.context);
        this.toolKit = toolKit;
        this.listener = listener;
        inset = toolKit.size(12);

        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(toolKit.size(2));
        progressPaint.setColor(Color.parseColor("#FF68D8B2"));
        progressPaint.setStrokeWidth(toolKit.size(2));
    }

    public void setTime(int currentTime, int totalTime, int trimStartTime, int trimEndTime) {
        this.currentTime = currentTime;
        this.totalTime = totalTime;
        this.trimStartTime = trimStartTime;
        this.trimEndTime = trimEndTime;
        invalidate();
    }

    public void setCanScrub(boolean canScrub) {
        this.canScrub = canScrub;
    }

    //<editor-fold desc="Geometry">
    protected int positionOf(int time) {
        int width = getWidth() - 2 * inset;
        // The product is widened to long before dividing, so long videos don't overflow int: 1000
        // px * 3,600,000 ms is 3.6e9, past Integer.MAX_VALUE. With no duration yet, every time
        // maps to the left end.
        return inset + (totalTime <= 0 ? 0 : (int) ((long) width * time / totalTime));
    }

    protected int timeAt(float x) {
        int width = getWidth() - 2 * inset;
        if (width <= 0 || totalTime <= 0)
            return 0;
        // Touches inside the insets or beyond the line are clamped to 0..totalTime. Example: width
        // 200 after insets, inset 12, totalTime 10000, x = 112 gives 100 * 10000 / 200 = 5000 ms.
        long time = (long) ((x - inset) * totalTime / width);
        return (int) Math.max(0, Math.min(totalTime, time));
    }
    //</editor-fold>

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        canvas.drawLine(inset, y, getWidth() - inset, y, linePaint);
        // Drawn after the full line so the played part covers it.
        canvas.drawLine(inset, y, positionOf(currentTime), y, progressPaint);
    }
}
