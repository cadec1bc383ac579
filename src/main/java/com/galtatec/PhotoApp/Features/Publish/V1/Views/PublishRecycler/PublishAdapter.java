/*
 * Supplies a list of PotentialUpload items to a RecyclerView. setData copies the caller's list and
 * redraws, and each bind hands a row the item at its position. Every row is built with the same
 * toolkit and listener, so remove and filter actions from any row reach one
 * MultiPublishOptionsListener.
 */
package com.galtatec.PhotoApp.Features.Publish.V1.Views.PublishRecycler;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Features.Upload.Models.PotentialUpload;

import java.util.ArrayList;
import java.util.List;

public class PublishAdapter extends RecyclerView.Adapter<AbstractPublishView> {
    private final ArrayList<PotentialUpload> items = new ArrayList<>();
    private final ToolKit toolKit;
    private final MultiPublishOptionsListener listener;
    public PublishAdapter(ToolKit toolKit, MultiPublishOptionsListener listener) {
        this.toolKit = toolKit;
        this.listener = listener;
    }

    @Override
    public AbstractPublishView onCreateViewHolder(ViewGroup parent, int viewType) {
        return AbstractPublishView.build(toolKit, listener);
    }

    @Override
    public void onBindViewHolder(AbstractPublishView holder, int position) {
        holder.itemView.setData(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setData(List<PotentialUpload> items) {
        // Clearing before addAll replaces the contents rather than appending. The items are copied
        // into this adapter's own list, so later changes to the caller's list only appear after
        // another setData call.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public interface MultiPublishOptionsListener{
        void onImageFiltered(PotentialUpload item);
        void onItemDeleted(PotentialUpload item);
    }
}
