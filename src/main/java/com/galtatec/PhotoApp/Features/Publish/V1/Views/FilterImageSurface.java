/*
 * Shows one image in a SurfaceView and redraws it through a FilterThread each time a filter is
 * picked or a finger draws. The surface callbacks create and start the thread, pass it the surface
 * size so it can decode and fit the image, and then stop and join it. Each apply method arms a
 * one-frame render with setRunning(true, true), sets a filter code and calls run() on the caller's
 * thread, so one frame is drawn before the call returns. When touch is on, finger moves extend a
 * Path that is handed to the thread with its Paint and drawn as filter code 11.
 */
package com.galtatec.PhotoApp.Features.Publish.V1.Views;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;

public class FilterImageSurface extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * Created in surfaceCreated, so the apply, paint and touch methods need the surface to exist
	 * first or they dereference null.
	 */
	private FilterThread thread;
	
	/**
	 * Gates onTouchEvent; applyCircle and applyPaint turn it on.
	 */
	private boolean isTouchEnabled = false;
	
	private final ToolKit toolKit;
	
	private SurfaceHolder surfaceHolder;
	
	private String imagePath;
	
	public FilterImageSurface(ToolKit toolKit, String imagePath) {
		super(toolKit.context);
		
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		this.toolKit = toolKit;
		this.imagePath = imagePath;
		
		// Stroke style for finger drawing, with round joins and caps and a 12-pixel width; the
		// thread keeps this same object, so a colour change shows on the next frame.
		mDrawPaint = new Paint();		
		mDrawPaint.setAntiAlias(true);
		mDrawPaint.setDither(true);
		mDrawPaint.setColor(Color.BLACK);
		mDrawPaint.setStyle(Paint.Style.STROKE);
		mDrawPaint.setStrokeJoin(Paint.Join.ROUND);
		mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
		mDrawPaint.setStrokeWidth(12);
		mPath = new Path();
		
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// new Handler() binds to the Looper of the thread that delivers this callback.
		thread = new FilterThread (holder, toolKit.context, imagePath, new Handler());
		thread.setRunning(true, true);
		thread.start();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Gives the thread the canvas size, which it needs before it can decode and fit the image.
		thread.setSurfaceImage(width, height);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		// Clearing the run flag lets the render loop end, so the join below can return.
		thread.setRunning(false, true);
		
		// An interrupted join is logged and retried until the thread has really finished.
		while (retry) {
			try{
				thread.join();
				retry = false;
			} catch(InterruptedException e){
				Log.printStackTrace(e);
			}
		}
	}
	
	public void applySepia () {
		isTouchEnabled = false;
		thread.setRunning(true, true);
		// Codes match FilterThread's constants; picking the active code again toggles back to -1,
		// the plain image.
		thread.setCurrentFilter(0);
		// run() executes on this thread, not the render thread; oneShot makes the draw clear the
		// run flag, so the loop stops after one frame.
		thread.run();
	}
	
	public void applyGreyScale () {
		isTouchEnabled = false;
		thread.setRunning(true, true);
		thread.setCurrentFilter(1);
		thread.run();
	}
	
	public void applyBinary () {
		isTouchEnabled = false;
		thread.setRunning(true, true);
		thread.setCurrentFilter(2);
		thread.run();
	}
	
	public void applyInvert () {
		isTouchEnabled = false;
		thread.setRunning(true, true);
		thread.setCurrentFilter(3);
		thread.run();
	}
	
	public void applyAlphaBlue () {
		thread.setRunning(true, true);
		thread.setCurrentFilter(4);
		thread.run();
	}
	
	public void applyAlphaPink () {
		isTouchEnabled = false;
		thread.setRunning(true, true);
		thread.setCurrentFilter(5);
		thread.run();
	}
	
	public void applyGreen () {
		isTouchEnabled = false;
		thread.setRunning(true, true);
		thread.setCurrentFilter(6);
		thread.run();
	}
	
	public void applyCircle () {
		// Only enables touch; nothing is redrawn here.
		isTouchEnabled = true;
	}
	
	public void applyVignette () {
		thread.setRunning(true, true);
		thread.setCurrentFilter(8);
		thread.run();
	}
	
	public void applyRotate(int degree) {
		// Stored before the filter is selected so the ROTATE frame uses this angle.
		thread.setRotation(degree);
		thread.setRunning(true, true);
		thread.setCurrentFilter(10);
		thread.run();
	}
	
	private Paint mDrawPaint;
	private Path  mPath;
	
	public void applyPaint() {
		isTouchEnabled = true;
		thread.setRunning(true, true);
		// Code 11 makes run use doDraw, which draws the unfiltered image with the path on top.
		thread.setCurrentFilter(11);
		thread.run();
	}
	
	public void getBitmap() {
		
	}
	
	public void applyVintage() {
		thread.setRunning(true, true);
		thread.setCurrentFilter(12);
		thread.run();
	}
	
	/**
	 * Redraws the path in the new colour. Filter 11 toggles, so it is selected only when paint
	 * mode is not already on.
	 */
	public void setPaintColor(int color) {
		mDrawPaint.setColor(color);
		thread.setPath(mPath, mDrawPaint);
		thread.setRunning(true, true);
		if (thread.getCurrentFilter() != 11)
			thread.setCurrentFilter(11);
		thread.run();
	}
	
	/**
	 * Last accepted touch point, used as the control point of the next curve segment.
	 */
	private float mX, mY;
	/**
	 * Minimum move in pixels along either axis before a new segment is added.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	
	private void touch_start(float x, float y) {
        // Reset drops the previous stroke, so only the current stroke is kept and drawn.
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        thread.setPath(mPath, mDrawPaint);
    }
    
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // From (100,100), a move to (102,103) is ignored since both deltas are under 4, while
        // (105,100) is accepted with dx 5.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Curves through the last point to the midpoint: last (100,100) and new (110,120) end
            // the segment at (105,110), which smooths the line.
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
            thread.setPath(mPath, mDrawPaint);
            thread.setRunning(true, true);
    		// Filter 11 toggles, so it is selected only when paint mode is not already on.
    		if (thread.getCurrentFilter() != 11)
    			thread.setCurrentFilter(11);
    		thread.run();
        }
    }
    
    private void touch_up() {
        // Joins the last midpoint to the final touch point so the stroke ends where the finger
        // lifted.
        mPath.lineTo(mX, mY);
        thread.setPath(mPath, mDrawPaint);
        thread.setRunning(true, true);
		if (thread.getCurrentFilter() != 11)
			thread.setCurrentFilter(11);
		thread.run();
    }
    
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (isTouchEnabled) {
        	// Actions other than down, move and up fall through with no effect but are still
        	// consumed.
        	switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                break;
            	}
        	
        	// Returning true keeps MOVE and UP events coming to this view; when touch is off,
        	// false lets them pass on.
        	return true;
        }
        return false;
    }
}
