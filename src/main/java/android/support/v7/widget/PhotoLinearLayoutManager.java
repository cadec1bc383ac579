package android.support.v7.widget;

import android.content.Context;

/**
 * The layout manager for PhotoRecyclerView: the support LinearLayoutManager, whose
 * getExtraLayoutSpace(State) subclasses override.
 */
public class PhotoLinearLayoutManager extends LinearLayoutManager {

    /**
     * Adds only the constructors; layout itself is the support LinearLayoutManager's.
     */
    public PhotoLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * orientation and reverseLayout go straight to LinearLayoutManager.
     */
    public PhotoLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
