/*
 * Inflates the header_recycler_footer layout and keeps its root RelativeLayout, along with the
 * header FrameLayout, PhotoRecyclerView and footer FrameLayout found by id. All four are final and
 * set once in the constructor. Each cast throws ClassCastException if the view under that id is of
 * another type.
 */
package com.galtatec.PhotoApp.Common.Views;

import android.support.v7.widget.PhotoRecyclerView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.R;

public class HeaderFooterRecyclerView {

	public final RelativeLayout contentView;
	public final FrameLayout header;
	public final PhotoRecyclerView recyclerView;
	public final FrameLayout footer;
	
	public HeaderFooterRecyclerView(ToolKit toolKit) {
		contentView =  (RelativeLayout) toolKit.inflate(R.layout.header_recycler_footer);
		header = (FrameLayout) contentView.findViewById(R.id.frame_header);
		recyclerView = (PhotoRecyclerView) contentView.findViewById(R.id.recycler_view);
		footer = (FrameLayout) contentView.findViewById(R.id.frame_footer);
	}
}
