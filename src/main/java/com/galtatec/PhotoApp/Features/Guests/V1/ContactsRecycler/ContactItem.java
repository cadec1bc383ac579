/*
 * Holds one list row: either a section header (header set, contact null) or a contact with the
 * addresses chosen for it, a list the row view edits in place.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.ContactsRecycler;

import com.galtatec.Library.Messaging.EmailContact;

import java.util.ArrayList;

public class ContactItem {

    public boolean isSelected;
    public final EmailContact contact;
    public final String header;
    public ArrayList<String> selectedAddress = new ArrayList<>();

    public ContactItem(final EmailContact contact){
        header = null;
        this.contact = contact;
        // Preselected addresses from the contact are copied into the mutable list and mark the
        // item selected; with none, isSelected stays false and the list stays empty.
        if (contact.selectedAddresses().length > 0) {
            this.isSelected = true;
            for (int i = 0; i < contact.selectedAddresses().length; i++) {
                this.selectedAddress.add(contact.selectedAddresses()[i]);
            }
        }
    }

    public ContactItem(final String header){
        this.header = header;
        this.contact = null;
    }

}
