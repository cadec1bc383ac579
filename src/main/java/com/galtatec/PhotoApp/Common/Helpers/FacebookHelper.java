/*
 * Only stores a ToolKit and a FacebookListener; the listener interface declares no methods.
 */
package com.galtatec.PhotoApp.Common.Helpers;

public class FacebookHelper {
	
	public static interface FacebookListener {
	}
	
	ToolKit toolKit;
	FacebookListener listener;
	
	public FacebookHelper(ToolKit toolKit, FacebookListener listener) {
		this.toolKit = toolKit;
		this.listener = listener;
	}
	
}
