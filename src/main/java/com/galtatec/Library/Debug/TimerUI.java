/*
 * Times a block in milliseconds from start to stop, then logs the caller's class, method, message
 * and the duration under one tag, choosing the level by how long it took.
 */
package com.galtatec.Library.Debug;

public class TimerUI {

	private long before;
	private String callingClass;
	private String callingMethod;
	private String message;
	
	public long start(String callingClass, String callingMethod, String message) {
		
		//Setting the calling information.
		this.callingClass = callingClass;
		this.callingMethod = callingMethod;
		this.message = message;
		
		return before = System.nanoTime();
	}
	
	public float stop() {
		
		long after = System.nanoTime();
		
		float difference = (after - before)/1000000.0f;
		
		StringBuilder sb = new StringBuilder();
		
		if (callingClass != null) {
			sb.append(callingClass).append(", ");
		}
		
		if (callingMethod != null) {
			sb.append(callingMethod).append(", ");
		}
		
		if (message != null) {
			sb.append(message).append(", ");
		}
		
		sb.append(difference);
		
		// Slower runs log at more severe levels: 50 ms logs as verbose, 250 as debug, 700 as
		// warning, and 1000 or more as error.
		if (difference < 100){
			Log.v("GaltaTec.Debug.TimerUI", sb.toString());
		}
		else if (difference < 500) {
			Log.d("GaltaTec.Debug.TimerUI", sb.toString());
		}
		else if (difference < 1000) {
			Log.w("GaltaTec.Debug.TimerUI", sb.toString());
		}
		else {
			Log.e("GaltaTec.Debug.TimerUI", sb.toString());
		}
		
		
		return difference;
	}
}
