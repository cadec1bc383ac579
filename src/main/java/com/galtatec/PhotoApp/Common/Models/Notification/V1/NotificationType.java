/*
 * Lists the notification kinds, each carrying an icon value, and decides through canDisplay which
 * kinds may be shown. Several kinds share one icon value.
 */
package com.galtatec.PhotoApp.Common.Models.Notification.V1;

public enum NotificationType
{
	ALSO_COMMENT(2131165479),
	COMMENT(2131165479),
	LOVE(2131165441),
	JOIN(2131165452),
	GUEST_LIST(2131165516),
	ADDGUESTS(2131165516),
	INVITE(2131165516),
	INVITEGUESTS(2131165516),
	INVITE_ADMINS(2131165407),
	WELCOME(2131165374),
	CAMERA(2131165374),
	ALBUM(2131165492),
	EVENT(2131165492),
	MAIN(2131165492),
	CREATEEVENT(2131165397),
	EDIT_EVENT(2131165430),
	EMAILREC(2131165521),
	BROWSER(2131165434),
	EMAIL_REC(2131165521),
	EMAIL_EDIT(2131165521),
	PUSH_FB(2131165434),
	JOIN_EVENT(2131165452),
	INVITE_EMAIL(2131165407),
	FB_INVITE(2131165407),
	CREATE_EVENT(2131165397),
	SWITCH_EVENT(2131165430),
	MEDIA(2131165434);

	public final int icon;

	NotificationType(final int icon)
	{
		this.icon = icon;
	}

	/**
	 * EMAILREC, BROWSER and EMAIL_REC return false, and every other current constant is listed as
	 * true. The default branch means a constant added later returns false until it is added to the
	 * true cases.
	 */
	public boolean canDisplay()
	{
		switch (this)
		{
			case ALSO_COMMENT:
			case COMMENT:
			case LOVE:
			case JOIN:
			case GUEST_LIST:
			case ADDGUESTS:
			case INVITE:
			case INVITEGUESTS:
			case INVITE_ADMINS:
			case WELCOME:
			case CAMERA:
			case ALBUM:
			case MAIN:
			case EVENT:
			case CREATEEVENT:
			case JOIN_EVENT:
			case CREATE_EVENT:
			case SWITCH_EVENT:
			case MEDIA:
			case INVITE_EMAIL:
			case EDIT_EVENT:
			case EMAIL_EDIT:
			case PUSH_FB:
			case FB_INVITE:
				return true;

			case EMAILREC:
			case BROWSER:
			case EMAIL_REC:
			default:
				return false;
		}
	}
}
