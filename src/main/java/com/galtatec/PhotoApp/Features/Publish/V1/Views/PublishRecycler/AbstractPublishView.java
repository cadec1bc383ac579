/*
 * Holds one publish row for RecyclerView, and build creates that row from the toolkit and listener
 * that every row shares.
 */
package com.galtatec.PhotoApp.Features.Publish.V1.Views.PublishRecycler;

import android.support.v7.widget.RecyclerView;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;

public class AbstractPublishView extends RecyclerView.ViewHolder {
    /**
     * Hides the inherited itemView field with the concrete row type, so the adapter can call
     * setData without a cast.
     */
    public PublishItemView itemView;
    public AbstractPublishView(PublishItemView itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    public static AbstractPublishView build(ToolKit toolKit, PublishAdapter.MultiPublishOptionsListener listener){
        return new AbstractPublishView(new PublishItemView(toolKit, listener));
    }

}
