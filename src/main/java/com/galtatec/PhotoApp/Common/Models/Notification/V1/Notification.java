/*
 * Represents one feed notification received as NotificationJSON, copying its fourteen string
 * fields into the model and back again so Gson can serialize it. Read state lives in status:
 * isRead compares it with "R" and readNote sets it to "R". toJSONString and fromJSONString
 * round-trip through NotificationJSON, so a field added here must also be copied in update and in
 * the NotificationJSON constructor, or it is dropped.
 */
package com.galtatec.PhotoApp.Common.Models.Notification.V1;

import com.galtatec.Library.Utils.TimeUtil;
import com.galtatec.PhotoApp.Features.Album.V1.Main.FeedItem;
import com.google.gson.Gson;

public class Notification implements FeedItem
{
	/**
	 * Set from TimeUtil.nowSync when the object is built and not written by toJSONString, since
	 * NotificationJSON has no such field, so a notification rebuilt from JSON gets a new value.
	 */
	public final long uniqueId = TimeUtil.nowSync();

	protected String comment; // Can be null
	protected String id;
	protected String mediaId;
	protected String type;
	protected String eventId;
	protected String status;
	protected String createdAt;
	protected String eventTitle;
	protected String eventCreatedBy;
	protected String eventAccessCode;
	protected String eventProfilePicURL;
	protected String mediaURL;
	protected String elapsedTime;
	protected String fromFullName; // May be null, as well

	public Notification(final NotificationJSON n)
	{
		this.update(n);
	}

	public void update(final NotificationJSON n)
	{
		// A null argument leaves every field as it was, so constructing from null gives an object
		// whose strings are all null.
		if(null != n)
		{
			this.id = n.id;
			this.mediaId = n.mediaId;
			this.type = n.type;
			this.comment = n.comment;
			this.eventId = n.eventId;
			this.status = n.status;
			this.createdAt = n.createdAt;
			this.eventTitle = n.eventTitle;
			this.eventCreatedBy = n.eventCreatedBy;
			this.eventAccessCode = n.eventAccessCode;
			this.eventProfilePicURL = n.eventProfilePicURL;
			this.mediaURL = n.mediaURL;
			this.elapsedTime = n.elapsedTime;
			this.fromFullName = n.fromFullName;
		}
	}

	public boolean isRead()
	{
		// A null status gives false, and the comparison ignores case, so "r" also counts as read.
		return "R".equalsIgnoreCase(this.status);
	}

	/**
	 * Changes only the local status, which a later toJSONString then writes as "R".
	 */
	public void readNote() { this.status = "R"; }

	public String getComment() { return comment; }
	public String getElapsedTime() { return elapsedTime; }
	public String getEventId() { return eventId; }
	public String getEventTitle() { return eventTitle; }
	public String getFromFullName() { return fromFullName; }
	public String getId() { return id; }
	public String getMediaId() { return mediaId; }
	public String getStatus() { return status; }
	public void setStatus(final String status) { this.status = status; }
	public String getType() { return type; }
	public String getMediaURL() { return mediaURL; }


	@Override
	public String toString()
	{
		return "Notification{" +
				"comment='" + comment + '\'' +
				", id='" + id + '\'' +
				", mediaId='" + mediaId + '\'' +
				", type='" + type + '\'' +
				", eventId='" + eventId + '\'' +
				", status='" + status + '\'' +
				", createdAt='" + createdAt + '\'' +
				", eventTitle='" + eventTitle + '\'' +
				", eventCreatedBy='" + eventCreatedBy + '\'' +
				", eventAccessCode='" + eventAccessCode + '\'' +
				", eventProfilePicURL='" + eventProfilePicURL + '\'' +
				", mediaURL='" + mediaURL + '\'' +
				", elapsedTime='" + elapsedTime + '\'' +
				", fromFullName='" + fromFullName + '\'' +
				'}';
	}

	public NotificationJSON toJSON() { return new NotificationJSON(this); }

	/**
	 * Serializes the NotificationJSON copy rather than this object, which keeps uniqueId out of
	 * the output.
	 */
	public String toJSONString() { return new Gson().toJson(this.toJSON()); }

	public static Notification fromJSONString(final String s)
	{
		Notification n = null;
		try
		{
			// Any failure, whether malformed text or a null parse result making toModel throw, is
			// caught, and the method then returns null.
			n = new Gson().fromJson(s, NotificationJSON.class).toModel();
		}
		catch(Exception e)
		{
			// Invalid object
		}
		return n;
	}

	public static class NotificationJSON
	{
		public String comment; // Can be null
		public String id;
		public String mediaId;
		public String type;
		public String eventId;
		public String status;
		public String createdAt;
		public String eventTitle;
		public String eventCreatedBy;
		public String eventAccessCode;
		public String eventProfilePicURL;
		public String mediaURL;
		public String elapsedTime;
		public String fromFullName; // May be null, as well

		public NotificationJSON() { }

		public NotificationJSON(final Notification n)
		{
			if(null != n)
			{
				this.id = n.id;
				this.mediaId = n.mediaId;
				this.type = n.type;
				this.comment = n.comment;
				this.eventId = n.eventId;
				this.status = n.status;
				this.createdAt = n.createdAt;
				this.eventTitle = n.eventTitle;
				this.eventCreatedBy = n.eventCreatedBy;
				this.eventAccessCode = n.eventAccessCode;
				this.eventProfilePicURL = n.eventProfilePicURL;
				this.mediaURL = n.mediaURL;
				this.elapsedTime = n.elapsedTime;
				this.fromFullName = n.fromFullName;
			}
		}

		/**
		 * Goes through the Notification constructor, so the new model gets its own uniqueId.
		 */
		public Notification toModel() { return new Notification(this); }
	}
}
