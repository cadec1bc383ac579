package com.galtatec.Library.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.R;

/**
 * A row of Selectable children. In radio mode at most one is selected; otherwise a selection is
 * sent on as a click.
 */
public class SegmentedControl extends LinearLayout {

    private boolean radioMode;
    /**
     * -1 means nothing is selected yet.
     */
    private int selected = -1;

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        radioMode = true;

        try {
            // The attributes are read from the SegmentedControl styleable; on any failure radio
            // mode stays true.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentedControl);
            radioMode = a.getBoolean(R.styleable.SegmentedControl_radio_mode, true);
            a.recycle();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * See if any segment is selected.
     * @return Return -1 if none are selected, otherwise return index of the segment that is selected.
     */
    public int getSelected() {

        return selected;
    }

    public Selectable getSelectedSegment() {

        Selectable seg = null;

        try {
            // A child that is not Selectable gives a ClassCastException, which is swallowed, so
            // null is returned.
            seg = (Selectable) getChildAt(selected);
        }
        catch (Exception e) {
        }

        return seg;
    }

    public void clearSelections() {

        if (selected >= 0) {
            // The loop deselects each child, then the selected index is cleared.
            for (int i = 0; i < getChildCount(); i++) {
                try {
                    ((Selectable)getChildAt(i)).deselect();
                } catch (Exception e) {
                    Log.v("Deja", e.getMessage());
                    Log.printStackTrace(e);
                }
            }
            selected = -1;
        }
    }

    public void setRadioMode(boolean radioMode) {
        this.radioMode = radioMode;
    }

    public void selectSegment(int which) {

        // Logged on every selection.
        Log.v("BUG", "Which: " + which);
        Log.v("BUG", "radioMode: " + radioMode);

        if (radioMode) {

            /**
             * Only allow one segment to be set at a time.
             * - deselect the previous item, if any
             */
            if (selected != -1) {
                // Failures are logged so that the new segment can still be selected.
                try {
                    ((Selectable)getChildAt(selected)).deselect();
                } catch (Exception e) {
                    Log.v("Deja", e.getMessage());
                    Log.printStackTrace(e);
                }
            }
            /**
             * - Set the new state. The new index is recorded even on error.
             */
            try {
                ((Selectable)getChildAt(which)).select();
            }
            catch (Exception e) {
                // e.getMessage() may be null and is passed to the log call as it stands.
                Log.v("Deja", e.getMessage());
                Log.printStackTrace(e);
            }

            // Recorded even if select failed, so getSelected can point to a segment that looks
            // deselected.
            selected = which;
        }
        else {
            ((Selectable)getChildAt(which)).click();
         }

    }
}
