/*
 * Holds the ordered list of NoteSetting preferences, built either from the server call's response
 * or from NotificationSettingsJSON, and round-trips it as JSON through Gson. Entries are converted
 * one at a time in both directions, so their order is kept.
 */
package com.galtatec.PhotoApp.Common.Models.Notification.V1;

import com.galtatec.Library.Utils.DejaArrayUtil;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.NotificationSettingsServerCall;
import com.galtatec.PhotoApp.Features.Album.V1.Main.FeedItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettings implements FeedItem
{
	protected final List<NoteSetting> settings = new ArrayList<>();

	public NotificationSettings(final NotificationSettingsServerCall.NotificationSettingsJSONResponse n)
	{
		if(null != n)
		{
			// A null response gives an empty list, but a response whose settings list is null
			// throws here.
			for (final NoteSetting.NoteSettingJSON m : n.settings)
			{
				settings.add(new NoteSetting(m));
			}
		}
	}

	public NotificationSettings(final NotificationSettingsJSON n)
	{
		if(null != n)
		{
			for(final NoteSetting.NoteSettingJSON m : n.settings)
			{
				settings.add(new NoteSetting(m));
			}
		}
	}

	public NotificationSettingsJSON toJSON() { return new NotificationSettingsJSON(this); }

	public String toJSONString() { return new Gson().toJson(this.toJSON()); }

	public static NotificationSettings fromJSONString(final String s)
	{
		NotificationSettings n = null;
		try
		{
			// Malformed text or a null parse result ends in the catch, so callers get null rather
			// than an empty object.
			n = new Gson().fromJson(s, NotificationSettingsJSON.class).toModel();
		}
		catch(Exception e)
		{
			// Invalid object
		}
		return n;
	}

	/**
	 * Returns the live list, so toggling an entry changes what toJSON later writes.
	 */
	public List<NoteSetting> getSettings() { return settings; }

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		builder.append("Notifications{");
		builder.append("messages=").append(DejaArrayUtil.toString(settings));
		builder.append('}');
		return builder.toString();
	}

	public static class NotificationSettingsJSON
	{
		public List<NoteSetting.NoteSettingJSON> settings;

		public NotificationSettingsJSON() { }

		public NotificationSettingsJSON(final NotificationSettings n)
		{
			// The list is created before the null check, so even a null argument yields an empty
			// settings array rather than a missing one.
			this.settings = new ArrayList<>();
			if(null != n)
			{
				for(final NoteSetting m : n.settings)
				{
					this.settings.add(new NoteSetting.NoteSettingJSON(m));
				}
			}
		}

		public NotificationSettings toModel() { return new NotificationSettings(this); }
	}
}
