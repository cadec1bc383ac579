/*
 * Adds a full-span empty row to the staggered album grid. BufferView wraps a Space sized by
 * ViewDimensions, whose height is the toolkit's header height.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;

public class NotificationHeaderViewHolder extends AbstractAlbumViewHolder
{
	public NotificationHeaderViewHolder(View itemView)
	{
		super(itemView);
	}

	public static class BufferView extends FrameLayout
	{
		protected final Space viewBuffer;

		public BufferView(ToolKit toolKit, ViewDimensions dimensions)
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
		public final FrameLayout.LayoutParams                paramsBuffer;

		public ViewDimensions(ToolKit toolKit)
		{
			paramsMain = new StaggeredGridLayoutManager.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Full span keeps the spacer across every grid column rather than in a single lane.
			paramsMain.setFullSpan(true);
			// Matches the header height, so content below starts clear of the header.
			paramsBuffer = LayoutHelper.paramsF(LinearLayout.LayoutParams.MATCH_PARENT, toolKit.dim.headerHeight);
		}
	}
}
