/*
 * Wraps one vertical LinearLayout that a recycled holder reuses; each bind empties it and adds a
 * new header view or a new contact row view for the bound item.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.ContactsRecycler;

import android.content.Context;
import android.widget.LinearLayout;

import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;

public class ContactsView {

    private ContactItem item;
    public final LinearLayout llMain;

    public ContactsView(final Context context) {
        llMain = new LinearLayout(context);
        llMain.setOrientation(LinearLayout.VERTICAL);

    }

    public void setData(final ContactItem item, final PhotoDimensions dim, final ContactListener listener) {
        llMain.removeAllViews();
        this.item = item;
        if (item != null) {

            // A null item, or one with both or neither of contact and header set, leaves the
            // layout empty.
            if (item.contact == null && item.header != null) {
                llMain.addView(new ContactHeaderView(llMain.getContext(), item.header, dim));
            } else if (item.header == null && item.contact != null){
                llMain.addView(new ContactItemView(llMain.getContext(), dim, item, listener));
            }
        }
    }
}
