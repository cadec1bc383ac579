/*
 * Loads an image file fitted to the surface and renders it into the SurfaceHolder's canvas, either
 * with one colour or geometry effect or with a user-drawn path. setSurfaceImage records the canvas
 * size and calls doStart, which reads the image bounds, computes a fitted size, decodes with a
 * power-of-two sample size and scales to that size. This must happen before any frame, since every
 * draw branch uses bitmap. run loops while the run flag is set: it locks the canvas, picks doDraw
 * for code 11 or doImage otherwise while holding the holder lock, and posts the canvas. With
 * oneShot set, either draw method clears the flag, so each call draws one frame.
 */
package com.galtatec.PhotoApp.Features.Publish.V1.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.R;
import com.galtatec.PhotoApp.Common.Styling.BitmapFilter;

public class FilterThread extends Thread {
	
	/**
	 * Filter codes for doImage's switch; code 11 has no constant and is sent to doDraw by run.
	 */
	private static final int NONE = -1;
	private static final int SEPIA = 0;
	private static final int GREY = 1;
	private static final int BINARY = 2;
	private static final int INVERT = 3;
	private static final int ALPHA_BLUE = 4;
	private static final int ALPHA_PINK = 5;
	private static final int LIGHTING = 6;
	private static final int CIRCLE = 7;
	private static final int VIGNETTE = 8;
	private static final int BLUR = 9;
	private static final int ROTATE = 10;
	private static final int VINTAGE = 12;
	
	private Handler handler;
	private SurfaceHolder surfaceHolder;
	/**
	 * run keeps the loop going; oneShot makes each draw clear run after one frame.
	 */
	private boolean run = false, oneShot = true;
	private Bitmap bitmap;
	private int canvasWidth, canvasHeight;
	private Context context;
	private BitmapFactory.Options opts;
	private String imagePath;
	private int originalWidth, originalHeight, scaledWidth, scaledHeight;
	/**
	 * Centre of the disc that the CIRCLE case clears.
	 */
	private float touchX = 0, touchY = 0;
	private int currentFilter = -1;
	private int rotation = 0;
	
	public FilterThread (SurfaceHolder surfaceHolder, Context context, String imagePath, Handler handler) {
		this.surfaceHolder = surfaceHolder;
		this.context = context;
		this.handler = handler;
		this.imagePath = imagePath;
		// The same Options object serves both the bounds pass and the real decode, so inSampleSize
		// carries over between calls.
		opts = new BitmapFactory.Options();
		mDrawPaint = new Paint();
		mPath = new Path();
	}
	
