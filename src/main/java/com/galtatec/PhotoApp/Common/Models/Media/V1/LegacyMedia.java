/*
 * Models a media post and converts it to and from LegacyMediaJSON, the flat form that Gson reads
 * and writes. update copies the scalar fields and maps the 0/1 integer flags to booleans. It then
 * rebuilds the format, comment and like lists through each item's toModel, and derives
 * createdAtMs, defaultFormat and videoFormat from what it has copied. Going the other way,
 * LegacyMediaJSON writes the stored fields back and turns the booleans into 1 or 0. The derived
 * fields are left out and are computed again on the next read.
 */
package com.galtatec.PhotoApp.Common.Models.Media.V1;

import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.Library.Utils.TimeUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LegacyMedia
{
	protected String				caption;
	protected String				id;
	protected int					likesCount;
	protected int					commentsCount;
	protected int					tagsCount;
	protected String				lastCaptionedBy;
	protected String				userId;
	protected String				createdAt;
	protected boolean				isFlagged;
	protected boolean				isDeleted;
	protected int					mediaType;
	protected boolean				userLike;
	protected MediaFormat			defaultFormat;
	protected MediaFormat			videoFormat;
	protected final List<LegacyMediaComment>	mediaComments	= new ArrayList<>();
	protected final ArrayList<LegacyMediaLike>	mediaLikes		= new ArrayList<>();
	protected final ArrayList<MediaFormat>	mediaDetails	= new ArrayList<>();
	/**
	 * Set from TimeUtil.nowSync when the object is created. update never reads the JSON uniqueID,
	 * so a parsed copy gets a fresh value.
	 */
	protected final long			uniqueID		= TimeUtil.nowSync();

	protected long					createdAtMs;
	protected String				firstName;
	protected String				lastName;
	protected String				email;
	protected String				userProfile;
	protected int					hasDefaultProfilePic;

	/**
	 * Delegates to update; with null input, all fields keep their defaults.
	 */
	public LegacyMedia(LegacyMediaJSON media)
	{
		update(media);
	}

	/**
	 * The lists are cleared before they are refilled, so calling this again replaces entries
	 * instead of adding duplicates. mediaDetails has to be filled before genDefaultFormat and the
	 * video search run, because both read it.
	 */
	public void update(LegacyMediaJSON media)
	{
		if (media != null)
		{
			id = media.id;
			likesCount = media.likesCount;
			commentsCount = media.commentsCount;
			tagsCount = media.tagsCount;
			caption = media.caption;
			lastCaptionedBy = media.lastCaptionedBy;
			userId = media.userId;
			createdAt = media.createdAt;
			// Only exactly 1 maps to true: 0, 2 or -1 all give false.
			isFlagged = media.isFlagged == 1 ? true : false;
			isDeleted = media.isDeleted == 1 ? true : false;
			mediaType = media.mediaType;
			userLike = media.userLike == 1 ? true : false;

			// Derived from the createdAt string, so it always follows the latest update.
			createdAtMs = TimeUtil.photoTimeMS(createdAt);
			firstName = media.firstName;
			lastName = media.lastName;
			email = media.email;
			userProfile = media.userProfile;
			hasDefaultProfilePic = media.hasDefaultProfilePic;

			mediaDetails.clear();
			for (MediaFormat.MediaFormatJSON item : media.mediaDetails)
			{
				mediaDetails.add(item.toModel());
			}

			defaultFormat = genDefaultFormat();

			// Picks the first entry whose format is "VIDEO", ignoring case. If no entry matches,
			// videoFormat keeps the value it already had.
			for (MediaFormat item : mediaDetails)
			{
				if ("VIDEO".equalsIgnoreCase(item.getFormat()))
				{
					videoFormat = item;
					break;
				}
			}

			mediaComments.clear();
			for (LegacyMediaComment.LegacyMediaCommentJSON item : media.mediaComments)
			{
				mediaComments.add(item.toModel());
			}

			mediaLikes.clear();
			for (LegacyMediaLike.LegacyMediaLikeJSON item : media.mediaLikes)
			{
				mediaLikes.add(item.toModel());
			}
		}
	}

	public LegacyMediaJSON toJSON()
	{
		return new LegacyMediaJSON(this);
	}

	/**
	 * Swallows any serialization exception and returns null in that case.
	 */
	public String toJSONString()
	{
		String json = null;
		try
		{
			json = new Gson().toJson(this.toJSON());
		}
		catch (Exception e)
		{

		}

		return json;
	}

	/**
	 * A null result from Gson makes toModel throw. That exception and any parse error are caught,
	 * so the method returns null.
	 */
	public static LegacyMedia fromJSONString(String jsonString)
	{
		LegacyMedia media = null;
		try
		{
			media = new Gson().fromJson(jsonString, LegacyMediaJSON.class).toModel();
		}
		catch (Exception e)
		{

		}

		return media;
	}

	/**
	 * A name counts only if StringUtil.isGoodString accepts it. "Ann" and "Lee" give "Ann Lee", a
	 * last name alone gives "Lee", and neither gives "".
	 */
	public String getFullName()
	{
		StringBuilder fullName = new StringBuilder();

		if (StringUtil.isGoodString(firstName))
		{
			fullName.append(firstName);

			if (StringUtil.isGoodString(lastName))
			{
				fullName.append(" ").append(lastName);
			}
		}
		else if (StringUtil.isGoodString(lastName))
		{
			fullName.append(lastName);
		}

		return fullName.toString();
	}

	public String getCaption()
	{
		return caption;
	}

	public int getCommentsCount()
	{
		return commentsCount;
	}

	public MediaFormat getDefaultFormat()
	{
		return defaultFormat;
	}

	public String getId()
	{
		return id;
	}

	public int getLikesCount()
	{
		return likesCount;
	}

	public List<LegacyMediaComment> getMediaComments()
	{
		return mediaComments;
	}

	public ArrayList<LegacyMediaLike> getMediaLikes()
	{
		return mediaLikes;
	}

	public boolean isUserLike()
	{
		return userLike;
	}


	/**
	 * A non-static inner class, so each instance is tied to an enclosing LegacyMedia. The flags
	 * are ints (1 or 0), and the nested lists hold each item's JSON form.
	 */
	public class LegacyMediaJSON
	{
		public String							id;
		public int								likesCount;
		public int								commentsCount;
		public int								tagsCount;
		public String							caption;
		public String							lastCaptionedBy;
		public String							userId;
		public String							createdAt;
		public int								isFlagged;
		public int								isDeleted;
		public int								mediaType;
		public int								userLike;
		public String							firstName;
		public String							lastName;
		public String							email;
		public String							userProfile;
		public int								hasDefaultProfilePic;
		public List<MediaFormat.MediaFormatJSON>		mediaDetails	= new ArrayList<>();
		public List<LegacyMediaComment.LegacyMediaCommentJSON>	mediaComments	= new ArrayList<>();
		public List<LegacyMediaLike.LegacyMediaLikeJSON>		mediaLikes		= new ArrayList<>();
		/**
		 * Written out by the constructor below but not read back by update.
		 */
		public long								uniqueID;

		/**
		 * Null input leaves every field at its default, with empty lists.
		 */
		public LegacyMediaJSON(LegacyMedia media)
		{
			if (media != null)
			{
				id = media.id;
				likesCount = media.likesCount;
				commentsCount = media.commentsCount;
				tagsCount = media.tagsCount;
				caption = media.caption;
				lastCaptionedBy = media.lastCaptionedBy;
				userId = media.userId;
				createdAt = media.createdAt;
				isFlagged = media.isFlagged ? 1 : 0;
				isDeleted = media.isDeleted ? 1 : 0;
				mediaType = media.mediaType;
				userLike = media.userLike ? 1 : 0;

				for (MediaFormat format : media.mediaDetails)
				{
					mediaDetails.add(format.toJSON());
				}

				for (LegacyMediaComment comment : media.mediaComments)
				{
					mediaComments.add(comment.toJSON());
				}

				for (LegacyMediaLike like : media.mediaLikes)
				{
					mediaLikes.add(like.toJSON());
				}

				uniqueID = media.uniqueID;
				firstName = media.firstName;
				lastName = media.lastName;
				email = media.email;
				userProfile = media.userProfile;
				hasDefaultProfilePic = media.hasDefaultProfilePic;
			}
		}

		public LegacyMedia toModel()
		{
			return new LegacyMedia(this);
		}
	}

	public String getUserProfile()
	{
		return userProfile;
	}

	/**
	 * Prefers "mobile", then "phone", then "fullweb", matching format names without regard to case
	 * and taking the first match at each level. For formats [fullweb, phone] the result is phone.
	 * It returns null when the list is empty or none of the three names is present.
	 */
	protected MediaFormat genDefaultFormat()
	{
		MediaFormat foundFormat = null;

		if (!mediaDetails.isEmpty())
		{
			//First lets try and find a mobile
			for (MediaFormat item : mediaDetails)
			{
				if (item.format.equalsIgnoreCase("mobile"))
				{
					foundFormat = item;
					break;
				}
			}

			if (foundFormat != null)
			{
				return foundFormat;
			}

			//Or lets try and find a phone
			for (MediaFormat item : mediaDetails)
			{
				if (item.format.equalsIgnoreCase("phone"))
				{
					foundFormat = item;
					break;
				}
			}

			if (foundFormat != null)
			{
				return foundFormat;
			}

			//So lets try and find a full web
			for (MediaFormat item : mediaDetails)
			{
				if (item.format.equalsIgnoreCase("fullweb"))
				{
					foundFormat = item;
					break;
				}
			}
		}

		return foundFormat;
	}


	@Override
	public String toString()
	{
		return "LegacyMedia{" +
				"caption='" + caption + '\'' +
				", id='" + id + '\'' +
				", likesCount=" + likesCount +
				", commentsCount=" + commentsCount +
				", tagsCount=" + tagsCount +
				", lastCaptionedBy='" + lastCaptionedBy + '\'' +
				", userId='" + userId + '\'' +
				", createdAt='" + createdAt + '\'' +
				", isFlagged=" + isFlagged +
				", isDeleted=" + isDeleted +
				", mediaType=" + mediaType +
				", userLike=" + userLike +
				", defaultFormat=" + defaultFormat +
				", videoFormat=" + videoFormat +
				", uniqueID=" + uniqueID +
				", createdAtMs=" + createdAtMs +
				", firstName='" + firstName + '\'' +
				", lastName='" + lastName + '\'' +
				", email='" + email + '\'' +
				", userProfile='" + userProfile + '\'' +
				", hasDefaultProfilePic=" + hasDefaultProfilePic +
				'}';
	}
}
