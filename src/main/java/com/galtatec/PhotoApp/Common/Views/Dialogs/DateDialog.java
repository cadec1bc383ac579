/*
 * Shows a full-width dialog anchored to the bottom of the screen, with a month/day/year picker
 * above two buttons: the left one only closes the dialog, and the right one reports the picked
 * date and then closes it. show() or show(year, month, day) stores a start date in three fields
 * and opens the dialog. onCreate builds the window and views once. Each onStart then attaches the
 * click handlers and moves the picker to the stored date. The right button formats the picked date
 * as text and passes that text, plus the picker's numeric year, month and day, to the
 * OnDateSelectedListener.
 */
package com.galtatec.PhotoApp.Common.Views.Dialogs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Views.Pickers.DatePicker;
import com.galtatec.Library.Views.SafeDialog;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Styling.Font;

import java.util.Calendar;

public class DateDialog extends SafeDialog {
    /**
     * Called without a null check, so a null listener only fails when the right button is tapped.
     */
    private final OnDateSelectedListener listener;
    private final ToolKit toolKit;
    /**
     * Created in onCreate; onStart and the right button's handler both read it, so they rely on
     * onCreate having run first.
     */
    private DatePicker picker;

    private RelativeLayout rlMain;
    private TextView saveBtn;
    private TextView cancelBtn;

