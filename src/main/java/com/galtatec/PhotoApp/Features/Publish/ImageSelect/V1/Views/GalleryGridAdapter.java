/*
 * Backs a RecyclerView grid of media files. It owns the list of wrappers, reports each file's ID
 * as a stable item id, and creates holders whose GalleryGridView draws each cell; onBindViewHolder
 * binds straight away. A manager runnable copies pending Binding records out of bindMap and starts
 * at most five at a time. It calls setData for each started batch on the UI thread, then polls
 * every 100 ms until each view reports its binding finished. canBind and the synchronized
 * bindMap() accessor make callers wait while the set is being copied, and the runnable loops until
 * its thread is interrupted.
 */
package com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Views;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;
import com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Helpers.GalleryActionListener;
import com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Models.MediaFileWrapper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class GalleryGridAdapter extends RecyclerView.Adapter<GalleryGridViewHolder> {

    private final int ADD_THROTTLE = 100;

    private final int CONCURRENT_BINDS = 5;
    private final String MANAGER_RUN_TAG = "gallery_grid_manager";
    private final PhotoDimensions dim;
    private final GalleryActionListener listener;
    private final int padding;
    private final ArrayList<MediaFileWrapper> mediaFiles = new ArrayList<>();
    /**
     * The manager clears this while it copies bindMap, and bindMap() waits for as long as it is
     * false.
     */
    private final AtomicBoolean canBind = new AtomicBoolean(true);
    /**
     * True while the manager holds a non-empty batch copied from bindMap.
     */
    private final AtomicBoolean isBinding = new AtomicBoolean(false);
    /**
     * Pending bindings in insertion order. Because Binding equality uses only the media file ID,
     * the set holds at most one entry per file.
     */
    private final LinkedHashSet<Binding> bindMap = new LinkedHashSet<>();
    // Hands queued bindings to their views on the UI thread, at most CONCURRENT_BINDS at a time.
    private final Runnable MANAGER_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            final ArrayDeque<Binding> mapBindings = new ArrayDeque<>();
            while (!Thread.currentThread()
                    .isInterrupted()) {
                if (!bindMap().isEmpty()) {
                    canBind.set(false);
                    for (final Binding o : bindMap) {
                        mapBindings.add(o);
                    }
                    isBinding.set(!mapBindings.isEmpty());
                    canBind.set(true);

                    if (isBinding.get()) {
                        final ArrayList<Binding> currentlyBinding = new ArrayList<>();

                        // Runs until the queue is empty and every started binding reports
                        // finished. A view whose flag never turns true keeps this loop going.
                        while (!mapBindings.isEmpty() || !currentlyBinding.isEmpty()) {
                            final ArrayList<Binding> toRemove = new ArrayList<>();
                            for (final Binding binding : currentlyBinding) {
                                // A started binding leaves the in-flight list once its view's
                                // bindingFinished flag is true.
                                if (binding.viewHolder.galleryView.isBindingFinished()) {
                                    toRemove.add(binding);
                                }
                            }
                            currentlyBinding.removeAll(toRemove);
                            final ArrayList<Binding> toStart = new ArrayList<>();
                            // Tops the in-flight list up to CONCURRENT_BINDS. For example, with 2
                            // still loading and 10 queued, 3 are started this round.
                            while (!mapBindings.isEmpty() && currentlyBinding.size() < CONCURRENT_BINDS) {
                                final Binding binding = mapBindings.pollFirst();
                                if (binding != null) {
                                    // Clears the view's finished flag before setData is posted, so
                                    // the next poll cannot drop the binding early.
                                    binding.viewHolder.galleryView.scheduleBinding();
                                    currentlyBinding.add(binding);
                                    toStart.add(binding);
                                }
                            }
                            // Stays false until the posted UI task has called setData for every
                            // started binding.
                            final AtomicBoolean canContinue = new AtomicBoolean(true);
                            if (!toStart.isEmpty()) {
                                canContinue.set(false);
                                Run.ui(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (final Binding binding : toStart) {
                                            try {
                                                binding.viewHolder.galleryView.setData(binding.wrapper,
                                                        binding.position);
                                            } catch (final Exception e) {
                                                Log.printStackTrace(e);
                                            }
                                        }
                                        canContinue.set(true);
                                    }
                                });
                            }
                            // Sleeps at least once per round, then keeps waiting until the UI task
                            // has run.
                            do {
                                Run.sleep(100L);
                            } while (!canContinue.get());
                        }
                    }

                }
                Run.sleep(100L);
            }
        }
    };


    public GalleryGridAdapter(PhotoDimensions dim, GalleryActionListener listener, int padding) {
        this.dim = dim;
        this.listener = listener;
        this.padding = padding;

        // Stable ids let RecyclerView match cells by file ID across data changes; getItemId
        // supplies them.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // Uses the media file ID as the item id, so two entries with the same ID would share one
        // id.
        return mediaFiles.get(position).mediaFile.ID;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public void addItems(Collection<? extends MediaFileWrapper> collection) {
        // New items are appended, so the inserted range starts at the old size. For example, 30
        // existing items plus 12 new ones give notifyItemRangeInserted(30, 12).
        int positionStart = mediaFiles.size();
        int itemCount = collection.size();

        mediaFiles.addAll(collection);
        super.notifyItemRangeInserted(positionStart, itemCount);
        Log.v("LoadTime", "GalleryAdapter added " + itemCount);
    }

    public void clear() {
        mediaFiles.clear();
        super.notifyDataSetChanged();
    }

    public void start() {
    }

    @Override
    public int getItemCount() {
        return mediaFiles.size();
    }

    @Override
    public void onBindViewHolder(GalleryGridViewHolder viewHolder, int position) {
        final MediaFileWrapper toAdd = mediaFiles.get(position);
        // Binds immediately on the calling thread and does not go through bindMap.
        viewHolder.galleryView.setData(toAdd, position);
    }

    @Override
    public GalleryGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return GalleryGridViewHolder.build(parent.getContext(), dim, listener, padding);
    }

    /**
     * Waits while canBind is false, polling every 100 ms, and returns early if the calling thread
     * is interrupted. Being synchronized, it lets only one caller wait or return at a time.
     */
    private synchronized LinkedHashSet<Binding> bindMap() {
        while (!canBind.get() && !Thread.currentThread().isInterrupted()) {
            Run.sleep(100L);
        }
        return bindMap;
    }

    /**
     * Pairs a view holder with the wrapper and position to bind into it. Equality and hash come
     * only from the media file ID; holder and position are ignored.
     */
    static class Binding {
        GalleryGridViewHolder viewHolder;
        MediaFileWrapper wrapper;
        int position;

        @Override
        public int hashCode() {
            // The long ID is narrowed to int, so IDs that differ only in their high bits share a
            // hash, although equals still tells them apart.
            return (int) wrapper.mediaFile.ID;
        }

        @Override
        public boolean equals(Object o) {
            return o != null && o instanceof Binding && wrapper.mediaFile.ID == ((Binding) o).wrapper.mediaFile.ID;
        }
    }
}
