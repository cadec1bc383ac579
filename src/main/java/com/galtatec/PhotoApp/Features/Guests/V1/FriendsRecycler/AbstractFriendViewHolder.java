/*
 * Wraps a FriendViewHolder row as a RecyclerView item holder and keeps a typed reference to it in
 * view, so the adapter can call setData on it when binding.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.FriendsRecycler;

import android.support.v7.widget.RecyclerView;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;

public class AbstractFriendViewHolder extends RecyclerView.ViewHolder {
    public FriendViewHolder view;

    public AbstractFriendViewHolder(FriendViewHolder itemView) {
        super(itemView);
        this.view = itemView;
    }

    public static AbstractFriendViewHolder build(ToolKit toolKit, FriendsRecyclerView.FriendSelectedListener listener) {
        return new AbstractFriendViewHolder(new FriendViewHolder(toolKit, listener));
    }
}
