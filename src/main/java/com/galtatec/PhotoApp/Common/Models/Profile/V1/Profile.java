/*
 * Holds a user's profile received as ProfileJSON or copied from a User, and builds display names
 * from the first and last name. has_default_profile_pic travels as the integer 1 in JSON and as a
 * boolean here. dirtyProfilePicMediaURL and localProfilePicPath are filled only by update and have
 * no place in ProfileJSON, so they are lost on a JSON round trip. isCurrentUser compares user_id
 * with the user held by StaticData.
 */
package com.galtatec.PhotoApp.Common.Models.Profile.V1;

import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Models.Users.V1.User;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Features.Album.V1.Main.FeedItem;

public class Profile implements FeedItem
{
	protected String user_id;
	protected String first_name;
	protected String last_name;
	protected String email;
	protected String profile_pic_media_id;
	protected String profile_picture;
	protected boolean has_default_profile_pic;

	protected String dirtyProfilePicMediaURL;
	protected String localProfilePicPath;

	public Profile(final ProfileJSON m)
	{
		if(null != m)
		{
			this.user_id = m.user_id;
			this.first_name = m.first_name;
			this.last_name = m.last_name;
			this.email = m.email;
			this.profile_pic_media_id = m.profile_pic_media_id;
			this.profile_picture = m.profile_picture;
			// Only exactly 1 counts as a default picture.
			this.has_default_profile_pic = m.has_default_profile_pic == 1;
		}
	}

	/**
	 * Expects a non-null User. It also copies the two local picture fields that the JSON
	 * constructor never sets.
	 */
	public void update(final User m)
	{
		this.user_id = m.user_id;
		this.first_name = m.getFirst_name();
		this.last_name = m.getLast_name();
		this.email = m.getEmail();
		this.profile_pic_media_id = m.getProfile_pic_media_id();
		this.profile_picture = m.getProfile_picture();
		this.has_default_profile_pic = m.isHas_default_profile_pic();
		this.dirtyProfilePicMediaURL = m.getDirtyProfilePicMediaURL();
		this.localProfilePicPath = m.getLocalProfilePicPath();
	}

	public boolean isProfilePicDirty()
	{
		// True when isGoodString accepts the dirty URL and either rejects profile_picture or finds
		// it equal to the dirty URL ignoring case. For example, dirty "a.jpg" with profile_picture
		// "A.JPG" gives true, and with "b.jpg" gives false.
		return StringUtil.isGoodString(dirtyProfilePicMediaURL) && (!StringUtil.isGoodString(profile_picture) || dirtyProfilePicMediaURL.equalsIgnoreCase(profile_picture));
	}

	public String getLocalProfilePicPath() { return localProfilePicPath; }

	/**
	 * For first "Ana" and last "Lee" this gives "Ana Lee", for only "Lee" it gives "Lee", and if
	 * isGoodString rejects both names it gives an empty string.
	 */
	public String getFullName()
	{
		final StringBuilder fullName = new StringBuilder();
		if(StringUtil.isGoodString(first_name))
		{
			fullName.append(first_name);

			if(StringUtil.isGoodString(last_name))
				fullName.append(" ").append(last_name);
		}
		else if(StringUtil.isGoodString(last_name))
		{
			fullName.append(last_name);
		}

		return fullName.toString();
	}

	public String getShortName()
	{
		final StringBuilder shortName = new StringBuilder();
		if(StringUtil.isGoodString(first_name))
		{
			shortName.append(first_name);

			if(StringUtil.isGoodString(last_name))
			{
				// Keeps only the first character, and a last name starting with "." adds nothing,
				// so "Ana" with "Lee" gives "Ana L" but "Ana" with ".x" gives "Ana".
				final String lastInitial = last_name.substring(0, 1);
				if(!lastInitial.equalsIgnoreCase("."))
					shortName.append(" ").append(lastInitial);
			}
		}
		else if(StringUtil.isGoodString(last_name))
		{
			shortName.append(last_name);
		}

		return shortName.toString();
	}

	public boolean isCurrentUser()
	{
		// Returns false when getUser returns null or its user_id is rejected by isGoodString, and
		// otherwise compares the ids ignoring case.
		final User me = StaticData.userData().getUser(null, null);
		return (null != me) && StringUtil.isGoodString(me.user_id) && me.user_id.equalsIgnoreCase(user_id);
	}

	public boolean isHas_default_profile_pic() { return has_default_profile_pic; }

	public String getProfile_picture() { return profile_picture; }

	public String getUser_id() { return user_id; }

	public static class ProfileJSON
	{
		public String user_id;
		public String first_name;
		public String last_name;
		public String email;
		public String profile_pic_media_id;
		public String profile_picture;
		public int has_default_profile_pic;

		public ProfileJSON() { }

		/**
		 * Writes only the seven JSON fields and turns the boolean back into 1 or 0.
		 */
		public ProfileJSON(final Profile m)
		{
			if(null != m)
			{
				this.user_id = m.user_id;
				this.first_name = m.first_name;
				this.last_name = m.last_name;
				this.email = m.email;
				this.profile_pic_media_id = m.profile_pic_media_id;
				this.profile_picture = m.profile_picture;
				this.has_default_profile_pic = m.has_default_profile_pic ? 1 : 0;
			}
		}
	}
}
