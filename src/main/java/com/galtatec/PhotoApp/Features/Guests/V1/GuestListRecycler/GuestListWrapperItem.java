/*
 * Holds one entry of the guest list, either a guest or a header string, with the other field left
 * null.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.GuestListRecycler;

import com.galtatec.PhotoApp.Common.Models.Guests.Guest;

public class GuestListWrapperItem
{
	public final Guest guest;
	public final String header;

	public GuestListWrapperItem(Guest guest)
	{
		this.guest = guest;
		this.header = null;
	}

	public GuestListWrapperItem(String header)
	{
		this.header = header;
		this.guest = null;
	}

	/**
	 * Items are equal only when both carry guests whose user ids match ignoring case, so a header
	 * item never equals anything, not even itself.
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof GuestListWrapperItem))
		{
			return false;
		}
		GuestListWrapperItem comp = (GuestListWrapperItem) obj;
		return (guest != null && comp.guest != null && guest.getUserId().equalsIgnoreCase(comp.guest.getUserId()));
	}
}
