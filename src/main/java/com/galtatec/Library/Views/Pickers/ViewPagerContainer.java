/*
 * Vertical LinearLayout that hosts one VerticalViewPager and forwards touches on the container to
 * the pager. Scrolling repaints the unclipped container, and each selected page index goes to the
 * listener method that matches the pager's type. setPager must run before the first page change,
 * since onPageSelected reads both the pager and the listener.
 */
package com.galtatec.Library.Views.Pickers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ViewPagerContainer extends LinearLayout implements ViewPager.OnPageChangeListener
{
	private VerticalViewPager mPager;
	private boolean mNeedsRedraw = false;
	private int currentPage = 0;
	private AbstractPicker.OnSelectionChangeListener listener;

	public ViewPagerContainer(Context context)
	{
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		setOrientation(LinearLayout.VERTICAL);
		init();
	}

	private void init()
	{
		setClipChildren(false);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setPager(VerticalViewPager pager, AbstractPicker.OnSelectionChangeListener listener)
	{
		mPager = pager;
		mPager.setOnPageChangeListener(this);
		this.listener = listener;
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{

		// Touches that land on the container itself, such as the area around the pager, are passed
		// to the pager; with no pager set they are not consumed.
		return mPager != null ? mPager.dispatchTouchEvent(ev) : false;

	}



	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		invalidate();
	}

	@Override
	public void onPageSelected(int position)
	{
		currentPage = position;

		if(mPager.type == AbstractPicker.PagerType.MONTH)
			listener.onMonthChanged(currentPage);
		else if(mPager.type == AbstractPicker.PagerType.DAY)
			listener.onDayChanged(currentPage);
		else if(mPager.type == AbstractPicker.PagerType.YEAR)
			listener.onYearChanged(currentPage);
		else if(mPager.type == AbstractPicker.PagerType.ALBUM)
			listener.onAlbumChanged(currentPage);
		else if(mPager.type == AbstractPicker.PagerType.EVENT_TYPE)
			listener.onEventTypeChanged(currentPage);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		mNeedsRedraw = (state != ViewPager.SCROLL_STATE_DRAGGING);
		// When scrolling settles, repaints now and again 100 ms later.
		if (state == ViewPager.SCROLL_STATE_IDLE)
		{
			invalidate();
			postInvalidateDelayed(100);
		}
	}

	public int getCurrentPage() {return currentPage; }

}
