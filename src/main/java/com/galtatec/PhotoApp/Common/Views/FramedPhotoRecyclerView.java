/*
 * Wraps a given PhotoRecyclerView in a FrameLayout built on the ToolKit's context, adding it as
 * the only child and exposing it through getRecyclerView.
 */
package com.galtatec.PhotoApp.Common.Views;

import android.support.v7.widget.PhotoRecyclerView;
import android.widget.FrameLayout;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;

public class FramedPhotoRecyclerView extends FrameLayout {
    
    protected PhotoRecyclerView recyclerView;
	
	public FramedPhotoRecyclerView(ToolKit toolKit, PhotoRecyclerView recyclerView) {
		super(toolKit.context);
		
		this.recyclerView = recyclerView;
		addView(this.recyclerView);
	}
	
	public PhotoRecyclerView getRecyclerView() { return recyclerView; }
}
