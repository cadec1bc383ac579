/*
 * Inflates the header_scroll_footer layout and keeps typed references to its root, a header frame,
 * a scroll view and a footer frame, so callers can fill each part directly.
 */
package com.galtatec.PhotoApp.Common.Views;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.R;

public class HeaderFooterLayout {

	public final RelativeLayout contentView;
	public final FrameLayout header;
	public final ScrollView scrollView;
	public final FrameLayout footer;
	
	public HeaderFooterLayout(ToolKit toolKit) {
		contentView =  (RelativeLayout) toolKit.inflate(R.layout.header_scroll_footer);
		// Header and footer are found by numeric ids. The casts throw if those ids name views of
		// another type.
		header = (FrameLayout) contentView.findViewById(2131427421);
		scrollView = (ScrollView) contentView.findViewById(R.id.scroll_view);
		footer = (FrameLayout) contentView.findViewById(2131427423);
	}
}
