/*
 * Groups the actions a create or login screen can report with the listener that receives them
 * along with an untyped data payload.
 */
package com.galtatec.PhotoApp.Features.Launch.V1;

public class Launch
{
	public enum CreateOrLoginAction
	{
		SHOW_CREATE_EMAIL_ACCOUNT,
		SHOW_LOGIN,
		PERFORM_CREATE_EMAIL_ACCOUNT,
		PERFORM_LOGIN,
		SHOW_FORGOT_PASSWORD
	}

	public interface CreateOrLoginActionListener
	{
		public void onAction(CreateOrLoginAction action, Object data);
	}
}
