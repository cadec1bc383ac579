/*
 * Keeps the ordered list of friend items that the RecyclerView shows and binds each position to a
 * FriendViewHolder row. animateTo changes the list into a new one in three passes: removals, then
 * additions, then moves. Each single change updates the list before sending the matching notify
 * call, so the RecyclerView can animate it.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.FriendsRecycler;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;

import java.util.ArrayList;
import java.util.List;

public class FriendsAdapter extends RecyclerView.Adapter<AbstractFriendViewHolder> {
    private final ToolKit toolKit;
    /**
     * Owned by the adapter; a list index is the adapter position, and rows change items in this
     * list directly.
     */
    private final ArrayList<FacebookFriendItem> friendsList = new ArrayList<>();
    private final FriendsRecyclerView.FriendSelectedListener listener;

    public FriendsAdapter(ToolKit toolKit, FriendsRecyclerView.FriendSelectedListener listener) {
        this.toolKit = toolKit;
        this.listener = listener;

    }

    @Override
    public AbstractFriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position uses the same row type, so viewType is not read.
        return AbstractFriendViewHolder.build(toolKit, listener);
    }

    @Override
    public void onBindViewHolder(AbstractFriendViewHolder holder, int position) {
        holder.view.setData(friendsList.get(position));
    }

    @Override
    public int getItemCount() {
        return friendsList.size();
    }

    /**
     * Appends to the current list rather than replacing it, then asks for a full redraw.
     */
    public void setData(ArrayList<FacebookFriendItem> friends) {
        this.friendsList.addAll(friends);
        notifyDataSetChanged();
    }

    /**
     * Items are matched with equals, which FacebookFriendItem does not override, so only the same
     * instances count as present. Removals run first so that additions and moves work on a list
     * that holds only items that stay.
     */
    public void animateTo(List<FacebookFriendItem> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<FacebookFriendItem> newModels) {
        // Walks backwards so that removing index i does not shift the indexes of items still to be
        // checked.
        for (int i = friendsList.size() - 1; i >= 0; i--) {
            final FacebookFriendItem model = friendsList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<FacebookFriendItem> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final FacebookFriendItem model = newModels.get(i);
            // Adds missing items at their target index in ascending order, so items at lower
            // indexes are already in place. For example, [A] with new [B,A] becomes [B,A].
            if (!friendsList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<FacebookFriendItem> newModels) {
        // Example: [A,B,C] with new [C,A]. The removal pass leaves [A,C]. Here, toPosition 1 finds
        // A at 0 and moves it, giving [C,A]; toPosition 0 then finds C already in place.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final FacebookFriendItem model = newModels.get(toPosition);
            final int fromPosition = friendsList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Each helper changes the list before it notifies, so the RecyclerView sees the new count when
     * it handles the event.
     */
    public FacebookFriendItem removeItem(int position) {
        final FacebookFriendItem model = friendsList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, FacebookFriendItem model) {
        friendsList.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final FacebookFriendItem model = friendsList.remove(fromPosition);
        friendsList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }
}
