/*
 * A progress notification for sharing an album to Facebook: a RemoteViews layout with an icon, a
 * title, a progress bar, a status line and a cancel control. Tapping cancel sends a broadcast with
 * the cancel-share action through a PendingIntent. The nested receiver responds to that broadcast
 * by calling FacebookManager.cancelShare. updateNote refreshes the bar and the status text.
 */
package com.galtatec.PhotoApp.Common.Views;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.R;
import com.galtatec.PhotoApp.ThirdParty.Facebook.FacebookManager;

public class ShareAlbumNotification extends NotificationView {
	
	/**
	 * The current count fills the first slot and the total the second. For example, updateNote(40,
	 * 3) shows "Sharing Image 3 of 40".
	 */
	private final String statusString = "Sharing Image %d of %d";
	private final String cancelString = "Tap to cancel";
	private final String title = "Sharing Album to Facebook";
	
	private final Intent intent;
	private final PendingIntent pendingIntent;
	
    public ShareAlbumNotification(String packageName, int layoutId, ToolKit toolKit) {
		super(packageName, layoutId, toolKit);
		
		intent = new Intent();
			intent.setAction("com.galtatec.PhotoApp.ACTION_CANCEL_SHARE");
		
		// Request code 0 with FLAG_UPDATE_CURRENT makes every instance share one broadcast
		// PendingIntent and update it, rather than creating new ones.
		pendingIntent = PendingIntent.getBroadcast(toolKit.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// initNote runs from the super constructor before the intent exists, so bind it here
		setOnClickPendingIntent(R.id.share_note_cancel, pendingIntent);
	}
    
    @Override
	public void initNote() {
    	setImageViewResource(R.id.share_note_icon, R.drawable.note_icon);
    	setTextViewText(R.id.share_note_title, title);
    	// The starting state is a maximum of 100 with progress 0.
    	setProgressBar(R.id.share_note_progress, 100, 0, false);
    	setTextViewText(R.id.share_note_status, String.format(statusString, 0, 100));
    	setTextViewText(R.id.share_note_cancel, cancelString);
    	setOnClickPendingIntent(R.id.share_note_cancel, pendingIntent);
	}
    
    public void updateNote(final int totalCount, final int currentCount) {
    	// The total becomes the bar's maximum and the current count its progress. Note that the
    	// parameters are ordered total, then current.
    	setProgressBar(R.id.share_note_progress, totalCount, currentCount, false);
    	setTextViewText(R.id.share_note_status, String.format(statusString, currentCount, totalCount));
	}
    
    @Override
	public NoteType getType() {
		return NoteType.SHARE_ALBUM;
	}
    
    public PendingIntent getIntent() {
    	return pendingIntent;
    }
    
    /**
     * It is static, so the system can create it without an enclosing notification instance.
     */
    public static class ShareAlbumReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(".Photo.Debug.SHARENOTE", "onReceive");
			FacebookManager.cancelShare();
		}
	}
}
