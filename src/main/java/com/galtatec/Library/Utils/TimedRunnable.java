/*
 * Runs r between timer.start and timer.stop; both fields must be set first.
 */
package com.galtatec.Library.Utils;

import com.galtatec.Library.Debug.TimerUI;

final class TimedRunnable implements Runnable {

	TimerUI timer;
	Runnable r;

	@Override
	public void run() {
		timer.start("wraped", null, null);
		r.run();
		timer.stop();
	}
}
