/*
 * Wraps a ContactsView in a RecyclerView holder; the holder's item view is the wrapper's llMain,
 * and the wrapper is kept so each bind can refill it.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.ContactsRecycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public class AbstractContactsView extends RecyclerView.ViewHolder {

    final ContactsView view;
    public AbstractContactsView(final ContactsView itemView) {
        super(itemView.llMain);
        this.view = itemView;
    }

    public static AbstractContactsView build(final Context context){
        return new AbstractContactsView(new ContactsView(context));
    }

}
