/*
 * Builds a horizontal row with a right-arrow icon and a vertically paged picker of suggested event
 * types, and tracks which type is chosen. updateAdapter rebuilds the shared typesArray from a
 * SuggestedEventTypes value, puts the default type last when there is one, and then moves the
 * pager to the matching entry. The pager reports page changes through SELECTION_LISTENER, which
 * sets selectedType to the entry at the new index. Because of this, typesArray must be filled
 * before the pager can move to a page. getSelectedType returns whatever the last update or page
 * change left behind.
 */
package com.galtatec.PhotoApp.Common.Views;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.Library.Views.Pickers.AbstractPicker;
import com.galtatec.Library.Views.Pickers.VerticalViewPager;
import com.galtatec.Library.Views.Pickers.ViewPagerContainer;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Events.V1.SuggestedEventType;
import com.galtatec.PhotoApp.Common.Models.Events.V1.SuggestedEventTypes;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.R;

import java.util.ArrayList;

public class EventPicker extends LinearLayout {

	private final ToolKit toolKit;
	
	private ViewPagerContainer container;
	private VerticalViewPager typePager;
	private EventTypeAdapter adapter;
	
	/**
	 * This list backs both the adapter and the listener. It holds the suggested types in their
	 * given order, followed by the default type if one exists.
	 */
	private ArrayList<SuggestedEventType> typesArray = new ArrayList<SuggestedEventType>();
	private SuggestedEventTypes suggestedEventTypes;
	private SuggestedEventType selectedType;
	
	/**
	 * Only the event-type callback does anything. It expects the index to fall within typesArray.
	 */
	private AbstractPicker.OnSelectionChangeListener SELECTION_LISTENER = new AbstractPicker.OnSelectionChangeListener() {
		@Override
		public void onMonthChanged(int newValue) { }
		@Override
		public void onEventTypeChanged(int newValue) {
			selectedType = typesArray.get(newValue);
		}
		@Override
		public void onDayChanged(int newValue) { }
		@Override
		public void onYearChanged(int newValue) { }
		@Override
		public void onAlbumChanged(int newValue) { }
	};
	
	public EventPicker(ToolKit toolKit) {
		super(toolKit.context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		this.toolKit = toolKit;
		
		setPadding(toolKit.dim.size(6), 0, 0, 0);
		
		Icon rightArrow = new Icon(this.toolKit.context, R.string.ic_arrow_slim_right, Color.WHITE);
		rightArrow.setIncludeFontPadding(false);
		rightArrow.setLayoutParams(LayoutHelper.paramsL(toolKit.dim.size(55), toolKit.dim.size(55)));
		addView(rightArrow);
		
		container = new ViewPagerContainer(getContext());
		container.setLayoutParams(LayoutHelper.paramsL(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(container);
		
		adapter = new EventTypeAdapter();
		
		typePager = new VerticalViewPager(this.toolKit.context, AbstractPicker.PagerType.EVENT_TYPE);
		typePager.setAdapter(adapter);
		// Up to seven pages on each side stay built, and turning off child clipping lets them draw
		// outside the pager's bounds.
		typePager.setOffscreenPageLimit(7);
		typePager.setClipChildren(false);
		typePager.setLayoutParams(LayoutHelper.paramsL(LayoutParams.WRAP_CONTENT, toolKit.dim.size(50)));
		container.addView(typePager);
		// This links the pager to SELECTION_LISTENER, so page changes update selectedType.
		container.setPager(typePager, SELECTION_LISTENER);
	}
	
	public void updateAdapter(SuggestedEventTypes suggestedEventTypes, SuggestedEventType selectedType) {
		Log.v("Photo.Debug.Create.Event", "EventPicker updateAdapter");
		this.suggestedEventTypes = suggestedEventTypes;
		this.selectedType = selectedType;
		
		// Clearing first means repeated calls replace the list instead of adding to it.
		typesArray.clear();
		
		if (this.suggestedEventTypes != null) {
			Log.v("Photo.Debug.Create.Event", "EventPicker updateAdapter this.suggestedEventTypes != null: " + this.suggestedEventTypes.getTypes().size());
			typesArray.addAll(this.suggestedEventTypes.getTypes());
		}
		boolean hasDefault = false;
		if (this.suggestedEventTypes != null && this.suggestedEventTypes.getDefaults() != null) {
			hasDefault = true;
			Log.v("Photo.Debug.Create.Event", "EventPicker updateAdapter this.suggestedEventTypes.getDefaults() != null");
			typesArray.add(this.suggestedEventTypes.getDefaults());
		}
		
		Log.v("Photo.Debug.Create.Event", "EventPicker updateAdapter typesArray: " + typesArray.size());
		
		// This notification must come before setCurrentItem so the pager knows the new page count.
		// Because getItemPosition returns POSITION_NONE, every page is rebuilt.
		adapter.notifyDataSetChanged();
		
		// Example: suggested types [A, B] plus a default D give [A, B, D]. A selected default goes
		// to index 2. A selected type described "b" matches B at index 1, since the comparison
		// ignores case. A type with no usable description goes to index 0, and selectedType
		// becomes A.
		if (this.selectedType != null) {
			if (hasDefault && this.selectedType.isDefault()) {
				typePager.setCurrentItem(typesArray.size()-1);
				return;
			}
			else {
				if (StringUtil.isGoodString(this.selectedType.getDescription())) {
					for (int i = 0; i < typesArray.size(); i++) {
						if (this.selectedType.getDescription().equalsIgnoreCase(typesArray.get(i).getDescription())) {
							typePager.setCurrentItem(i);
							return;
						}
					}
					// When no description matches, the pager is not moved, and selectedType stays
					// the object that was passed in rather than an entry of typesArray.
					return;
				}
				else if (!typesArray.isEmpty()){
					this.selectedType = typesArray.get(0);
					typePager.setCurrentItem(0);
					return;
				}
			}
		}
		
		// This is reached only when selectedType is null. An empty list leaves it null.
		if (!typesArray.isEmpty()) {
			this.selectedType = typesArray.get(0);
			typePager.setCurrentItem(0);
		}
	}
	
	public SuggestedEventType getSelectedType() {
		return selectedType;
	}
	
	/**
	 * This only stores the value and does not move the pager.
	 */
	public void setSelectedType(SuggestedEventType selectedType) {
		this.selectedType = selectedType;
		if (this.selectedType != null) {
		}
	}
	
	private class EventTypeAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			return typesArray.size();
		}
		@Override
		public boolean isViewFromObject(View v, Object o) {
			// Each page's key object is its TextView itself.
			return v == o;
		}
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TextView tv = new TextView(getContext());
			tv.setText(typesArray.get(position).getDescription());
			tv.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, toolKit.dim.size(55)));
			tv.setBackgroundColor(Color.TRANSPARENT);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			tv.setTypeface(Font.THIN.get(toolKit.context));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(35));
			// Each page is inserted at child index 0 of the container.
			container.addView(tv, 0);
			return tv;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object v) {
			container.removeView((TextView)v);
		}
	}
}
