/*
 * Base for custom notification layouts built as RemoteViews. The constructor stores the subclass's
 * getType result, then toolKit, then calls initNote. All of this runs before any subclass field
 * initializers or constructor body.
 */
package com.galtatec.PhotoApp.Common.Views;

import android.widget.RemoteViews;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;

public abstract class NotificationView extends RemoteViews {
	
	protected final NoteType type;
	protected final ToolKit toolKit;
	
	public enum NoteType {
		SHARE_ALBUM,
		UPLOAD_PROGRESS,
		PUSH_NOTE
	}
	
    public NotificationView(String packageName, int layoutId, ToolKit toolKit) {
        super(packageName, layoutId);
        type = getType();
        this.toolKit = toolKit;
        initNote();
	}
    
    public abstract NoteType getType();
    
    public abstract void initNote();

}
