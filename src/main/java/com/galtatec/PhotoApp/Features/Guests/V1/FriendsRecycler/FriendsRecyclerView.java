/*
 * A RecyclerView set up with a LinearLayoutManager, so rows stack in a vertical list. It also
 * declares the callback that friend rows call after a tap toggles an item's selection.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.FriendsRecycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;

public class FriendsRecyclerView extends RecyclerView {
    private final ToolKit toolKit;

    public FriendsRecyclerView(ToolKit toolKit, FriendSelectedListener listener) {
        super(toolKit.context);
        this.toolKit = toolKit;

        this.setLayoutManager(new LinearLayoutManager(toolKit.context));
    }

    public interface FriendSelectedListener {
        void onFriendSelected(FacebookFriendItem friend);
    }
}