    public DateDialog(Context context, ToolKit toolKit, OnDateSelectedListener listener) {
        super(context);
        this.toolKit = toolKit;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = toolKit.dim.width;

        // Height is the smaller of dim.size(525) and the screen height minus the status bar. E.g.
        // if size(525) came to 1400 px and the screen gave 1920 minus a 75 px bar, that is 1845,
        // so the height is 1400. On a 1200 px screen with the same bar it drops to 1125.
        int maxHeight = toolKit.dim.size(525);
        if(toolKit.dim.height - toolKit.dim.statusbarHeight >= maxHeight) {
            lp.height = maxHeight;
        } else {
            lp.height = toolKit.dim.height - toolKit.dim.statusbarHeight;
        }
        lp.dimAmount = 0.5f;
        // The window is pinned to the bottom edge and centred horizontally; because its width is
        // the full screen width, it spans edge to edge.
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        getWindow().setAttributes(lp);
        // Clearing these two flags lets the window take focus and work with the soft keyboard,
        // which SOFT_INPUT_ADJUST_RESIZE above depends on.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().getAttributes().windowAnimations = 2131558428;

        // The top padding of dim.size(110) pushes the picker down from the top edge, while the two
        // buttons are pinned to the bottom of this same layout.
        rlMain = new RelativeLayout(getContext());
        rlMain.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        rlMain.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        rlMain.setBackground(toolKit.resources.getDrawable(2130837618));
        rlMain.setPadding(0, toolKit.dim.size(110), 0, 0);

        setContentView(rlMain);

        // The picker gets a fixed height of size(250) at the top of the layout. The remaining
        // params size its spinner page, its left and right line views and its three pagers.
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, toolKit.dim.size(250));
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, toolKit.dim.size(50));
        LinearLayout.LayoutParams leftLineParams = new LinearLayout.LayoutParams(toolKit.dim.size(45), toolKit.dim.size(4));
        leftLineParams.rightMargin = toolKit.dim.size(5);
        LinearLayout.LayoutParams monthParams = new LinearLayout.LayoutParams(toolKit.dim.size(95), toolKit.dim.size(55));
        monthParams.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams dayParams = new LinearLayout.LayoutParams(toolKit.dim.size(70), toolKit.dim.size(55));
        dayParams.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams yearParams = new LinearLayout.LayoutParams(toolKit.dim.size(95), toolKit.dim.size(55));
        yearParams.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams rightLineParams = new LinearLayout.LayoutParams(toolKit.dim.size(45), toolKit.dim.size(4));
        rightLineParams.leftMargin = toolKit.dim.size(5);

        picker = new DatePicker(getContext());
        picker.setTypeFacePage(Font.THIN.get(toolKit.context));
        picker.setLayoutParams(rlParams);
        picker.setSpinnerPageParams(spinnerParams);
        picker.setPageTextSize(toolKit.dim.size(35));
        picker.setLeftLineParams(leftLineParams, Color.WHITE, true);
        picker.setMonthPagerParams(monthParams);
        picker.setDayPagerParams(dayParams);
        picker.setYearPagerParams(yearParams);
        picker.setRightLineParams(rightLineParams, Color.WHITE, true);
        rlMain.addView(picker);


        // Each button is half the screen width, so the two fill the bottom row, e.g. a width of
        // 1080 gives two 540 px buttons.
        RelativeLayout.LayoutParams rlParams1 = new RelativeLayout.LayoutParams(toolKit.dim.width / 2, toolKit.dim.size(50));
        rlParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        cancelBtn = new TextView(getContext());
        cancelBtn.setTextColor(Color.WHITE);
        cancelBtn.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
        cancelBtn.setTypeface(Font.LIGHT.get(getContext()));
        // dim.size returns pixel values, so text sizes are set with COMPLEX_UNIT_PX.
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(18));
        cancelBtn.setText(toolKit.resources.getString(2131165274));
        cancelBtn.setBackgroundColor(Color.parseColor("#66000000"));
        cancelBtn.setLayoutParams(rlParams1);
        rlMain.addView(cancelBtn);


        RelativeLayout.LayoutParams rlParams2 = new RelativeLayout.LayoutParams(toolKit.dim.width / 2, toolKit.dim.size(50));
        rlParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // Its background is darker than the left button's: alpha 0xA6 against 0x66.
        saveBtn = new TextView(getContext());
        saveBtn.setTextColor(Color.WHITE);
        saveBtn.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
        saveBtn.setTypeface(Font.REGULAR.get(getContext()));
        saveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(18));
        saveBtn.setText(toolKit.resources.getString(2131165614));
        saveBtn.setBackgroundColor(Color.parseColor("#A6000000"));
        saveBtn.setLayoutParams(rlParams2);
        rlMain.addView(saveBtn);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Handlers are attached here rather than in onCreate and are replaced on every start. The
        // buttons already exist at this point because onCreate runs before the first onStart.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateDialog.this.dismiss();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is the picker's month name, a space, its day string, a comma and its
                // year. It is logged first, then built again for the listener.
                String dateOfBirthString;
                String monthString = picker.getMonthName(true);
                Log.d(".Photo.Debug.DatePicker", monthString + " " + picker.getDayString() + ", " + picker.getYear());
                dateOfBirthString = picker.getMonthName(true) + " " + picker.getDayString() + ", " + picker.getYear();

                // The numeric year, month and day come straight from the picker's getters with no
                // adjustment, unlike the values stored by show.
                listener.onDateSelected(dateOfBirthString, picker.getYear(), picker.getMonth(), picker.getDay());
                DateDialog.this.dismiss();
            }
        });

        // Applying the stored date here means every reopening starts from the date given to the
        // last show call, not from the date last picked.
        if(picker != null) {
            picker.setDay(setDay);
            picker.setMonth(setMonth);
            picker.setYear(setYear);
        }
    }

    /**
     * These fields hold the start date captured by show and applied in onStart. setDay is stored
     * one below the calendar day, e.g. day 15 is stored as 14.
     */
    private int setDay;
    private int setMonth;
    private int setYear;

    @Override
    public void show() {
        // Defaults to today. Calendar.MONTH is zero-based (January is 0) and reaches the picker
        // unchanged.
        Calendar cal = Calendar.getInstance();
        setYear = cal.get(Calendar.YEAR);

        setMonth = cal.get(Calendar.MONTH);

        setDay = cal.get(Calendar.DAY_OF_MONTH) - 1;
        super.show();
    }

    /**
     * Year and month pass through unchanged, so month must use the same numbering show() gives,
     * while day is a calendar day lowered by one, e.g. 1 becomes 0.
     */
    public void show(int year, int month, int day) {
        setYear = year;
        setMonth = month;
        setDay = day - 1;
        super.show();
    }

    /**
     * Callback for the right button; its year, month and day are the picker's own values at the
     * moment of the tap.
     */
    public static interface OnDateSelectedListener {

        /**
         * @param month User selected month
         */
        public void onDateSelected(String date, int year, int month, int day);
    }
}
