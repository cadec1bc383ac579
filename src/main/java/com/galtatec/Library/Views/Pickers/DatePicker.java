/*
 * Date spinner built from three vertical pagers for month, day and year, each wrapped in a
 * ViewPagerContainer and filled with TextView pages by an inner adapter. The constructor only
 * creates these views; the caller adds them with the set...PagerParams and line setters, and the
 * call order sets the child order. Page params, typeface and text size should be set first, since
 * adapters read them as each page is created. A page change goes from the container to
 * SELECTION_CHANGED, which stores the selection and resizes the day pager to the month's length.
 */
package com.galtatec.Library.Views.Pickers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;

import java.util.Calendar;

public class DatePicker extends AbstractPicker
{
	/**
	 * Layout params given to every page TextView; null until setSpinnerPageParams is called.
	 */
	private LinearLayout.LayoutParams spinnerParams;
	private float textSize;

	private String[] monthArray = ABRV_MONTHS;

	private View leftLine;
	private View rightLine;

	private final VerticalViewPager monthPager;
	private final MonthViewAdapter monthAdapter;
	private final ViewPagerContainer monthContainer;

	private final VerticalViewPager dayPager;
	private final DayViewAdapter dayAdapter;
	private final ViewPagerContainer dayContainer;

	private final VerticalViewPager yearPager;
	private final YearViewAdapter yearAdapter;
	private final ViewPagerContainer yearContainer;

	/**
	 * setMonth and setDay hold zero-based page indexes, and setYear holds the year value itself. A
	 * setYear of -1 means no year has been chosen, so getYear falls back to YEARS[50].
	 */
	private int setMonth = 0;
	private int setDay = 0;
	private int setYear = -1;

	private Typeface typeFace = null;


	public DatePicker(Context context)
	{
		super(context);

		leftLine = new View(context);

		LinearLayout.LayoutParams spinnerContainerParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

		monthContainer = new ViewPagerContainer(getContext());
		monthContainer.setLayoutParams(spinnerContainerParams);

		monthAdapter = new MonthViewAdapter();
		monthPager = new VerticalViewPager(context, PagerType.MONTH);
		monthPager.setAdapter(monthAdapter);
		// Keeps pages on each side of the current one attached, and with clipping off lets them
		// draw outside the pager. This keeps the neighbours faded by the page transformer visible.
		monthPager.setOffscreenPageLimit(5);
		monthPager.setClipChildren(false);

		dayContainer = new ViewPagerContainer(getContext());
		dayContainer.setLayoutParams(spinnerContainerParams);

		dayAdapter = new DayViewAdapter();
		dayPager = new VerticalViewPager(context, PagerType.DAY);
		dayPager.setAdapter(dayAdapter);
		dayPager.setOffscreenPageLimit(7);
		dayPager.setClipChildren(false);

		yearContainer = new ViewPagerContainer(getContext());
		yearContainer.setLayoutParams(spinnerContainerParams);

		yearAdapter = new YearViewAdapter();
		yearPager = new VerticalViewPager(getContext(), PagerType.YEAR);
		yearPager.setAdapter(yearAdapter);
		yearPager.setOffscreenPageLimit(5);
		yearPager.setClipChildren(false);

		rightLine = new View(context);

		// Starts on year page 50, the same index getYear falls back to. No listener is registered
		// yet, so setYear stays -1 until a later page change or a setYear call.
		yearPager.setCurrentItem(50);

	}

	/**
	 * Appends the line only when add is true. A view can have only one parent, so a second call
	 * with add true throws IllegalStateException.
	 */
	public void setLeftLineParams(LinearLayout.LayoutParams leftLineParams, int background, boolean add)
	{
		leftLine.setLayoutParams(leftLineParams);
		leftLine.setBackgroundColor(background);

		if(add)
			addView(leftLine);
	}

	public void setRightLineParams(LinearLayout.LayoutParams rightLineParams, int background, boolean add)
	{
		rightLine.setLayoutParams(rightLineParams);
		rightLine.setBackgroundColor(background);

		if(add)
			addView(rightLine);
	}

	/**
	 * Adds the month container as the next child and registers SELECTION_CHANGED through it. Like
	 * the day and year variants, call it at most once, since the container and pager can each have
	 * only one parent.
	 */
	public void setMonthPagerParams(LinearLayout.LayoutParams monthParams)
	{
		addView(monthContainer);
		monthPager.setLayoutParams(monthParams);
		monthContainer.addView(monthPager);
		monthContainer.setPager(monthPager, SELECTION_CHANGED);
	}

