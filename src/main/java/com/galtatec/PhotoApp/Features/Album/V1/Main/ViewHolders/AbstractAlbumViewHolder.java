/*
 * Base holder for album rows; recycle is an empty hook that subclasses can override to clear their
 * row state.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders;

import android.support.v7.widget.PhotoRecyclerView;
import android.view.View;

public abstract class AbstractAlbumViewHolder extends PhotoRecyclerView.ViewHolder {

	public AbstractAlbumViewHolder(View itemView) {
		super(itemView);
	}
	
	public void recycle()
	{
		
	}
	
}
