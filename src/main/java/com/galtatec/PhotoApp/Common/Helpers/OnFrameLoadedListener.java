/*
 * Declares no methods, so implementing it only marks a type.
 */
package com.galtatec.PhotoApp.Common.Helpers;

public interface OnFrameLoadedListener {
	
}