	public void doStart() {
		synchronized (surfaceHolder) { 
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, opts);
			originalWidth = opts.outWidth;
			originalHeight = opts.outHeight;
			
			// Fits the image inside the canvas by whichever side limits it. For example, a
			// 4000x3000 image on a 1080-wide canvas gives 1080x810.
			if ((originalWidth > canvasWidth || originalHeight > canvasHeight)
					&& (long) originalWidth * canvasHeight >= (long) originalHeight * canvasWidth) {
				scaledWidth = canvasWidth;
				float mul = ((float)originalHeight / originalWidth);
				scaledHeight = (int) (scaledWidth * mul);
				Log.d(".Photo.Debug.FilterThread", "Adjust Height: Original Width: " + originalWidth + " Original Height: " + originalHeight
						+ " New Dimensions: " + scaledWidth + "x" + scaledHeight);
			} else if (originalWidth > canvasWidth || originalHeight > canvasHeight) {
				scaledHeight = canvasHeight;
				float mul = ((float)originalWidth / originalHeight);
				Log.d(".Photo.Debug.FilterThread", "mul: " + mul);
				scaledWidth = (int) (scaledHeight * mul);
				Log.d(".Photo.Debug.FilterThread", "Adjust Width: Original Width: " + originalWidth + " Original Height: " + originalHeight
						+ " New Dimensions: " + scaledWidth + "x" + scaledHeight);
			} else {
				// An image that already fits both sides keeps its size and is never enlarged.
				scaledWidth = originalWidth;
				scaledHeight = originalHeight;
			}
			
			// Subsampling during decode cuts memory; createScaledBitmap then sets the exact fitted
			// size.
			opts.inSampleSize = calcSampleSize(opts, scaledWidth, scaledHeight);
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(imagePath, opts);
			bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
		}
	}
	
	public void run() {
		while (run) {
			Canvas canvas = null;
			try {
				// lockCanvas returns null when the surface is unavailable, and the loop then ends
				// without posting.
				canvas = surfaceHolder.lockCanvas();
				if (canvas == null) break;
				// Shares the holder lock with setSurfaceImage, so a frame never draws while bitmap
				// is being replaced.
				synchronized (surfaceHolder) {
					if (currentFilter == 11) {
						doDraw(canvas);
					} else {
						doImage(canvas);
					}
				}
			} finally {
				if (canvas != null) {
					// Posting sits in finally so the canvas is released even if drawing throws.
					surfaceHolder.unlockCanvasAndPost(canvas);
					
				}
			}
		}
	}
	
	public void setSurfaceImage(int canvasWidth, int canvasHeight) {
		synchronized (surfaceHolder) {
			this.canvasWidth = canvasWidth;
			this.canvasHeight = canvasHeight;
			doStart();
		}
	}
	
	// Selecting the active filter again turns it off.
	public void setCurrentFilter(int filter) {
		// Selecting 0 twice in a row leaves -1, the plain image.
		if (currentFilter == filter) {
			currentFilter = -1;
		} else {
			currentFilter = filter;
		}
	}
	
	public int getCurrentFilter() {
		return currentFilter;
	}
	
	public void setRunning(boolean run, boolean oneShot) {
		this.run = run;
		this.oneShot = oneShot;
	}
	
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
	
	private Paint mDrawPaint;
	private Path mPath;
	
	/**
	 * Keeps the caller's own Path and Paint, so later changes to them show on the next frame.
	 */
	public void setPath(Path path, Paint paint) {
		mPath = path;
		mDrawPaint = paint;
	}
	
	private void doDraw (Canvas canvas){
		Log.d(".Photo.Debug.FilterThread", "doDraw in thread: current filter: " + currentFilter);
		
		// Clearing to black first stops old pixels showing outside the fitted bitmap.
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.drawPath(mPath, mDrawPaint);
		
		if (oneShot) {
			setRunning(false, true);
		}
	}
	
	private void doImage(Canvas canvas) {
		
		Log.d(".Photo.Debug.FilterThread", "doImage in thread: current filter: " + currentFilter);
		
		canvas.drawColor(Color.BLACK);
		
		// A fresh Paint per frame keeps one filter's settings from leaking into the next; LIGHTING
		// replaces it outright.
		Paint paint = new Paint();
		
		switch (currentFilter) {
			case NONE:
				canvas.drawBitmap(bitmap, 0, 0, null);
				break;
			
			case SEPIA:
				ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(BitmapFilter.sepiaFilter(0));
				paint.setColorFilter(colorMatrixFilter);
				canvas.drawBitmap(bitmap, 0, 0, paint);
				break;
				
			case GREY:
				colorMatrixFilter = new ColorMatrixColorFilter(BitmapFilter.greyFilter());
				paint.setColorFilter(colorMatrixFilter);
				canvas.drawBitmap(bitmap, 0, 0, paint);
				break;
			
			case BINARY:
				colorMatrixFilter = new ColorMatrixColorFilter(BitmapFilter.binaryFilter());
				paint.setColorFilter(colorMatrixFilter);
				canvas.drawBitmap(bitmap, 0, 0, paint);
				break;
				
			case INVERT:
				colorMatrixFilter = new ColorMatrixColorFilter(BitmapFilter.invertFilter());
				paint.setColorFilter(colorMatrixFilter);
				canvas.drawBitmap(bitmap, 0, 0, paint);
				break;
				
			case ALPHA_BLUE:
				colorMatrixFilter = new ColorMatrixColorFilter(BitmapFilter.alphaBlueFilter());
				paint.setColorFilter(colorMatrixFilter);
				canvas.drawBitmap(bitmap, 0, 0, paint);
				break;
				
			case ALPHA_PINK:
				colorMatrixFilter = new ColorMatrixColorFilter(BitmapFilter.alphaPinkFilter());
				paint.setColorFilter(colorMatrixFilter);
				canvas.drawBitmap(bitmap, 0, 0, paint);
				break;
			
			case LIGHTING:
				paint = BitmapFilter.lightingFilter(0xFF00FF00, 0x000000);
				canvas.drawBitmap(bitmap, 0, 0, paint);
				break;
				
			case CIRCLE:
				// Draws the image at half brightness, then sets a disc of radius 300 around the
				// touch point to transparent.
				paint.setColorFilter(BitmapFilter.dimFilter(0.5f));
				canvas.drawBitmap(bitmap, 0, 0, paint);
				Paint circlePaint = new Paint();
				circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				canvas.drawCircle(touchX, touchY, 300, circlePaint);
				break;
				
			case VIGNETTE:
				Bitmap vign = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
				createVignette(canvas, vign);
				break;
				
			case BLUR:
				// Blur radius 25.
				Bitmap blurred = BitmapFilter.renderScriptBlur(context, bitmap, 25);
				canvas.drawBitmap(blurred, 0, 0, null);
				break;
				
			case ROTATE:
				Matrix m = new Matrix();
				// createBitmap with a rotation matrix sizes the result to the rotated bounds, so
				// 90 degrees turns 1080x810 into 810x1080, drawn at the top-left.
				m.postRotate(this.rotation);
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
				canvas.drawBitmap(rotated, 0, 0, null);
				break;
				
			case VINTAGE:
				Bitmap oldPaper = BitmapFactory.decodeResource(context.getResources(), R.drawable.brown_paper);
				Bitmap oldPaperBitmap = Bitmap.createScaledBitmap(oldPaper, bitmap.getWidth(), bitmap.getHeight(), true);
				oldPaper.recycle();
				
				createOldPaper(canvas, oldPaperBitmap);
				break;
			
			default:
				canvas.drawBitmap(bitmap, 0, 0, null);
	
				break;
		}
		
		if (oneShot) {
			setRunning(false, true);
		}
		
	}
	
	private void createOldPaper(Canvas canvas, Bitmap oldPaper) {
		
		// The paper texture goes down first; the grey image is multiplied over it, so white areas
		// take the paper's colour and dark areas stay dark.
		canvas.drawBitmap(oldPaper, 0, 0, null);
		
		Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(BitmapFilter.greyFilter()));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(bitmap, 0, 0, paint);
		
	}
	
	private void createVignette(Canvas canvas, Bitmap vignette) {
		
		// The gradient stays transparent out to 70% of the radius, then ramps to half-opaque black
		// (alpha 127) at the edge.
		int[] colors = new int[] {Color.TRANSPARENT, Color.TRANSPARENT, Color.argb(127, 0, 0, 0)}; 
		float[] position = new float[] { 0, 0.7f, 1 };
		// The integer division happens before the float conversion, so a width of 1081 gives 540.
		float centerX = bitmap.getWidth() / 2;
		float centerY = bitmap.getHeight() / 2;
		// A 1080-wide image gets a radius of 540 × 1.3 = 702.
		float radius = centerX * 1.3f;

		RadialGradient rGrad = new RadialGradient(centerX, centerY / 0.7f, radius, colors, position, Shader.TileMode.CLAMP);       

		Matrix oval = new Matrix();
		// Scaling y by 0.7 turns the circle into a flatter ellipse; centerY / 0.7 in the gradient
		// maps back to centerY after this scale.
		oval.setScale(1, 0.7f);
		rGrad.setLocalMatrix(oval);

		Canvas newCanvas = new Canvas(vignette);

		newCanvas.drawARGB(1, 0, 0, 0);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setShader(rGrad);

		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectf = new RectF(rect);

		newCanvas.drawRect(rectf, paint);                

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		newCanvas.drawBitmap(vignette, rect, rect, paint);

		// The vignetted copy is drawn at the origin, like the other branches.
		canvas.drawBitmap(vignette, 0, 0, null);
	}
	
	/**
	 * Doubles the sample size while both halved dimensions divided by it still exceed the request,
	 * so the decoded image never drops below the request. For 4000x3000 fitted to 1080x810, the
	 * halves are 2000x1500: at size 1 both exceed, giving 2; at 2 the height 750 does not exceed
	 * 810, so 2 is returned. An image that already fits returns 1.
	 */
	private int calcSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
		       
		    while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
		    	inSampleSize *= 2;
		    }
		 }
		return inSampleSize;
	}
	
}
