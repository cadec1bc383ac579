/*
 * Feeds ContactItem rows into the RecyclerView: every position uses the same holder type, and
 * binding hands the item, dimensions and listener to the holder's ContactsView, which builds a
 * header or contact row. animateTo reconciles the current list with a new one in three passes,
 * removals, additions, then moves, each sending the matching fine-grained notification so the
 * RecyclerView can animate.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.ContactsRecycler;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<AbstractContactsView> {

    final PhotoDimensions dim;
    final ContactListener listener;

    final ArrayList<ContactItem> items = new ArrayList<>();
    final ArrayList<String> selectedEmails = new ArrayList<>();

    public ContactsAdapter(final PhotoDimensions dim, final ContactListener listener){
        this.dim = dim;
        this.listener = listener;
        super.setHasStableIds(false);
    }

    @Override
    public AbstractContactsView onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return AbstractContactsView.build(parent.getContext());
    }

    @Override
    public void onBindViewHolder(final AbstractContactsView holder, final int position) {
        final ContactItem item = this.items.get(position);
        holder.view.setData(item, this.dim, this.listener);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Appends to the current items rather than replacing them, then refreshes the whole list.
     */
    public void setItems(final Collection<? extends ContactItem> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setAlreadySelected(final ArrayList<String> selected){
        this.selectedEmails.clear();
        this.selectedEmails.addAll(selected);
    }

    /**
     * Membership in every pass uses equals, which ContactItem leaves as identity, so a rebuilt
     * item with the same data counts as new.
     */
    public void animateTo(final List<ContactItem> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(final List<ContactItem> newModels) {
        // Walks backwards so removing index i does not shift the indices still to be visited.
        for (int i = this.items.size() - 1; i >= 0; i--) {
            final ContactItem model = this.items.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(final List<ContactItem> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final ContactItem model = newModels.get(i);
            if (!this.items.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(final List<ContactItem> newModels) {
        // Walking from the end, each model found at another index is moved to its target; e.g.
        // items [A,B] and new list [B,A]: toPosition 1 finds A at 0 and moves it, giving [B,A],
        // then B is already at 0.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final ContactItem model = newModels.get(toPosition);
            final int fromPosition = this.items.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public ContactItem removeItem(int position) {
        final ContactItem model = this.items.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, ContactItem model) {
        this.items.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final ContactItem model = this.items.remove(fromPosition);
        this.items.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }
}
