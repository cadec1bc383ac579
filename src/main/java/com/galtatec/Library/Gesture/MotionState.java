/*
 * Gesture states that MotionManager returns as it processes touch events in order.
 */
package com.galtatec.Library.Gesture;

public enum MotionState {
	NEUTRAL,
	SINGLE_MOVE,
	DOUBLE_MOVE,
	INITIAL_SINGLE_PRESS,
	INITIAL_TAPPED_PRESS,
	INITIAL_DOUBLE_PRESS,
	TAPPED,
	DOUBLE_TAPPED;
}
