/*
 * Reads every email row from the device contacts provider, sorted by display name, and folds the
 * rows into EmailContact objects, one per distinct name, each holding its lowercased addresses.
 * Rows whose name is just the address itself are gathered in a second list. Those rows are
 * appended at the end, unless a named contact already owns that address.
 */
package com.galtatec.Library.Messaging;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public final class ContactsController {
	
	// Returns email contacts list
	public static List<EmailContact> getContactsEmail(Activity act){
		
		// Get cursor
		Uri contactData = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
		// The activity manages this cursor through managedQuery, so it is not closed here; rows
		// arrive in localized display-name order.
		Cursor cur = act.managedQuery(contactData, new String[] {ContactsContract.Data._ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA}, null, null, ContactsContract.Data.DISPLAY_NAME +" COLLATE LOCALIZED ASC");
		int numberContacts = cur.getCount();
		ArrayList<EmailContact> emailContactArray = new ArrayList<EmailContact>();
		ArrayList<EmailContact> namelessEmails = new ArrayList<EmailContact>();
		if (numberContacts > 0) {
            while (cur.moveToNext()) {
            	String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            	String email = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            	
            	// A row with a blank name or a blank address is skipped entirely.
            	if ((name == null || name.trim().equals("")) || (email == null || email.trim().equals("")))
            		continue;
            	name = name.trim();
            	email = email.trim();
            	
            	EmailContact tempContact = new EmailContact(name);
            	
            	// Entries whose name is the address itself are kept apart
            	if (name.equals(email)){
            		tempContact.addEmail(email);
            		namelessEmails.add(tempContact);
            		continue;
            	}
            		
            	// Contacts merge by name only, since EmailContact.equals compares names, so two
            	// rows named "Ann" become one contact holding both addresses.
            	boolean addNewContact = true;
            	for (EmailContact cont : emailContactArray)
            		if (cont.equals(tempContact)){
            			addNewContact = false;
            			cont.addEmail(email);
            		}
            			
            	if (addNewContact){
            		tempContact.addEmail(email);
            		emailContactArray.add(tempContact);
            	}
            }
            ArrayList<EmailContact> toRemove = new ArrayList<EmailContact>();
            
            // Drop nameless entries whose address already belongs to a named contact
            for (EmailContact contcts : emailContactArray)
            	for (EmailContact nameless : namelessEmails)
            		if (contcts.containsEmail(nameless.name()) && !toRemove.contains(nameless))
            			toRemove.add(nameless);
            namelessEmails.removeAll(toRemove);
            emailContactArray.addAll(namelessEmails);
        } 
		
		// An empty cursor yields an empty list, not null.
		return emailContactArray;
	}
}
