/*
 * Callback for each address ticked or unticked in a contact row, given the contact's name and that
 * address.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.ContactsRecycler;

public interface ContactListener {

    void onItemSelected(final String contact, final String emailSelected);
    void onItemDeselected(final String contact, final String emailDeselected);

}
