/*
 * Builds a full-screen editor for the thumbnail of one pending upload. It reads a session id and
 * an upload id from the nested "bundle" extra and resolves the upload through UploadService's
 * session registry. It then layers an image surface, a hidden paint-colour button and a bottom
 * strip of filter options in one RelativeLayout. The activity is the strip's FilterOptionsListener
 * and forwards most choices to FilterImageSurface. FilterThumbsView reports its filtered
 * thumbnails through BITMAP_LISTENER, and choosing paint reveals the button whose palette dialog
 * feeds colours back to the surface.
 */
package com.galtatec.PhotoApp.Features.Publish.V1.Activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Features.CreateAlbum.Dialogs.ColorPalleteDialog;
import com.galtatec.PhotoApp.Features.Publish.V1.Views.FilterImageSurface;
import com.galtatec.PhotoApp.Features.Publish.V1.Views.FilterOptionsView;
import com.galtatec.PhotoApp.Features.Publish.V1.Views.FilterThumbsView;
import com.galtatec.PhotoApp.Features.Upload.Models.PotentialUpload;
import com.galtatec.PhotoApp.Features.Upload.Models.UploadSession;
import com.galtatec.PhotoApp.Features.Upload.UploadService;

public class PublishFilterImageActivity extends AbstractActivity implements FilterOptionsView.FilterOptionsListener
{
	/**
	 * Variables
	 */
	private FilterImageSurface imageSurface;
	private FilterThumbsView imageView;
	private FilterOptionsView filterOptions;
	private FrameLayout flPaintOptions;
	private Icon iconPaintOptions;
	private ColorPalleteDialog colorDialog;
	private PotentialUpload potentialUpload;
	private UploadSession uploadSession;

	/**
	 * Layout
	 */
	private RelativeLayout rlMain;

	/**
	 * OnResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(imageView != null) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * OnCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		long uploadSessionId = bundle.getLong("tag_upload_session_id",0);
		uploadSession = UploadService.uploadSessions().getSession(uploadSessionId);
		long potentialUploadId = bundle.getLong("tag_upload_id",0);
		// Both ids default to 0 when absent, and an upload id of 0 means none was passed, so back
		// navigation is requested here.
		if(potentialUploadId == 0){
			onBackPressed();
		}
		potentialUpload = uploadSession.getUpload(potentialUploadId);
		Log.d(".Photo.Debug.Filter","Image path: "+potentialUpload.getThumbnailFile().getPath());

		// rlMain is the single root; every later view is a child of it, and later children draw
		// over earlier ones.
		rlMain = new RelativeLayout(toolKit.context);
		rlMain.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		toolKit.contentView.getContentView().addView(rlMain);

		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// The surface is loaded from the upload's thumbnail file, the same path FilterThumbsView
		// uses below, not the original file.
		imageSurface = new FilterImageSurface(toolKit,potentialUpload.getThumbnailFile().getPath());
		imageSurface.setLayoutParams(rlParams);

		rlMain.addView(imageSurface);

		// This is a 30x30 scaled button at the left edge, vertically centred, hidden until onPaint
		// makes it visible.
		flPaintOptions = new FrameLayout(toolKit.context);
		flPaintOptions.setVisibility(View.GONE);
		flPaintOptions.setLayoutParams(LayoutHelper.paramsR(toolKit.size(30),toolKit.size(30),new int[]{RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.CENTER_VERTICAL}));
		flPaintOptions.setBackgroundColor(Color.parseColor("#FF68D8B2"));
		flPaintOptions.setOnClickListener(PAINT_OPTIONS);
		rlMain.addView(flPaintOptions);

		iconPaintOptions = new Icon(toolKit.context, 2131165418, Color.WHITE);
		iconPaintOptions.setLayoutParams(LayoutHelper.paramsL(toolKit.size(30),toolKit.size(30),Gravity.CENTER));
		flPaintOptions.addView(iconPaintOptions);

		/*Overlay Section*/
		filterOptions = new FilterOptionsView(toolKit,this);
		filterOptions.setOrientation(LinearLayout.HORIZONTAL);
		filterOptions.setGravity(Gravity.CENTER);
		// The strip is 75 scaled units high and pinned to the bottom; it is added after the
		// surface, so it sits on top of the image.
		filterOptions.setLayoutParams(LayoutHelper.paramsR(RelativeLayout.LayoutParams.MATCH_PARENT,toolKit.size(75),new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
		rlMain.addView(filterOptions);
		// FilterThumbsView works from the same thumbnail path and answers through BITMAP_LISTENER
		// once its filtered previews exist.
		imageView = new FilterThumbsView(toolKit,potentialUpload.getThumbnailFile().getPath(),BITMAP_LISTENER);



		// The palette dialog is created once here and reused on every tap of the paint button.
		colorDialog = new ColorPalleteDialog(toolKit.context,toolKit,COLOR_LISTENER);
	}

	private View.OnClickListener PAINT_OPTIONS = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			colorDialog.show();
		}
	};

	private ColorPalleteDialog.ColorSavedListener COLOR_LISTENER = new ColorPalleteDialog.ColorSavedListener() {
		@Override
		public void onColorSaved(int color) {
			imageSurface.setPaintColor(color);
		}
	};

	private FilterThumbsView.FilteredBitmapReadyListener BITMAP_LISTENER = new FilterThumbsView.FilteredBitmapReadyListener() {
		@Override
		public void onThumbnailReady(Bitmap[] bitmap, int previewSize) {
			// The strip is marked ready before it receives the thumbnails; previewSize is not
			// used.
			filterOptions.setAreFiltersReady(true);
			filterOptions.setThumbs(bitmap);
		}
	};

	@Override public void onGreyScale() {
		imageSurface.applyGreyScale();
	}
	@Override public void onInvert() {
		imageSurface.applyInvert();
	}

	@Override public void onPaint() {
		// Only this choice reveals the colour button; the colours picked there reach the surface
		// through COLOR_LISTENER.
		flPaintOptions.setVisibility(View.VISIBLE);
		imageSurface.applyPaint();
	}

	@Override public void onSepia() {
		imageSurface.applySepia();
	}
	@Override public void onNegative() {

	}
	@Override public void onAlphaBlue() {
		imageSurface.applyAlphaBlue();
	}
	@Override public void onAlphaPink() {
		imageSurface.applyAlphaPink();
	}
	@Override public void onGreenFilter() {
		imageSurface.applyGreen();
	}
	@Override public void onBinary() {
		imageSurface.applyBinary();
	}
	@Override public void onCircleCrop() {
		imageSurface.applyCircle();
	}
	@Override public void onVignette() {
		imageSurface.applyVignette();
	}
	@Override public void onVintage() {
		imageSurface.applyVintage();
	}

	@Override public void onRotate(int degree) {
		// The degree value from the options view is passed to the surface unchanged.
		imageSurface.applyRotate(degree);
	}

	@Override public void onContrast(float contrast) {

	}

	@Override public void onSaturate(float saturation) {

	}


	@Override public void onBrightness(float brightness) {

	}
}
