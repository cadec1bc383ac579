/*
 * Holds one notification preference as a type name and an on/off flag, and converts it to and from
 * NoteSettingJSON, where the flag is the integer 1 for on and 0 for off. getSettingType maps the
 * type name onto the Settings enum.
 */
package com.galtatec.PhotoApp.Common.Models.Notification.V1;

public class NoteSetting
{
	public enum Settings
	{
		PUSH_LOVE (2131165590),
		PUSH_COMMENT (2131165588),
		PUSH_ALSO_COMMENT (2131165587),
		PUSH_JOIN (2131165589),
		PUSH_NEW_MEDIA (2131165591);

		public final int displayResource;

		Settings(final int displayResource)
		{
			this.displayResource = displayResource;
		}
	}

	protected String type;
	protected boolean value;

	public NoteSetting(final NoteSettingJSON n)
	{
		if(null != n)
		{
			this.type = n.type;
			// Only exactly 1 reads as on, so 0, 2 or a missing value all give false.
			this.value = n.value == 1;
		}
	}

	public Settings getSettingType()
	{
		Settings s = null;
		try
		{
			// valueOf is case-sensitive and throws on a null or unmatched name, so "push_love" or
			// a null type both end in the catch and return null.
			s = Settings.valueOf(type);
		}
		catch (Exception e)
		{
			// Invalid notification
		}
		return s;
	}

	public String getType() { return type; }

	public boolean getValue() { return value; }

	public boolean toggle()
	{
		// Flips only this local copy and returns the new state, which a later NoteSettingJSON
		// conversion writes as 1 or 0.
		value = !value;
		return value;
	}

	public static class NoteSettingJSON
	{
		public String type;
		public int value;

		public NoteSettingJSON() { }

		public NoteSettingJSON(final NoteSetting n)
		{
			if(null != n)
			{
				this.type = n.type;
				this.value = n.value ? 1 : 0;
			}
		}
	}
}
