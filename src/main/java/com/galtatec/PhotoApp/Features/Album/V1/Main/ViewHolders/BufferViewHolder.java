/*
 * Supplies a blank album row: a FrameLayout holding a Space as tall as the nav bar. ViewDimensions
 * builds two layouts once from the ToolKit. One is a full-width, wrap-height grid layout marked
 * full span. The other is the layout for the Space.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Space;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;

public class BufferViewHolder extends AbstractAlbumViewHolder {

	protected BufferViewHolder(View itemView) {
		super(itemView);
	}

	public static class BufferView extends FrameLayout
	{
		protected final Space viewBuffer;
		
		public BufferView(final ToolKit toolKit, final ViewDimensions dimensions)
		{
			super(toolKit.context);
			
			viewBuffer = new Space(toolKit.context);
			viewBuffer.setLayoutParams(dimensions.paramsBuffer);
			addView(viewBuffer);
		}
	}
	
	public static class ViewDimensions
	{
		public final StaggeredGridLayoutManager.LayoutParams paramsMain;
		public final FrameLayout.LayoutParams paramsBuffer;
		
		public ViewDimensions(final ToolKit toolKit)
		{
			paramsMain = new StaggeredGridLayoutManager.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			// Full span makes this row stretch across every column of the staggered grid, unlike
			// the thumbnail cells.
			paramsMain.setFullSpan(true);
			
			// The buffer's height is the nav bar height, so the row takes exactly that much space.
			paramsBuffer = LayoutHelper.paramsF(FrameLayout.LayoutParams.MATCH_PARENT, toolKit.dim.navBarHeight);
		}
	}
	
}