	public void setDayPagerParams(LinearLayout.LayoutParams dayParams)
	{
		addView(dayContainer);
		dayPager.setLayoutParams(dayParams);
		dayContainer.addView(dayPager);
		dayContainer.setPager(dayPager, SELECTION_CHANGED);
	}

	public void setYearPagerParams(LinearLayout.LayoutParams yearParams)
	{
		addView(yearContainer);
		yearPager.setLayoutParams(yearParams);
		yearContainer.addView(yearPager);
		yearContainer.setPager(yearPager, SELECTION_CHANGED);
	}


	/**
	 * Only pages created after this call use the new params; typeface and text size behave the
	 * same way.
	 */
	public void setSpinnerPageParams(LinearLayout.LayoutParams spinnerParams)
	{
		this.spinnerParams = spinnerParams;

	}

	public void setTypeFacePage(Typeface tf)
	{
		this.typeFace = tf;
	}

	public void setPageTextSize(float pageTextSize)
	{
		textSize = pageTextSize;
	}

	/**
	 * The chosen labels appear only on month pages created after the call.
	 */
	public void setMonthDisplay(boolean fullMonth)
	{
		if(fullMonth)
		{
			monthArray = FULL_MONTHS;
		}
		else
		{
			monthArray = ABRV_MONTHS;
		}
	}

