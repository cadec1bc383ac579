/*
 * Measures time between start and stop with System.nanoTime, divides it by precision (1e9 gives
 * seconds, 1e6 after useMilliseconds), and logs the result at debug level.
 */
package com.galtatec.Library.Debug;

public class Timer {
	
	private String tag = "WedPics.Debug.Timer";
	
	private String message;
	
	private long before = 0;
	private float precision = 1000000000.0f;
	
	public Timer() {}
	
	public Timer(String tag, float precision) {
		this.tag = tag;
		this.precision = precision;
	}
	
	public final void start(String message) {
		this.before = System.nanoTime();
		this.message = message;
	}
	
	public final float stop() {
		
		long after = System.nanoTime();
		// With millisecond precision, 2,500,000 ns gives 2.5.
		float difference = (after - before)/precision;
		
		Log.d(tag, message + " : " + difference);
		
		return difference;
	}
	
	public final void useMilliseconds() {
		precision = 1000000.0f;
	}
	
	public void setLogTag(String tag) {
		if (tag != null) {
			this.tag = tag;
		}
	}
}
