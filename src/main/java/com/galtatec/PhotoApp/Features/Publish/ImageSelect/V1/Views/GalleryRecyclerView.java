/*
 * Hosts the photo grid: it builds its own grid layout manager and adapter from the given
 * dimensions, action listener and padding, attaches them and starts the adapter. It registers two
 * listeners. When a gallery view holder is recycled, its view is recycled too. When the scroll
 * state changes, the layout manager's scrolling flag is updated. The two accessors return the same
 * manager and adapter instances that the constructor created.
 */
package com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;
import com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Helpers.GalleryActionListener;
import com.koushikdutta.ion.Ion;

public class GalleryRecyclerView extends RecyclerView {
    final PhotoDimensions dim;
    final GalleryActionListener listener;
    final int padding;

    final GalleryGridLayoutManager layoutManager;
    final GalleryGridAdapter adapter;

    public GalleryRecyclerView(Context context, final PhotoDimensions dim,
                               final GalleryActionListener listener, final int padding){
        // Used from code rather than XML inflation, so there are no attributes and the default
        // style is 0.
        this(context, null, 0, dim, listener, padding);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs, int defStyleAttr,
                               final PhotoDimensions dim, final GalleryActionListener listener,
                               final int padding) {
        super(context, attrs, defStyleAttr);

        this.dim = dim;
        this.listener = listener;
        this.padding = padding;

        layoutManager = new GalleryGridLayoutManager(context);
        adapter = new GalleryGridAdapter(this.dim, this.listener, this.padding);

        this.setLayoutManager(layoutManager);
        this.setAdapter(adapter);
        // Keeps up to 30 off-screen item views that can be reused without going through the
        // recycled pool, which means fewer rebinds when the user scrolls back and forth.
        this.setItemViewCacheSize(30);
        // Tells RecyclerView that adapter content changes never change this view's own size, so it
        // can skip a full relayout on item updates.
        this.setHasFixedSize(true);
        // Called only after both the layout manager and the adapter are attached to this view.
        adapter.start();

        super.setRecyclerListener(new RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Any exception from releasing a view is swallowed, so it cannot escape
                // RecyclerView's recycling pass.
                try {
                    // Only gallery grid holders expose a galleryView, so other holder types are
                    // ignored.
                    if (holder instanceof GalleryGridViewHolder) {
                        final GalleryGridViewHolder viewHolder = (GalleryGridViewHolder) holder;
                        viewHolder.galleryView.recycle();
                    }
                } catch (Exception e) {
                }
            }
        });

        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // SETTLING and any unknown state share the dragging branch, so only IDLE clears
                // the scrolling flag.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        layoutManager().setScrolling(false);
                        // No served Ion has Config.setReversePriority: Ion.getDefault(getContext()).configure().setReversePriority(true);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        layoutManager().setScrolling(true);
                        // No served Ion has Config.setReversePriority: Ion.getDefault(getContext()).configure().setReversePriority(false);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                    default:
                        layoutManager().setScrolling(true);
                        // No served Ion has Config.setReversePriority: Ion.getDefault(getContext()).configure().setReversePriority(false);
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {}
        });
    }

    public GalleryGridLayoutManager layoutManager(){
        return layoutManager;
    }

    public GalleryGridAdapter adapter(){
        return adapter;
    }
}
