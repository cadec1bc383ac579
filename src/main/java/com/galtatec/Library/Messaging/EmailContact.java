/*
 * Holds one contact's name and its addresses, stored lowercased in the default locale and without
 * duplicates, so containsEmail lookups ignore case. Two contacts are equal when their names match,
 * whatever their addresses.
 */
package com.galtatec.Library.Messaging;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class EmailContact implements Serializable{
	private String name = null;
	private final ArrayList<String> emails = new ArrayList<String>();
	private final ArrayList<String> selectedAddresses = new ArrayList<String>();
	private final int MAX_EMAIL_LENGTH = 24;
	private final int MAX_NAME_LENGTH = 31;
	private final String ALLREADY_INVITED_MESSAGE = " (INVITED)";
	private boolean enabled =  true;
	private boolean clickable = true;
	private boolean manualAdd = false;
	
	public EmailContact(String name){
		this.name = name;
	}
	
	public void addEmail(String email){
		if (!emails.contains(email.toLowerCase(Locale.getDefault())))
			emails.add(email.toLowerCase(Locale.getDefault()));
	}
	
	@Override
	public boolean equals(Object o){
		boolean ret = false;
		try{
			// An argument that is not an EmailContact raises ClassCastException, which is caught,
			// so the result is false.
			ret = name.equals(((EmailContact)o).name);
		}catch (ClassCastException e) {}
		return ret;
	}
	
	public String name(){
		return name;
	}
	
	/**
	 * Returns a new array, so changing it does not touch the stored list.
	 */
	public String[] emails(){
		String[] ret = new String[emails.size()]; 
		ret = emails.toArray(ret);
		return ret;
	}
	
	public boolean containsEmail(String address){
		return emails.contains(address.toLowerCase(Locale.getDefault()));
	}
	
	@Override
	public String toString(){
		String toString = "";
		toString += name;
		for (String em : emails)
			toString += ", " + em;
		return toString;
	}
	
	public String[] selectedAddresses(){
		String[] ret = new String[selectedAddresses.size()]; 
		ret = selectedAddresses.toArray(ret);
		return ret;
	}
	
	
}
