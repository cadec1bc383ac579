/*
 * Holds the list of Notification objects built from the server call's response or from
 * NotificationsJSON, in input order. readAll marks every one as read locally. It can be rebuilt
 * from a JSON string but has no method that writes one.
 */
package com.galtatec.PhotoApp.Common.Models.Notification.V1;

import com.galtatec.Library.Utils.DejaArrayUtil;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.NotificationGetServerCall;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Notifications
{
	protected final List<Notification> messages = new ArrayList<>();

	public Notifications(final NotificationGetServerCall.NotificationGetJSONResponse n)
	{
		if(null != n)
		{
			// A null response gives an empty list, but a response whose messages list is null
			// throws here.
			for (final Notification.NotificationJSON m : n.messages)
			{
				this.messages.add(new Notification(m));
			}
		}
	}

	public Notifications(final NotificationsJSON n)
	{
		if(null != n)
		{
			for(final Notification.NotificationJSON m : n.messages)
			{
				this.messages.add(new Notification(m));
			}
		}
	}

	/**
	 * Only sets each status to "R" in memory, and an empty list does nothing.
	 */
	public void readAll()
	{
		for(Notification n : this.messages)
		{
			n.readNote();
		}
	}

	public static Notifications fromJSONString(final String s)
	{
		Notifications n = null;
		try
		{
			// Malformed text or a null parse result ends in the catch and returns null.
			n = new Gson().fromJson(s, NotificationsJSON.class).toModel();
		}
		catch(Exception e)
		{
			// Invalid object
		}
		return n;
	}

	/**
	 * Returns the live list, so changes made by callers show up in readAll and toString.
	 */
	public List<Notification> getMessages() { return messages; }

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		builder.append("Notifications{");
		builder.append("messages=").append(DejaArrayUtil.toString(messages));
		builder.append('}');
		return builder.toString();
	}

	public static class NotificationsJSON
	{
		public List<Notification.NotificationJSON> messages;

		public Notifications toModel() { return new Notifications(this); }
	}
}
