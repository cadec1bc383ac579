/*
 * Models a comment on media and copies its nine string fields to and from the nested
 * LegacyMediaCommentJSON. update and the JSON constructor are mirror images, and each ignores null
 * input. toJSON and toModel wrap those two paths, so a round trip keeps every field. getFullName
 * builds a display name from whichever name parts StringUtil.isGoodString accepts.
 */
package com.galtatec.PhotoApp.Common.Models.Media.V1;

import com.galtatec.Library.Utils.StringUtil;

public class LegacyMediaComment
{
	protected String	id;
	protected String	comment;
	protected String	mediaId;
	protected String	createdAt;
	protected String	userId;
	protected String	elapsedTime;
	protected String	allow_delete;
	protected String	firstName;
	protected String	lastName;

	public LegacyMediaComment(LegacyMediaComment.LegacyMediaCommentJSON mediaComment)
	{
		update(mediaComment);
	}

	/**
	 * Overwrites all nine fields, including with nulls, so a partial JSON object clears the values
	 * it lacks. Null input changes nothing.
	 */
	public void update(LegacyMediaComment.LegacyMediaCommentJSON mediaComment)
	{
		if (mediaComment != null)
		{
			id = mediaComment.id;
			comment = mediaComment.comment;
			mediaId = mediaComment.mediaId;
			createdAt = mediaComment.createdAt;
			userId = mediaComment.userId;
			elapsedTime = mediaComment.elapsedTime;
			allow_delete = mediaComment.allow_delete;
			firstName = mediaComment.firstName;
			lastName = mediaComment.lastName;
		}
	}

	/**
	 * Builds "first last" when both are accepted, otherwise whichever one is accepted, or "" when
	 * neither is.
	 */
	public String getFullName()
	{
		StringBuilder fullName = new StringBuilder();

		if (StringUtil.isGoodString(firstName))	{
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

	public String getComment()
	{
		return comment;
	}

	/**
	 * Non-static inner class, so each instance is tied to an enclosing LegacyMediaComment.
	 */
	public class LegacyMediaCommentJSON
	{
		public String	id;
		public String	comment;
		public String	mediaId;
		public String	createdAt;
		public String	userId;
		public String	elapsedTime;
		public String	allow_delete;
		public String	firstName;
		public String	lastName;

		/**
		 * Null input leaves every field null.
		 */
		public LegacyMediaCommentJSON(LegacyMediaComment mediaComment)
		{
			if (mediaComment != null)
			{
				id = mediaComment.id;
				comment = mediaComment.comment;
				mediaId = mediaComment.mediaId;
				createdAt = mediaComment.createdAt;
				userId = mediaComment.userId;
				elapsedTime = mediaComment.elapsedTime;
				allow_delete = mediaComment.allow_delete;
				firstName = mediaComment.firstName;
				lastName = mediaComment.lastName;
			}
		}

		public LegacyMediaComment toModel()
		{
			return new LegacyMediaComment(this);
		}
	}

	/**
	 * Builds a new JSON object on each call; later changes to this comment are not reflected in
	 * it.
	 */
	public LegacyMediaCommentJSON toJSON()
	{
		return new LegacyMediaCommentJSON(this);
	}
}
