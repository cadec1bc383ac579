/*
 * Static factories that build LayoutParams for FrameLayout, LinearLayout, RelativeLayout and plain
 * ViewGroup parents from a width and height, with optional margins, gravity and RelativeLayout
 * rules. Each call returns a new params object, so changing one result never affects another.
 * Widths and heights are pixel sizes or the MATCH_PARENT and WRAP_CONTENT constants repeated here.
 */
package com.galtatec.Library.Utils;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class LayoutHelper {

	public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
	public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	public static FrameLayout.LayoutParams paramsF(int width, int height){
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		return params;
	}
	
	/**
	 * Gravity is passed to the FrameLayout constructor and positions the child inside the frame.
	 */
	public static FrameLayout.LayoutParams paramsF(int width, int height, int gravity){
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
		return params;
	}
	
	/**
	 * Margins are pixels, given in left, top, right, bottom order.
	 */
	public static FrameLayout.LayoutParams paramsF(int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin){
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		return params;
	}
	
	public static FrameLayout.LayoutParams paramsF(int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin, int gravity){
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
		params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		return params;
	}
	
	public static FrameLayout.LayoutParams paramsFMatchMatch(){
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	public static FrameLayout.LayoutParams paramsFWrapWrap(){
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	public final static LinearLayout.LayoutParams paramsL(int width, int height) {
		return new LinearLayout.LayoutParams(width, height);
	}
	
	/**
	 * A three-number LinearLayout.LayoutParams constructor would take the third value as a float
	 * weight, so gravity is assigned to the field after construction instead.
	 */
	public final static LinearLayout.LayoutParams paramsL(int width, int height, int gravity) {
		LinearLayout.LayoutParams toReturn = new LinearLayout.LayoutParams(width, height);
		toReturn.gravity = gravity;
		return toReturn;
	}
	
	public static LinearLayout.LayoutParams paramsL(int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		return params;
	}
	
	/**
	 * Gravity is set on the field for the same reason as in the three-argument paramsL; the
	 * margins follow in left, top, right, bottom order.
	 */
	public static LinearLayout.LayoutParams paramsL(int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin, int gravity){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.gravity = gravity;
		params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		return params;
	}
	
	public static LinearLayout.LayoutParams paramsLMatchMatch(){
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	/**
	 * Full width with height fitted to content, the shape of a row in a vertical LinearLayout.
	 */
	public static LinearLayout.LayoutParams paramsLMatchWrap(){
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	public static LinearLayout.LayoutParams paramsLWrapMatch(){
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	public static LinearLayout.LayoutParams paramsLWrapWrap(){
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	public static RelativeLayout.LayoutParams paramsR(int width, int height){
		return new RelativeLayout.LayoutParams(width, height);
	}
	
	/**
	 * Each entry is a verb with no anchor, such as RelativeLayout.CENTER_IN_PARENT, and
	 * addRule(verb) turns it on; a null array adds no rules.
	 */
	public static RelativeLayout.LayoutParams paramsR(int width, int height, int[] rules){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		if (rules != null)
			for (int i = 0; i < rules.length; i++)
				params.addRule(rules[i]);
		return params;
	}
	
	/**
	 * One rule without an array; a varargs form here would be ambiguous with the margins form.
	 */
	public static RelativeLayout.LayoutParams paramsR(int width, int height, int rule){
		// Wraps the single rule in a one-element array and reuses the array overload.
		return paramsR(width, height, new int[]{rule});
	}
	
	/**
	 * Because rules is varargs it may be empty, which adds nothing; the null check covers a caller
	 * who passes an explicit null array.
	 */
	public static RelativeLayout.LayoutParams paramsR(int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin, int... rules){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		if (rules != null)
			for (int i = 0; i < rules.length; i++)
				params.addRule(rules[i]);
		return params;
	}
	
	/**
	 * Plain verbs are added first, then the anchored ones; for instance {{RelativeLayout.BELOW,
	 * headerId}} places the view under the view whose id is headerId. Each inner array needs at
	 * least two elements.
	 */
	public static RelativeLayout.LayoutParams paramsR(int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin, int[] rules, int[][] anchoredRules){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		if (rules != null)
			for (int i = 0; i < rules.length; i++)
				params.addRule(rules[i]);
		// Each entry is {verb, anchor id}
		if (anchoredRules != null)
			for (int i = 0; i < anchoredRules.length; i++)
				params.addRule(anchoredRules[i][0], anchoredRules[i][1]);
		return params;
	}
	
	/**
	 * Frame params with full width and height fitted to content.
	 */
	public static FrameLayout.LayoutParams paramsScroll(){
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * For parents that take only the base ViewGroup.LayoutParams, which has no margins.
	 */
	public static ViewGroup.LayoutParams paramsV(int width, int height){
		return new ViewGroup.LayoutParams(width, height);
	}
}
