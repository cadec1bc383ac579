/*
 * Holds the signed-in user id, OAuth token and chosen event id, and derives the session status
 * from which of these hold usable strings.
 */
package com.galtatec.PhotoApp.Common.Models;

import com.galtatec.Library.Utils.StringUtil;

public class UserSession
{

	private String user_id;

	private String oauth_token;

	private String event_id;

	public String getEventID()
	{
		return event_id;
	}
	public void setEventID(String eventID)
	{
		this.event_id = eventID;
	}
	public String getOauthToken()
	{
		return oauth_token;
	}
	public void setOauthToken(String oauthToken)
	{
		this.oauth_token = oauthToken;
	}
	public String getUserID()
	{
		return user_id;
	}
	public void setUserID(String userID)
	{
		this.user_id = userID;
	}
	public boolean isLoggedIn() {
		return StringUtil.areGoodStrings(user_id,oauth_token);
	}

	public boolean isEventSet() {
		return isLoggedIn() && StringUtil.isGoodString(event_id);
	}

	/**
	 * The checks run in order: without both the user id and the token the session is LOGGED_OUT
	 * even if an event id is set; with both but no event id it is LOGGED_IN.
	 */
	public Status currentStatus()
	{
		if(!StringUtil.areGoodStrings(user_id,oauth_token)) {
			return Status.LOGGED_OUT;
		} else if(!StringUtil.isGoodString(event_id)) {
			return Status.LOGGED_IN;
		} else {
			return Status.VALID_EVENT;
		}
	}

	public enum Status {
		LOGGED_OUT, LOGGED_IN, VALID_EVENT
	}
}
