/*
 * Draws one staggered-grid cell: a media thumbnail with a video overlay and a play icon stacked on
 * top. ViewDimensions is computed from the screen width and gives a half-width cell with square
 * defaults. recycle restores those defaults. setData(Media) resizes the cell to the media's aspect
 * ratio and pins the image to the left or right by even or odd position.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main;

import android.graphics.Color;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Media.V1.Media;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaFormat;
import com.galtatec.PhotoApp.Common.Views.AsyncImageView;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Features.Upload.Models.PotentialUpload;

public class ThumbView extends FrameLayout {

	public final ViewDimensions dimensions;
	
	public final AsyncImageView imgMedia;
	public final View overlay;
	public final Icon iconPlay;
	
	public ThumbView(final ToolKit toolKit, final ViewDimensions dimen) {
		super(toolKit.context);
		
		this.dimensions = dimen;
		
		imgMedia = toolKit.newAsyncImageView();
		overlay = toolKit.newView();
		iconPlay = toolKit.newIcon();
		
		this.setLayoutParams(dimensions.params);
		
		overlay.setBackgroundColor(toolKit.getColor(2131296284));
		
		iconPlay.setTextColor(Color.WHITE);
		iconPlay.setText(2131165396);
		
		imgMedia.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		addView(imgMedia);
		addView(overlay);
		addView(iconPlay);
		
		// Calling recycle here makes a new cell start in the same blank state as a reused one.
		recycle();
	}
	
	/**
	 * Puts the cell and its children back to the square default size, clears the image and hides
	 * the video overlay and icon, so a reused cell shows nothing from its last item.
	 */
	public void recycle()
	{
		// Only the height is reset, on whatever params the cell has now; after setData that is its
		// own instance, and the width stays totalWidth either way.
		getLayoutParams().height = dimensions.params.height;
		// The cast picks the String overload of setData, so a null argument is not ambiguous.
		imgMedia.setData((String) null);
		imgMedia.setLayoutParams(dimensions.paramsDefault);
		overlay.setLayoutParams(dimensions.paramsDefault);
		iconPlay.setLayoutParams(dimensions.paramsDefault);
		
		overlay.setVisibility(View.GONE);
		iconPlay.setVisibility(View.GONE);
	}
	
	public void setData(final Media media, final int position)
	{
		// With no media, or no default format, the cell stays a blank default square.
		if(media == null)
		{
			recycle();
			return;
		}
		
		final MediaFormat format = media.getDefaultFormat();
		
		if(format == null)
		{
			recycle();
			return;
		}
		
		final int imgWidth = dimensions.defaultWidth;
		// The product height*width is taken in int before the float division. Example:
		// defaultWidth 536 with a 1000x1500 format gives 1500*536/1000 = 804, and with padding 2
		// the total height is 808.
		final int imgHeight = (int)( ((float)(format.getHeight()*imgWidth))/((float)format.getWidth()) );
		final int totalHeight = dimensions.padding + imgHeight + dimensions.padding;
		
		// Fresh params are built each time, so the shared dimensions.params object used for
		// default cells is never resized.
		final StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(dimensions.totalWidth, totalHeight);
		params.setFullSpan(false);
		this.setLayoutParams(params);
		
		((StaggeredGridLayoutManager.LayoutParams)this.getLayoutParams()).height = totalHeight;
		
		final FrameLayout.LayoutParams targetParams = LayoutHelper.paramsF(imgWidth, imgHeight);
		// Even positions are pinned to the left and odd ones to the right, so position 3 goes
		// right; vertical centring leaves padding above and below.
		targetParams.gravity = Gravity.CENTER_VERTICAL | (position%2 == 0 ? Gravity.LEFT : Gravity.RIGHT);
		
		// All three children share one params object, so the overlay and the play icon cover
		// exactly the image area.
		imgMedia.setLayoutParams(targetParams);
		overlay.setLayoutParams(targetParams);
		iconPlay.setLayoutParams(targetParams);
		
		overlay.setVisibility(media.isVideo() ? View.VISIBLE : View.GONE);
		iconPlay.setVisibility(media.isVideo() ? View.VISIBLE : View.GONE);
		
		imgMedia.setData(format.getUrl());
	}
	
	public void setData(final PotentialUpload media, final int position)
	{
		if(media == null)
		{
			recycle();
		}
	}
	
	public static class ViewDimensions
	{
		public final int padding;
		public final int totalWidth;
		public final int defaultWidth;
		public final int targetPlayIconDim;
		
		public final LayoutParams paramsDefault;
		public final StaggeredGridLayoutManager.LayoutParams params;
		
		public ViewDimensions(final ToolKit toolKit)
		{
			this.padding = toolKit.size(1f);
			// For a 1080-pixel screen, totalWidth is 540, and defaultWidth is 540 minus twice the
			// padding.
			this.totalWidth = toolKit.dim.width/2;
			this.defaultWidth = (totalWidth - padding - padding);
			this.targetPlayIconDim = (toolKit.dim.width/4);	
			
			this.paramsDefault = LayoutHelper.paramsF(defaultWidth, defaultWidth, Gravity.CENTER);
			
			params = new StaggeredGridLayoutManager.LayoutParams(totalWidth, totalWidth);
			// Not full span, so each cell takes one column of the grid.
			params.setFullSpan(false);
		}
	}
	
}
