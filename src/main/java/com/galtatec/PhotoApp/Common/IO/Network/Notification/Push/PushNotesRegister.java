/*
 * Registers the device with Google Cloud Messaging and reports the registration id to the server.
 * Static fields hold the GCM client and the id, so a later call reuses them instead of registering
 * again.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Notification.Push;

import android.content.Context;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.IO.Network.Device.DeviceController;
import com.galtatec.PhotoApp.Common.Models.Device.V1.Device;
import com.galtatec.PhotoApp.Common.StaticData;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class PushNotesRegister {
	private static Context context  = null;
	private static GoogleCloudMessaging gcm = null;
	private static String udid = null;
	private static boolean hasGCM = false;
	private static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	

	private final static Runnable GCM_REGISTER = new Runnable() { public void run() {
		if (gcm == null) {
			//Android push data
			gcm = GoogleCloudMessaging.getInstance(context);
		}

		int i = 0;
		while (udid == null && i++ < 10) {
			try {
				udid = gcm.register(SENDER_ID);
				Log.v("Photo.Debug.StartUp", "attempt "+i+" UDID: " + udid);
				if (udid == null) {
					Thread.sleep(100);
				}
			} catch (Exception e) {}
		}
		hasGCM = true;
	}};
	
	public static String getUDIDNoRegister() {
        return udid;
	}
	
	/**
	 * Runs through Run.now. When udid is already set, the retry loop is skipped and the cached id
	 * is sent again.
	 */
	public static void addDevice(ToolKit toolKit, final Context context2) {
		Run.now(new Runnable() { public void run() {
			if (gcm == null) {
				gcm = GoogleCloudMessaging.getInstance(context2);
			}

			int i = 0;
			// Up to ten attempts are made; a thrown exception also uses up an attempt, but without
			// the 100 ms pause.
			while (udid == null && i++ < 10) {
				try {
					udid = gcm.register(SENDER_ID);
					Log.v("Photo.Debug.StartUp", "attempt " + i + " UDID: " + udid);
					if (udid == null) {
						Thread.sleep(100);
					}
				} catch (Exception e) {
				}
			}
			hasGCM = true;

			if (hasGCM) {
				// udid can still be null here if all ten attempts failed.
				DeviceController.add(new Device(udid, StaticData.appData().getAppsFlyerId()), null);
			}
		}});
	}
	
}
