/*
 * Models a user's like on media and copies four string fields to and from the nested
 * LegacyMediaLikeJSON. Both constructors ignore null input. getShortName derives a compact display
 * name from the first and last names. The stored fullName is passed through unchanged and never
 * recomputed.
 */
package com.galtatec.PhotoApp.Common.Models.Media.V1;

import com.galtatec.Library.Utils.StringUtil;

public class LegacyMediaLike
{
	protected String	userId;
	protected String	firstName;
	protected String	lastName;
	protected String	fullName;

	/**
	 * A null argument leaves every field null.
	 */
	public LegacyMediaLike(LegacyMediaLike.LegacyMediaLikeJSON media)
	{
		if (media != null)
		{
			userId = media.userId;
			firstName = media.firstName;
			lastName = media.lastName;
			fullName = media.fullName;
		}
	}

	/**
	 * "Ann" and "Lee" give "Ann L". A last name starting with "." adds nothing, so the result is
	 * just "Ann". Without an accepted first name, the whole last name is used, and with neither
	 * name the result is "".
	 */
	public String getShortName()
	{
		StringBuilder shortName = new StringBuilder();

		if (StringUtil.isGoodString(firstName))
		{
			shortName.append(firstName);

			if (StringUtil.isGoodString(lastName))
			{
				String lastInitial = lastName.substring(0, 1);
				if (!lastInitial.equalsIgnoreCase("."))
				{
					shortName.append(" ").append(lastInitial);
				}
			}
		}
		else if (StringUtil.isGoodString(lastName))
		{
			shortName.append(lastName);
		}

		return shortName.toString();
	}

	/**
	 * Non-static inner class whose instances are tied to an enclosing LegacyMediaLike.
	 */
	public class LegacyMediaLikeJSON
	{
		public String	userId;
		public String	firstName;
		public String	lastName;
		public String	fullName;

		public LegacyMediaLikeJSON(LegacyMediaLike mediaLike)
		{
			if (mediaLike != null)
			{
				userId = mediaLike.userId;
				firstName = mediaLike.firstName;
				lastName = mediaLike.lastName;
				fullName = mediaLike.fullName;
			}
		}

		public LegacyMediaLike toModel()
		{
			return new LegacyMediaLike(this);
		}
	}

	/**
	 * Builds a new JSON copy on each call.
	 */
	public LegacyMediaLikeJSON toJSON()
	{
		return new LegacyMediaLikeJSON(this);
	}

	public String getUserId()
	{
		return userId;
	}
}
