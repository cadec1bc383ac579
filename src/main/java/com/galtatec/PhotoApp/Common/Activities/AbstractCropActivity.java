/*
 * Shows a photo scaled to fit below a header and overlays a movable, resizable crop box, then
 * saves that region of the full-resolution file as a JPEG. onCreate builds the views, and
 * loadImage decodes a scaled, rotated preview and places the box; the touch listener then rewrites
 * the box fields dx, dy, dw and dh, and setBoxParams clamps them and lays out the box and four
 * shading views around it. On save, the box is mapped back through the display scale and the
 * file's rotation into source pixels, decoded, rotated, compressed and written on a worker thread.
 * Subclasses supply the crop size through setCropSize and react to a finished save in onSaved.
 */
package com.galtatec.PhotoApp.Common.Activities;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Gesture.MotionManager;
import com.galtatec.Library.Gesture.MotionState;
import com.galtatec.Library.ImageProcessing.ImageRotater;
import com.galtatec.Library.ImageProcessing.ImageScaler;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.Run;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public abstract class AbstractCropActivity extends AbstractActivity
{
	protected TextView 					lblTitle, lblSave;
	protected ImageView 				imageView;
	protected View						shadowLeft, shadowRight, shadowBottom, shadowTop, box;
	protected MotionManager				mm = new MotionManager();
	/**
	 * x and y offset the fitted image inside the content area, and displayWidth and displayHeight
	 * are its on-screen size. w and h are the crop size that sets the locked aspect ratio. dx is
	 * the box's left edge from the content's left side, and dy is the gap between the box's bottom
	 * and the content's bottom, because the box is stacked above shadowBottom.
	 */
	protected int 						originalImageHeight, originalImageWidth, rotation, displayWidth, displayHeight, x, y, w, h, dx, dy, dw, dh;
	/**
	 * neutral is cleared by any two-finger gesture and set again on NEUTRAL; while it is false,
	 * one-finger drags do not move the box. ignored swallows the first single-finger move after
	 * each NEUTRAL.
	 */
	protected boolean 					lockAspectRatio = true, neutral = true, ignored = false, finishOnBack = false;

	protected PhotoDimensions dim;
	protected LinearLayout 		llMain;
	protected RelativeLayout	rlHeader, rlContent;
	protected String croppedImagePath;
	protected String originalImagePath;
	protected int areaHeight;
	protected int headerHeight;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		dim = PhotoDimensions.getInstance(toolKit.context);

		headerHeight = dim.size(45f);
		// The crop area is the screen height minus the header; every box coordinate and clamp is
		// measured inside it.
		areaHeight = dim.height - headerHeight;

		llMain = new LinearLayout(toolKit.context);
		llMain.setOrientation(LinearLayout.VERTICAL);
		llMain.setLayoutParams(LayoutHelper.paramsL(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		llMain.setBackgroundColor(Color.BLACK);
		toolKit.contentView.getContentView().addView(llMain);

		rlHeader = new RelativeLayout(toolKit.context);
		rlHeader.setLayoutParams(LayoutHelper.paramsL(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
		rlHeader.setBackgroundColor(Color.BLACK);
		llMain.addView(rlHeader);

		rlContent = new RelativeLayout(toolKit.context);
		rlContent.setLayoutParams(LayoutHelper.paramsL(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		llMain.addView(rlContent);

		lblTitle = new TextView(toolKit.context);
		lblTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim.size(20f));
		lblTitle.setTextColor(0xFFFFFFFF);
		lblTitle.setGravity(Gravity.CENTER);
		lblTitle.setText(toolKit.getString(2131165286));
		lblTitle.setTypeface(Font.LIGHT.get(toolKit.context));
		lblTitle.setLayoutParams(LayoutHelper.paramsR(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_IN_PARENT}));
		rlHeader.addView(lblTitle);

		lblSave = new TextView(toolKit.context);
		lblSave.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim.size(20f));
		lblSave.setTextColor(0xFFFFFFFF);
		lblSave.setGravity(Gravity.CENTER);
		lblSave.setText(toolKit.getString(2131165614));
		lblSave.setTypeface(Font.LIGHT.get(toolKit.context));
		lblSave.setLayoutParams(LayoutHelper.paramsR(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, dim.size(8f), 0, new int[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL}));
		lblSave.setOnClickListener(SAVE_CLICK);
		rlHeader.addView(lblSave);

		imageView = new ImageView(toolKit.context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(LayoutHelper.paramsR(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{RelativeLayout.CENTER_IN_PARENT}));
		imageView.setBackgroundColor(0xFFFFFFFF);
		rlContent.addView(imageView);

		shadowLeft = new View(toolKit.context);
		// Fixed ids let the RelativeLayout rules in setBoxParams position views relative to one
		// another.
		shadowLeft.setId(200);
		shadowLeft.setBackgroundColor(Color.parseColor("#9A000000"));
		rlContent.addView(shadowLeft);

		shadowBottom = new View(toolKit.context);
		shadowBottom.setId(201);
		shadowBottom.setBackgroundColor(Color.parseColor("#9A000000"));
		rlContent.addView(shadowBottom);

		box = new View(toolKit.context);
		box.setId(204);
		box.setBackgroundResource(2130837636);
		rlContent.addView(box);

		shadowTop = new View(toolKit.context);
		shadowTop.setId(202);
		shadowTop.setBackgroundColor(Color.parseColor("#9A000000"));
		rlContent.addView(shadowTop);

		shadowRight = new View(toolKit.context);
		shadowRight.setId(203);
		shadowRight.setBackgroundColor(Color.parseColor("#9A000000"));
		rlContent.addView(shadowRight);

		// Touches go to the whole content area, so the box can be placed from anywhere on the
		// image.
		rlContent.setOnTouchListener(BOX_TOUCH);
	}

	protected final View.OnTouchListener BOX_TOUCH = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent e)
		{
			MotionState action = mm.determinState(e);

			MotionEvent.PointerCoords[] ps = new MotionEvent.PointerCoords[e.getPointerCount()]; 
			for(int i = 0; i < ps.length; i++)
			{
				ps[i] = new MotionEvent.PointerCoords();
				e.getPointerCoords(i, ps[i]);
			}

			switch(action)
			{ 
				case NEUTRAL:
					neutral = true; 
					ignored = false;
					break; 
				case TAPPED:
					v.performClick();
					break; 
				case INITIAL_DOUBLE_PRESS:
					neutral = false;
					// Two fingers span opposite corners: dw and dh are their separation, dx works
					// out to the leftmost finger's x, and dy puts the box bottom at the lower
					// finger.
					dw = (int)Math.abs(ps[0].x - ps[1].x);
					dh = (int)Math.abs(ps[0].y - ps[1].y);
					dx = (int)((ps[0].x + ps[1].x)/2 - dw/2f);
					dy = areaHeight - (int)Math.max(ps[0].y, ps[1].y);
					break; 
				case DOUBLE_TAPPED:
					// Resets the box to the full crop size centred on the image; setBoxParams then
					// shrinks it if it does not fit.
					dx = x + (displayWidth-w)/2;
					dy = y + (displayHeight-h)/2;
					dw = w;
					dh = h;
					break; 
				case SINGLE_MOVE:
					if(ignored == false)
					{ 
						ignored = true; 
					}
					else if(neutral)
					{
						// Centres the box on the finger: the bottom sits dh/2 below it, so fingers
						// at (500, 900) with a 200 by 100 box and areaHeight 1600 give dx 400 and
						// dy 650.
						dy = areaHeight - (int)(ps[0].y+(dh/2));
						dx = (int)(ps[0].x - (dw/2));
					}
					break; 
				case DOUBLE_MOVE: 
					neutral = false; 
					dw = (int)Math.abs(ps[0].x - ps[1].x);
					dh = (int)Math.abs(ps[0].y - ps[1].y);
					dx = (int)((ps[0].x + ps[1].x)/2 - dw/2f);
					dy = areaHeight - (int)Math.max(ps[0].y, ps[1].y);
					break;
			} 
			// Every event, including taps, ends with clamping and re-layout, so the box never
			// leaves the image.
			setBoxParams(); 
			return true;
		}
	};

	protected final View.OnClickListener SAVE_CLICK = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			// The label stays unclickable while the save runs, which prevents parallel saves; it
			// is re-enabled only when the save fails.
			v.setClickable(false);
			startLoad();
			Run.now(new Runnable()
			{
				@Override
				public void run()
				{
					boolean success = false;

					BitmapRegionDecoder decoder = null;
					ByteArrayOutputStream o_Output = new ByteArrayOutputStream();
					FileOutputStream f_Output = null;
					try
					{
						BitmapFactory.Options o = new BitmapFactory.Options();

						// True when the on-screen image is oriented differently from the stored
						// file, so the file's width corresponds to displayHeight rather than
						// displayWidth.
						boolean reverseAspectRatio = originalImageWidth > originalImageHeight ? displayWidth <= displayHeight : displayWidth >= displayHeight;

						// Screen-to-source scale, for example a 4000 by 3000 file rotated 90
						// degrees and shown 1500 px tall gives 4000/1500, about 2.67.
						float scaleF = reverseAspectRatio
										? (float)originalImageWidth/(float)displayHeight
										: (float)originalImageWidth/(float)displayWidth;
						int left = (int)((dx-x)*scaleF);
						// This value is the box's lower edge relative to the image's top, because
						// areaHeight minus dy is the box bottom in content coordinates; the rect
						// below therefore extends dh upward from it.
						int top = (int)((areaHeight-(dy+y))*scaleF);
						Rect rect = new Rect(left, top-(int)(dh*scaleF), left+(int)(dw*scaleF), top);
						o.outHeight = rect.height();
						o.outWidth = rect.width();
						// Decodes the region at a reduced sample size for the target w by h, using
						// the region's source size in display orientation, before rotation mapping.
						o.inSampleSize = ImageScaler.calculateSampleSize(o, w, h);
						// map the crop rectangle back onto the unrotated source image
						switch (rotation)
						{
							case 90:
								// Equals (top, H - right, bottom, H - left) with H the source
								// height: screen y becomes source x and screen x is mirrored onto
								// source y. With H 3000, rect (0, 0, 300, 400) becomes (0, 2700,
								// 400, 3000).
								rect.set(rect.bottom-rect.height(), originalImageHeight-rect.left-rect.width(), rect.bottom, originalImageHeight-rect.left);
								break;
							case 180:
								// Mirrors both axes: (W - right, H - bottom, W - left, H - top).
								rect.set(originalImageWidth-rect.left-rect.width(), originalImageHeight-rect.bottom, originalImageWidth-rect.left, originalImageHeight-rect.bottom+rect.height());
								break;
							case 270:
								// Equals (W - bottom, left, W - top, right) with W the source
								// width. Any rotation other than 90, 180 or 270 leaves the rect
								// unchanged.
								rect.set(originalImageWidth-rect.bottom, rect.left, originalImageWidth-rect.bottom+rect.height(), rect.left+rect.width());
								break;
						}


						decoder = BitmapRegionDecoder.newInstance(originalImagePath, false);

						// Decodes only the mapped region of the file, rotates it back into screen
						// orientation and buffers it as JPEG at quality 90 before any file is
						// opened.
						ImageRotater.rotate(rotation, decoder.decodeRegion(rect, o)).compress(Bitmap.CompressFormat.JPEG, 90, o_Output);

						f_Output = new FileOutputStream(croppedImagePath);
						f_Output.write(o_Output.toByteArray());
						success = true;
					}
					catch(Exception e){ Log.printStackTrace(e); }
					finally
					{
						try
						{
							o_Output.flush();
							if(f_Output != null)
							{
								f_Output.flush();
								f_Output.close();
							}
							o_Output.close();
							if(decoder != null)
								decoder.recycle();
						}
						catch(Exception e){ Log.printStackTrace(e); }

						// Completion is posted to the UI thread; onSaved runs only after the file
						// was fully written.
						if(success)
							Run.uiSafe(new Runnable(){ public void run(){ stopLoad(); onSaved(); }});
						else
							Run.uiSafe(new Runnable(){ public void run(){ stopLoad(); v.setClickable(true); }});
					}

				}
			}, "CANCEL ON ACTIVITY FINISH");
		}
	};


	protected void loadImage()
	{
		// rotation is later read by both the preview and the save path, so it must be set before
		// either.
		rotation = ImageRotater.rotationForImage(toolKit.context, originalImagePath);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(originalImagePath, options);

		originalImageWidth = options.outWidth;
		originalImageHeight = options.outHeight;

		int max_width = dim.width;
		int max_height = areaHeight;

		// True for 90 and 270, where the decoded bitmap is rotated before display, so the canvas
		// width and height limits are applied to the swapped axes.
		boolean reverseAspectRatio = (rotation+90)%180 == 0;
		Canvas canvas = new Canvas();
		if(reverseAspectRatio)
		{
			max_width = Math.min(max_width, canvas.getMaximumBitmapHeight());
			max_height = Math.min(max_height, canvas.getMaximumBitmapWidth());
		}
		else
		{
			max_width = Math.min(max_width, canvas.getMaximumBitmapWidth());
			max_height = Math.min(max_height, canvas.getMaximumBitmapHeight());
		}

		final Bitmap bitmap = ImageRotater.rotate(rotation, ImageScaler.optScaleBound(originalImagePath, max_width, max_height));
		if(bitmap == null)
		{
			toolKit.shortToast("Unable to load selected image.");
			// Leaving is posted to the UI thread because this method may be running off it.
			Run.ui(new Runnable(){ public void run(){ onBackPressed(); }});
		}
		else
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					// If the preview's shape disagrees with the current orientation, the
					// orientation is locked to match, and dim and areaHeight are refreshed for the
					// new screen size.
					int orientation = getResources().getConfiguration().orientation;
					if(bitmap.getWidth() > bitmap.getHeight() && orientation != Configuration.ORIENTATION_LANDSCAPE)
					{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						dim = PhotoDimensions.getInstance(toolKit.context);
						areaHeight = dim.height - headerHeight;
					}
					else if(bitmap.getHeight() > bitmap.getWidth() && orientation != Configuration.ORIENTATION_PORTRAIT)
					{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						dim = PhotoDimensions.getInstance(toolKit.context);
						areaHeight = toolKit.dim.height - headerHeight;
					}

					// Fits the bitmap inside dim.width by areaHeight, keeping its ratio. A 2000 by
					// 1500 bitmap on a 1080 wide, 1700 tall area gives 1080 by 810.
					if(bitmap.getWidth() > bitmap.getHeight())
					{
						displayWidth = dim.width;
						displayHeight = displayWidth*bitmap.getHeight()/bitmap.getWidth(); 
						if(displayHeight > areaHeight)
						{
							displayHeight = areaHeight;
							displayWidth = displayHeight*bitmap.getWidth()/bitmap.getHeight();
						}
					}
					else
					{
						displayHeight = areaHeight;
						displayWidth = displayHeight*bitmap.getWidth()/bitmap.getHeight(); 
						if(displayWidth > dim.width)
						{
							displayWidth = dim.width;
							displayHeight = displayWidth*bitmap.getHeight()/bitmap.getWidth();
						}
					}
					imageView.setImageBitmap(bitmap);

					// x and y centre the fitted image; setBoxParams clamps the box to them.
					x = (dim.width - displayWidth) / 2;
					y = (areaHeight - displayHeight) / 2; 
					// Must run before the box is placed, since w and h set the box size and
					// setBoxParams does nothing while w is 0.
					setCropSize();
					// Centres a w by h box on the image; because dy is measured from the bottom,
					// the symmetric centring gives the same result.
					dx = ((displayWidth - w) / 2) + x;
					dy = (int)((displayHeight - h) / 2) + y; 
					setBoxParams();
					stopLoad();
				}
			});
		}
	}

	/**
	 * Clamps the box, then lays out the shading views: shadowLeft takes the left dx columns,
	 * shadowBottom the bottom dy rows to its right, the box sits on both, shadowTop fills above
	 * the box from its left edge, and shadowRight fills right of it down to shadowBottom.
	 */
	protected void setBoxParams()
	{
		if(w != 0)
		{ 
			// The minimum side is a tenth of the screen width and the maximum is the displayed
			// image size.
			dw = (int)Math.min(displayWidth, Math.max(dim.width/10, dw));
			if(lockAspectRatio)
			{
				// With the ratio locked, dh follows dw, is clamped, and dw is recomputed from the
				// clamped dh. For w 4, h 3, dw 800 and displayHeight 500, dh becomes 600, then
				// 500, and dw becomes 666.
				dh = dw * h / w;
				dh = (int)Math.min(displayHeight, Math.max(dim.width/10, dh));
				dw = dh * w / h;
			}
			else 
				dh = (int)Math.min(displayHeight, Math.max(dim.width/10, dh));

			// Keeps the box inside the image: dx between x and the image's right edge minus dw,
			// and dy between y and the top margin minus dh.
			dx = (int)Math.min(dim.width-(x+dw), Math.max(x, dx));
			dy = (int)Math.min(areaHeight-(y+dh), Math.max(y, dy));

			RelativeLayout.LayoutParams lp = LayoutHelper.paramsR(dx, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP});
			shadowLeft.setLayoutParams(lp);

			lp = LayoutHelper.paramsR(ViewGroup.LayoutParams.MATCH_PARENT, dy);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.addRule(RelativeLayout.RIGHT_OF, shadowLeft.getId());
			shadowBottom.setLayoutParams(lp);

			lp = LayoutHelper.paramsR(dw, dh);
			lp.addRule(RelativeLayout.RIGHT_OF, shadowLeft.getId());
			lp.addRule(RelativeLayout.ABOVE, shadowBottom.getId());
			box.setLayoutParams(lp);

			lp = LayoutHelper.paramsR(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 0, 0, new int[]{RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT}, new int[][]{
				new int[]{RelativeLayout.ALIGN_LEFT, box.getId()},
				new int[]{RelativeLayout.ABOVE, box.getId()},
			});
			shadowTop.setLayoutParams(lp);

			lp = LayoutHelper.paramsR(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 0, 0, null, new int[][]{
				new int[]{RelativeLayout.ABOVE, shadowBottom.getId()},
				new int[]{RelativeLayout.ALIGN_TOP, box.getId()},
				new int[]{RelativeLayout.RIGHT_OF, box.getId()},
			});
			shadowRight.setLayoutParams(lp);	
		}
	}
	/**
	 * Called on the UI thread after the cropped JPEG has been written to croppedImagePath.
	 */
	protected abstract void onSaved();
	/**
	 * Called from loadImage before the box is first placed; w and h are read immediately after it
	 * returns.
	 */
	protected abstract void setCropSize();
}
