/*
 * Turns a stream of touch events into a coarse gesture state. It keeps the last state in mode
 * between calls so that taps, double taps, and one- and two-finger moves can be told apart. Events
 * of one gesture must be fed in order, and each call returns the updated state.
 */
package com.galtatec.Library.Gesture;

import android.view.MotionEvent;

import static com.galtatec.Library.Gesture.MotionState.*;

public class MotionManager {

	final boolean DEBUG = false;

	private MotionState mode;

	public MotionManager(){
		mode = NEUTRAL;
	}

	public MotionState determinState(MotionEvent e){
		int action = e.getAction();
		// Masking strips the pointer index bits so multi-touch actions compare equal to the plain
		// action codes.
		int actionCode = action & MotionEvent.ACTION_MASK;

		// DOUBLE_TAPPED lasts for one event only; the next call starts again from NEUTRAL.
		if (mode == DOUBLE_TAPPED)
			mode = NEUTRAL;

		switch(actionCode){
			case(MotionEvent.ACTION_MOVE):
				if (mode == NEUTRAL){
					mode = INITIAL_SINGLE_PRESS;
				} else if (e.getPointerCount() == 1){
					mode = SINGLE_MOVE;
				} else {
					mode = DOUBLE_MOVE;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (e.getPointerCount() == 1) {
					mode = NEUTRAL;
					break;
				}
				// otherwise handled like a regular release
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Example: DOWN from NEUTRAL gives INITIAL_SINGLE_PRESS, UP gives TAPPED, a second
				// DOWN gives INITIAL_TAPPED_PRESS, and the second UP gives DOUBLE_TAPPED. Any MOVE
				// in between turns the press into SINGLE_MOVE, and the release then returns
				// NEUTRAL.
				if (mode == INITIAL_SINGLE_PRESS){
					mode = TAPPED;
				} else if (mode == INITIAL_TAPPED_PRESS){
					mode = DOUBLE_TAPPED;
				} else if (mode == DOUBLE_MOVE){
					// Lifting one finger of a two-finger move drops back to a single press.
					mode = INITIAL_SINGLE_PRESS;
				} else {
					mode = NEUTRAL;
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mode = INITIAL_DOUBLE_PRESS;
				break;
			case (MotionEvent.ACTION_DOWN):
				if (mode == NEUTRAL) {
					mode = INITIAL_SINGLE_PRESS;
				} else if (mode == TAPPED) {
					mode = INITIAL_TAPPED_PRESS;
				}
				break;
		}

		return mode;
	}

}
