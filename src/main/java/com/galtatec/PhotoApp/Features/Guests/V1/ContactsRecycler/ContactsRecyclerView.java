/*
 * A RecyclerView set up with a vertical LinearLayoutManager and holding the scaling dimensions; it
 * sets no adapter, so the caller attaches one.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.ContactsRecycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;

import java.util.ArrayList;

public class ContactsRecyclerView extends RecyclerView {

    PhotoDimensions dim;
    final ArrayList<Character> indices = new ArrayList<>();

    public ContactsRecyclerView(final Context context, final PhotoDimensions dim, final ContactListener listener){
        super(context);
        this.dim = dim;
        setLayoutManager(new LinearLayoutManager(context));
    }

}
