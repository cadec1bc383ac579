/*
 * Turns a list of option strings into ListView rows, one text view per row, sized through the
 * ToolKit, and draws one chosen string in a highlight colour. The adapter keeps its own copy of
 * the strings, and getCount and getItem read that copy. setSelectedItem stores the chosen string
 * and redraws the list, so getView can colour the matching row.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Views;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.google.ads.conversiontracking.R;

import java.util.ArrayList;
import java.util.List;

public class CaptureListAdapter extends ArrayAdapter<String> {

    private final ToolKit toolKit;

    /**
     * Filled once from the constructor's list, so later adds or removes on that list are not seen
     * here.
     */
    private final ArrayList<String> options = new ArrayList<String>();
    private String selected;

    private final int selectedColor = Color.parseColor("#FF68D8B2");

    public CaptureListAdapter(final ToolKit toolKit, List<String> mData) {
        super(toolKit.context, 0, mData);
        this.toolKit = toolKit;
        options.addAll(mData);
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public String getItem(int position) {
        return options.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so each row starts with the layout's default text
        // colour and only the selected row gets selectedColor.
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.common_signin_btn_light_text_default, parent, false);

        TextView tvOption = (TextView) view.findViewById(R.id.tv);
        tvOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.toolKit.size(18));
        tvOption.setTypeface(Font.REGULAR.get(getContext()));
        tvOption.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                this.toolKit.size(35)));
        view.setTag(tvOption);

        final String option = getItem(position);

        if (option != null) {
            tvOption.setText(option);
        }

        // A null or bad selected string highlights nothing; matching uses equals, so repeated
        // equal strings would all be highlighted.
        if (StringUtil.isGoodString(selected) && selected.equals(option)) {
            tvOption.setTextColor(selectedColor);
        }
        return view;
    }

    public void setSelectedItem(String option){
        selected = option;
        // Makes the list call getView again for visible rows, so the highlight moves to the new
        // choice.
        notifyDataSetChanged();
    }
}
