/*
 * Spaces the guest list rows: each row gets a bottom gap and equal left and right insets that
 * center a dim.size(300) wide column inside dim.width. Only the first row also gets a top gap of
 * the same size, so no gap is counted twice between rows.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.GuestListRecycler;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;

public class GuestListDecorator extends RecyclerView.ItemDecoration
{
	private int  leftSpace;
	private int  rightSpace;
	private int vertSpace;
	public GuestListDecorator(PhotoDimensions dim)
	{
		vertSpace = dim.size(10);
		leftSpace = rightSpace = (dim.width - dim.size(300)) / 2;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		outRect.bottom = vertSpace;
		outRect.left = leftSpace;
		outRect.right = rightSpace;
		if (parent.getChildPosition(view) == 0)
		{
			outRect.top = vertSpace;
		}
	}
}
