package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's RecyclerView: the support RecyclerView, with a scroll listener whose callbacks name
 * this class. Adapter, ViewHolder, State and RecyclerListener are the support ones.
 */
public class PhotoRecyclerView extends RecyclerView {

    public PhotoRecyclerView(Context context) {
        super(context);
    }

    public PhotoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any listener set before, as the support method of the same name does.
     */
    public void setOnScrollListener(final OnScrollListener listener) {
        // Wraps the listener so callbacks receive this view typed as PhotoRecyclerView instead of
        // the plain RecyclerView argument.
        super.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // A null listener is accepted here and throws only when the first scroll callback
                // arrives.
                listener.onScrollStateChanged(PhotoRecyclerView.this, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                listener.onScrolled(PhotoRecyclerView.this, dx, dy);
            }
        });
    }

    /**
     * Both callbacks default to doing nothing, so subclasses override only what they need.
     */
    public abstract static class OnScrollListener {
        public void onScrollStateChanged(PhotoRecyclerView recyclerView, int newState) {
        }

        public void onScrolled(PhotoRecyclerView recyclerView, int dx, int dy) {
        }
    }
}
