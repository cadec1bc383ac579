/*
 * Lets a caller be told when loading starts and when it stops.
 */
package com.galtatec.PhotoApp.Common.Helpers;

public interface LoadingListener {
	void startLoading();
	void stopLoading();
}
