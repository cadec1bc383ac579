/*
 * A selectable row for a SegmentedControl that shows one access code next to a small square box
 * whose check icon appears only while the row is selected. A click first finds the row's index
 * among its parent's children and asks that SegmentedControl to select it, then passes the click
 * on to the inherited overide listener. setData keeps the raw value for getCode and shows it on
 * the label only when it passes StringUtil.isGoodString.
 */
package com.galtatec.PhotoApp.Features.CreateAlbum.Views;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.Library.Views.LayoutSegment;
import com.galtatec.Library.Views.SegmentedControl;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Views.Icon;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.galtatec.Library.Utils.LayoutHelper.paramsF;
import static com.galtatec.Library.Utils.LayoutHelper.paramsL;

public class AccessCodeSegment extends LayoutSegment
{
    //----------------------------------------------------------------------------------------------//
    //region Variables
    //----------------------------------------------------------------------------------------------//

    Icon iconCheck;
    TextView lblCode;
    LinearLayout layout;
    FrameLayout box;

    /**
     * Holds exactly what setData received, so getCode can return null or a blank string even
     * though the label then shows empty text.
     */
    String code;

    final int selected = 2131165442;

    //endregion

    //----------------------------------------------------------------------------------------------//
    //region Constructor
    //----------------------------------------------------------------------------------------------//

    public AccessCodeSegment(ToolKit tk)
    {
        super(tk.context);

        iconCheck = tk.newIcon();
        lblCode = tk.newTextView();

        // Linear Layout
        layout = tk.newLinearLayout();
        layout.setGravity(Gravity.CENTER_VERTICAL| Gravity.LEFT);
        // Row height uses the same scaled 36 as the label below, so the label fills the row
        // vertically.
        layout.setLayoutParams(paramsF(MATCH_PARENT, tk.size(36)));

        // Box
        box = new FrameLayout(tk.context);
        box.setLayoutParams(paramsL(tk.size(20), tk.size(20), tk.size(66), 0, tk.size(8), 0));
        box.setBackgroundResource(2130837645);

        // Icon check
        iconCheck.setLayoutParams(paramsF(tk.size(13), tk.size(13), Gravity.CENTER));
        iconCheck.setGravity(Gravity.CENTER);
        // lblCode
        lblCode.setLayoutParams(paramsL(WRAP_CONTENT, tk.size(36)));
        lblCode.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

        iconCheck.setText(2131165390);
        iconCheck.setTextColor(Color.WHITE);
        // The check starts hidden; only select() makes it visible, so a freshly built row never
        // looks chosen.
        iconCheck.setVisibility(GONE);

        lblCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, tk.size(18));
        lblCode.setTypeface(tk.fontMedium());
        lblCode.setTextColor(Color.WHITE);

        layout.addView(box);
        box.addView(iconCheck);
        layout.addView(lblCode);

        addView(layout);

        setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // This cast assumes the row sits directly inside a SegmentedControl; if it
                    // does not, the exception is logged and the override below still runs because
                    // it has its own try block.
                    SegmentedControl segmentedControl = (SegmentedControl) v.getParent();
                    int position = segmentedControl.indexOfChild(v);
                    // Selecting through the control lets it deselect the previously chosen row,
                    // which in turn hides that row's check through deselect().
                    segmentedControl.selectSegment(position);
                }
                catch(Exception e)
                {
                    com.galtatec.Library.Debug.Log.printStackTrace(e);
                }

                try
                {
                    // Runs after the selection above, so a listener here sees this row already
                    // selected; if the call throws (for example when no override was set), nothing
                    // is logged.
                    overide.onClick(v);
                }
                catch(Exception e)
                {}
            }
        });
    }

    @Override
    public void select() throws Exception
    {
        // The parent's selection state is updated first; if it throws, the check icon is left
        // unchanged.
        super.select();
        iconCheck.setVisibility(View.VISIBLE);
    }

    @Override
    public void deselect() throws Exception
    {
        super.deselect();
        // Mirrors select(): the check is removed (GONE) after the parent clears its state.
        iconCheck.setVisibility(View.GONE);
    }

    public void setData(String data)
    {
        Log.v("Photo.Debug.Wedding.Create", "AccessCodeSegment setData: " + data);

        code = data;
        // Null or strings rejected by isGoodString show as an empty label, while code keeps the
        // original value.
        lblCode.setText(StringUtil.isGoodString(code)? code : "");
        Log.v(".Photo.Debug.Wedding.Create", "AccessCodeSegment setData text is now: " + lblCode.getText().toString());
    }

    //endregion

    //----------------------------------------------------------------------------------------------//
    //region Data Getters
    //----------------------------------------------------------------------------------------------//

    public String getCode()
    {
        // Returns the stored value unchanged, not the label text.
        return code;
    }

    //endregion

}
