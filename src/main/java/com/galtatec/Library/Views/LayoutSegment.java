/*
 * A FrameLayout segment of a SegmentedControl that finds its own index when clicked.
 * ON_CLICK_LISTENER works only on a direct child of the segment whose grandparent is the control:
 * it selects the segment's index, then calls the override listener. Subclasses build their content
 * in init.
 */
package com.galtatec.Library.Views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.galtatec.Library.Debug.Log;

public class LayoutSegment extends FrameLayout implements Selectable {

    protected Segment.overideOnClickListener overide;

    public LayoutSegment(Context context) {

        super(context);

        // The default no-op listener lets onClick call overide without a null check until a real
        // one is set.
        overide = new Segment.overideOnClickListener(){
            @Override
            public void onClick(View v) {

            }
        };

        // init runs from this constructor, before subclass field initializers, so an override
        // cannot rely on those fields yet.
        init(context);
    }

    protected void init(Context context) {

        // Override this
    }

    public void setOverideOnClickListener(Segment.overideOnClickListener o) {

        overide = o;
    }

    protected final OnClickListener ON_CLICK_LISTENER = new OnClickListener() {

        @Override
        public void onClick(View v) {

            Log.v("WedPics.Debug.AlbumFilter", "LayoutSegment onClick called ");

            /**
             * For segmented control to work correctly need to know which segment the
             * view (this) is contained in.
             */
            try {
                LayoutSegment par = (LayoutSegment) v.getParent();
                SegmentedControl parent = (SegmentedControl) par.getParent();
                parent.selectSegment(parent.indexOfChild(par));
            }
            catch (Exception e) {
                Log.printStackTrace(e);
            }

            // Runs even when the parent lookup or the selection failed and was logged.
            overide.onClick(v);
        }
    };

    @Override
    public void select() throws Exception {
        // Override
    }

    @Override
    public void deselect() throws Exception {
        // Override
    }

    @Override
    public void click() {
        performClick();
    }
}
