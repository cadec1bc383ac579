/*
 * A Button segment for SegmentedControl. select and deselect apply that state's text color and
 * background, then record the state with setSelected.
 */
package com.galtatec.Library.Views;

import android.content.Context;
import android.view.View;
import android.widget.Button;

public class Segment extends Button implements Selectable {

    // One or the other must be set

    private RoundedCornerDrawable selectedBackground;
    private RoundedCornerDrawable deselectedBackground;

    /**
     * Background resource ids, where -1 means unset. A set id takes precedence over the drawable
     * for the same state.
     */
    private int resSelected;
    private int resDeselected;

    /**
     * Color resource ids resolved through getResources().getColor; -1 leaves the text color
     * unchanged.
     */
    private int colorSelected;
    private int colorDeselected;

    private overideOnClickListener overide;

    /**
     * Callback type shared with LayoutSegment, which calls it after selecting a segment.
     */
    public abstract static class overideOnClickListener {

        public abstract void onClick(View v);
    }

    public void setOverideOnClickListener(overideOnClickListener o) {

        overide = o;
    }

    /**
     * With neither a background id nor a drawable, this throws after the text color may already
     * have changed and before setSelected, so the selected flag keeps its old value.
     * SegmentedControl catches and logs it.
     */
    @Override
    public void deselect() throws Exception {

        if (colorDeselected != -1) {
            setTextColor(getContext().getResources().getColor(colorDeselected));
        }

        if (resDeselected != -1) {
            setBackgroundResource(resDeselected);
        }
        else if (deselectedBackground != null) {
            setBackground(deselectedBackground);
        }
        else {
            throw new Exception("No image defined for deselected state.");
        }

        // Set the view selected or not
        setSelected(false);
    }

    @Override
    public void select() throws Exception {

        if (colorSelected != -1) {
            setTextColor(getContext().getResources().getColor(colorSelected));
        }

        if (resSelected != -1) {
            setBackgroundResource(resSelected);
        }
        else if (selectedBackground != null) {
            setBackground(selectedBackground);
        }
        else {
            throw new Exception("No image defined for selected state.");
        }

        // Set the view selected or not
        setSelected(true);
    }

    @Override
    public void click() {

        performClick();
    }

    /**
     * Being protected, only subclasses and this package can create segments.
     */
    protected Segment(Context context) {
        super(context);
    }
}
