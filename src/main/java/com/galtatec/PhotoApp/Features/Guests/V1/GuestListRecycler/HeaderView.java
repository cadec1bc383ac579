/*
 * Builds a header row in code: a horizontal, vertically centered line with a white title text
 * followed by a small white icon. All sizes come from dim.size, and the title size is set in raw
 * pixels so it follows those scaled values. setData puts the title in place and shows the icon
 * only when the title is Hosts, ignoring case. Any other title hides the icon and takes it out of
 * the layout.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.GuestListRecycler;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.R;

public class HeaderView extends LinearLayout
{
	private TextView tvTitle;
	private Icon icon;

	public HeaderView(ToolKit toolKit, PhotoDimensions dim)
	{
		super(toolKit.context);
		setLayoutParams(LayoutHelper.paramsL(ViewGroup.LayoutParams.MATCH_PARENT, dim.size(30)));
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		tvTitle = new TextView(getContext());
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim.size(22));
		tvTitle.setTypeface(Font.REGULAR.get(getContext()));
		tvTitle.setGravity(Gravity.CENTER);
		addView(tvTitle);

		LayoutParams llParams = new LayoutParams(dim.size(20), dim.size(20));
		// Gap between the end of the title and the icon.
		llParams.leftMargin = dim.size(7);
		icon = new Icon(getContext(), R.string.settings_gear_arrwhite, Color.WHITE);
		icon.setLayoutParams(llParams);
		addView(icon);
	}

	public void setData(String title)
	{
		tvTitle.setText(title);
		// The title must not be null, since equalsIgnoreCase is called on it.
		if (title.equalsIgnoreCase("Hosts"))
		{
			icon.setVisibility(VISIBLE);
		}
		else
		{
			icon.setVisibility(GONE);
		}
	}
}
