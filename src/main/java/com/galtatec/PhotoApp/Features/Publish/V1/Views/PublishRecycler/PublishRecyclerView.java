/*
 * A vertical list of publish rows. The constructor wires a LinearLayoutManager and a single
 * PublishAdapter, and setData passes the upload list straight to that adapter, which copies it and
 * redraws.
 */
package com.galtatec.PhotoApp.Features.Publish.V1.Views.PublishRecycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Features.Upload.Models.PotentialUpload;

import java.util.List;

public class PublishRecyclerView  extends RecyclerView {
    private PublishAdapter adapter;
    public PublishRecyclerView(ToolKit toolKit, PublishAdapter.MultiPublishOptionsListener listener) {
        super(toolKit.context);


        // LinearLayoutManager built from a context alone lays rows out vertically.
        setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PublishAdapter(toolKit, listener);
        setAdapter(adapter);
    }

    public void setData(List<PotentialUpload> items){
        adapter.setData(items);
    }
}
