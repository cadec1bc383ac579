/*
 * Declares the callbacks a player control uses to request entering or leaving full screen.
 */
package com.galtatec.PhotoApp.Common.Views.Video;

public interface ExoPlayerControl
{
	public interface controlListener
	{
		public void fullScreen(boolean startFullScreen);
		public void exitFullScreen();
	}
}
