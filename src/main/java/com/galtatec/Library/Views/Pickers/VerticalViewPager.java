/*
 * ViewPager made to page vertically. Each touch has its axes swapped and rescaled before the
 * normal paging logic sees it. A page transformer cancels the horizontal slide, stacks pages by
 * height and fades them by their distance from the current page. ALBUM pagers also clear the
 * background of pages that are not centred.
 */
package com.galtatec.Library.Views.Pickers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.galtatec.Library.Views.RoundedCornerDrawable;

public class VerticalViewPager extends ViewPager
{
	public final AbstractPicker.PagerType type;
	private final RoundedCornerDrawable background = null;

	public VerticalViewPager(Context context, AbstractPicker.PagerType type)
	{
		super(context);
		this.type = type;
		init();
	}

	private void init()
	{
		setPageTransformer(true, new VerticalPageTransformer());
		setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
	}

	private class VerticalPageTransformer implements ViewPager.PageTransformer
	{
		@Override
		public void transformPage(View view, float position)
		{
			if (position < -3)
			{
				view.setAlpha(0);
			}
			else if(position <= 3)
			{
				// The cast truncates toward zero, so 0.6 counts as the current page with full
				// alpha and -1.4 as one page away with 0.5.
				switch((int) position)
				{
					case -3:
						view.setAlpha(.12f);
						break;
					case -2:
						view.setAlpha(.25f);
						if(type == AbstractPicker.PagerType.ALBUM)
							view.setBackground(null);
						break;
					case -1:
						view.setAlpha(.5f);
						if(type == AbstractPicker.PagerType.ALBUM)
							view.setBackground(null);
						break;
					case 0:
						view.setAlpha(1);
						if(type == AbstractPicker.PagerType.ALBUM)
							view.setBackground(background);
						break;
					case 1:
						view.setAlpha(.5f);
						if(type == AbstractPicker.PagerType.ALBUM)
							view.setBackground(null);
						break;
					case 2:
						view.setAlpha(.25f);
						if(type == AbstractPicker.PagerType.ALBUM)
							view.setBackground(null);
						break;
					case 3:
						view.setAlpha(.12f);
						break;

				}

				// The X shift undoes the pager's own slide, e.g. position 1 and width 200 give
				// -200. Y then moves the page one height per position.
				view.setTranslationX(view.getWidth() * -position);
				float yPosition = position * view.getHeight();
				view.setTranslationY(yPosition);
			}
			else
			{
				view.setAlpha(0);
			}
		}
	}

	/**
		 * Swaps the X and Y coordinates of your touch event.
		 */
	private MotionEvent swapXY(MotionEvent ev)
	{
		// Each coordinate is scaled to the other axis's extent, e.g. on a 200 by 400 view a touch
		// at 20,300 becomes 150,40. The event is changed in place.
		float width = getWidth();
		float height = getHeight();

		float newX = (ev.getY() / height) * width;
		float newY = (ev.getX() / width) * height;

		ev.setLocation(newX, newY);

		return ev;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		 return super.onTouchEvent(swapXY(ev));
	}

}
