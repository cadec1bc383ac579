package com.galtatec.Library.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 
 * this class is used to check the status of the phone based on the connection.
 *
 */
public class InternetUtil {

	// List of internet states
	public enum InternetStatus {
		WIFI, CELL, OFFLINE
	} // end enum

	/**
	 * This will check the current state of the phone.
	 * 
	 * @param context
	 * @return the current connection status
	 */
	public static InternetStatus getStatus(Context context) {
		// Check for internet
		boolean online = isOnline(context);

		// The user could be full offline.
		if (!online)
			return InternetStatus.OFFLINE;

		// Check if the user is connected to wifi
		boolean wifi = wifiNetworkAvailable(context);

		// If wifi is not available and it appears they are online it could be
		// on mobile network
		if (!wifi)
			return InternetStatus.CELL;

		return InternetStatus.WIFI;
	} // end getStatus

	/**
	 * Returns if the user is connected to the internet or not.
	 * 
	 * @param context
	 * @return true if an active network is connected
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means no default network is active.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		// if there is a network connected then we return true if not return
		// false.
		if (netInfo != null && netInfo.isConnected())
			return true;
		else
			return false;
	} // end isOnline

	/**
	 * Returns if the user is connected to WiFi network or not.
	 * 
	 * @param context
	 * @return true if WiFi is connected
	 */
	public static boolean wifiNetworkAvailable(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This can be null on a device with no wifi, which counts as not connected.
		NetworkInfo mWifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifiConn = mWifi != null && mWifi.isConnected();
		return isWifiConn;
	} // end wifiNetworkAvailable

} // end InternetUtil