	/**
	 * A year has 366 days exactly when it is a leap year, e.g. 2024 gives true and 2023 gives
	 * false.
	 */
	public boolean isLeapYear(int year)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		return cal.getActualMaximum(Calendar.DAY_OF_YEAR) > 365;
	}

	public int getMonth() { return setMonth; }

	/**
	 * Full English names, or three-letter forms except Sept. May is the same either way, and an
	 * index outside 0 to 11 gives N/A.
	 */
	public String getMonthName(boolean full)
	{

		String abrvString = "";

		switch(setMonth)
		{
			case 0:
				abrvString = full ? "January" : "Jan";
				break;
			case 1:
				abrvString = full ? "February" : "Feb";
				break;
			case 2:
				abrvString = full ? "March" : "Mar";
				break;
			case 3:
				abrvString = full ? "April" : "Apr";
				break;
			case 4:
				abrvString = "May";
				break;
			case 5:
				abrvString = full ? "June" : "Jun";
				break;
			case 6:
				abrvString = full ? "July" : "Jul";
				break;
			case 7:
				abrvString = full ? "August" : "Aug";
				break;
			case 8:
				abrvString = full ? "September" : "Sept";
				break;
			case 9:
				abrvString = full ? "October" : "Oct";
				break;
			case 10:
				abrvString = full ? "November" : "Nov";
				break;
			case 11:
				abrvString = full ? "December" : "Dec";
				break;
			default:
				abrvString = "N/A";
		}

		return abrvString;
	}

	public void setMonth(int month)
	{
		// Only 0 to 11 is accepted, the zero-based page index that getMonth returns.
		if(month < 0 || month > 11) return;
		setMonth = month;
		// Once a listener is registered, moving to a different page fires onPageSelected, which
		// stores the index again and resizes the day pager.
		if(monthPager != null)
			monthPager.setCurrentItem(month);
	}

	/**
	 * Compares both the first three letters and the whole string to each label, ignoring case. A
	 * later match overrides an earlier one, and no match leaves the pager where it is. Only the
	 * pager moves here; the stored month changes through onPageSelected.
	 */
	public void setMonth(String month)
	{
		int setMonth = -1;
		String subString = month;
		if(subString.length() > 3)
			subString = month.substring(0, 3);

		for(int i =0; i < monthArray.length; i++)
		{
			if(subString.equalsIgnoreCase(monthArray[i]) || month.equalsIgnoreCase(monthArray[i]))
				setMonth = i;
		}
		if(monthPager != null && setMonth >= 0)
			monthPager.setCurrentItem(setMonth);
	}

	public int getDay() { return setDay + 1; }

	/**
	 * Ordinal suffix by day: 1, 21 and 31 take st, 2 and 22 take nd, 3 and 23 take rd, and every
	 * other day takes th. So 12 gives 12th and 23 gives 23rd.
	 */
	public String getDayString()
	{
		int endDay = setDay + 1;
		String endStr = endDay != 1 && endDay != 21 && endDay != 31
				? endDay != 2 && endDay != 22 ? endDay != 3 && endDay != 23 ? endDay + "th" : endDay + "rd" : endDay + "nd" : endDay + "st";
		return endStr;
	}

	public void setDay(int day)
	{
		setDay = day;
		int zeroIndex = setDay - 1;
		// The pager moves only when day minus one lies between 0 and the adapter's current count,
		// inclusive.
		if(dayPager != null && zeroIndex >= 0 && zeroIndex <= dayAdapter.getCount())
			dayPager.setCurrentItem(setDay);
	}

	public int getYear()
	{
		return setYear <= 0 ? YEARS[50] : setYear;
	}

	/**
	 * Looks the year up in YEARS. A year not found changes nothing, and if a year appears twice
	 * the last index wins.
	 */
	public void setYear(int year)
	{
		int setYear = -1;
		for(int i =0; i<YEARS.length; i++)
		{
			if(year == YEARS[i])
			{
				setYear = i;
				this.setYear = year;
			}
		}
		if(yearPager != null && setYear >= 0)
			yearPager.setCurrentItem(setYear);
	}

	/**
	 * Receives raw page indexes from the three containers; the album and event type callbacks do
	 * nothing here.
	 */
	private AbstractPicker.OnSelectionChangeListener SELECTION_CHANGED = new AbstractPicker.OnSelectionChangeListener()
	{
		@Override
		public void onMonthChanged(int month)
		{
			Log.d(".WedPics.Debug.DatePicker", "Month selected " + month);
			setMonth = month;
			// Sets the day page count from the zero-based month: 0, 2, 4, 6, 7, 9 and 11 get 31,
			// month 1 gets 28 or 29 depending on the current year, and the rest get 30. For
			// example, month 1 in 2024 gives 29.
			if(month == 0 || month == 2 || month == 4 || month == 6 || month == 7 || month == 9 || month == 11)
				dayAdapter.setCount(31);
			else if(month == 1 && !isLeapYear(getYear()))
				dayAdapter.setCount(28);
			else if(month == 1 && isLeapYear(getYear()))
				dayAdapter.setCount(29);
			else
				dayAdapter.setCount(30);
		}

		@Override
		public void onDayChanged(int day)
		{
			setDay = day;
		}

		@Override
		public void onYearChanged(int year)
		{
			// The page index is turned into a year value. Only February's length depends on the
			// year, so other months keep their count.
			DatePicker.this.setYear = YEARS[year];
			if(setMonth == 1)
				dayAdapter.setCount(isLeapYear(getYear()) ? 29 : 28);
		}

		@Override
		public void onAlbumChanged(int album) {}

		@Override
		public void onEventTypeChanged(int type) {}
	};




	/**
	 * Day pages show position plus one. The count starts at 30 until the first month change sets
	 * it.
	 */
	private class DayViewAdapter extends PagerAdapter
	{
		private int count = 30;
		@Override
		public int getCount()
		{
			return count;
		}
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			TextView view = new TextView(getContext());
			view.setText("" + (position+1));
			view.setLayoutParams(spinnerParams);
			view.setTextColor(Color.WHITE);
			view.setGravity(Gravity.CENTER);
			if(typeFace != null)
				view.setTypeface(typeFace);
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			container.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((TextView)object);
		}

		public void setCount(int count)
		{
			this.count = count;
			// Makes the pager reread getCount; the default getItemPosition keeps pages that were
			// already created.
			notifyDataSetChanged();
		}

	}

	private class MonthViewAdapter extends PagerAdapter
	{

		@Override
		public int getCount()
		{
			return monthArray.length;
		}
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			TextView view = new TextView(getContext());
			view.setText(monthArray[position]);
			view.setLayoutParams(spinnerParams);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setTextColor(Color.WHITE);
			view.setGravity(Gravity.CENTER);
			if(typeFace != null)
				view.setTypeface(typeFace);
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			container.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((TextView)object);
		}

	}

	/**
	 * Page i shows YEARS[i], the same index that onYearChanged maps back to a year.
	 */
	private class YearViewAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return YEARS.length;
		}
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			TextView view = new TextView(getContext());
			view.setText(YEARS[position] + "");
			view.setLayoutParams(spinnerParams);
			view.setTextColor(Color.WHITE);
			view.setGravity(Gravity.CENTER);
			if(typeFace != null)
				view.setTypeface(typeFace);
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			container.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((TextView)object);
		}

	}
}
