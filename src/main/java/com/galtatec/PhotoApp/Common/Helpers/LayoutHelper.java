/*
 * Builds layout parameter objects for LinearLayout, RelativeLayout, FrameLayout and plain
 * ViewGroup children through static factory methods. Each call constructs a new params object from
 * a width and height, which are either pixel sizes or the ViewGroup MATCH_PARENT / WRAP_CONTENT
 * constants. It then optionally applies margins, gravity or RelativeLayout rules. Nothing is
 * cached or shared between calls, so a returned object can be changed without affecting any other.
 */
package com.galtatec.PhotoApp.Common.Helpers;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Holds no state; every method is static and independent of the others.
 */
public class LayoutHelper
{
	// /////////////////////////////////////////////////////////////
	// LinearLayout
	// Gravity
	// /////////////////////////////////////////////////////////////

	public final static LinearLayout.LayoutParams paramsL(final int width, final int height)
	{
		return new LinearLayout.LayoutParams(width, height);
	}

	/**
	 * This gravity is the child's layout_gravity, meaning its placement inside the LinearLayout,
	 * not the alignment of the child's own content.
	 */
	public final static LinearLayout.LayoutParams paramsL(final int width, final int height, final int gravity)
	{
		LinearLayout.LayoutParams toReturn = new LinearLayout.LayoutParams(width, height);
		toReturn.gravity = gravity;
		return toReturn;
	}

	/**
	 * Margins are in pixels and follow the setMargins order: left, top, right, bottom.
	 */
	public static LinearLayout.LayoutParams paramsL(final int width, final int height, final int left, final int top, final int right,
		final int bottom)
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.setMargins(left, top, right, bottom);
		return params;
	}

	public static LinearLayout.LayoutParams paramsL(final int width, final int height, final int left, final int top, final int right,
		final int bottom, final int gravity)
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		// Gravity and margins are separate fields, so the order of these two assignments does not
		// matter.
		params.gravity = gravity;
		params.setMargins(left, top, right, bottom);
		return params;
	}

	/**
	 * In the Wrap/Match shortcuts the first word is the width and the second the height, so
	 * paramsLWrapMatch gives WRAP_CONTENT width and MATCH_PARENT height.
	 */
	public static LinearLayout.LayoutParams paramsLWrapWrap()
	{
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public static LinearLayout.LayoutParams paramsLMatchWrap()
	{
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public static LinearLayout.LayoutParams paramsLMatchMatch()
	{
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public static LinearLayout.LayoutParams paramsLWrapMatch()
	{
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	// /////////////////////////////////////////////////////////////
	// RelativeLayout
	// RelativeLayout.LayoutParams
	// Rule
	// /////////////////////////////////////////////////////////////

	public static RelativeLayout.LayoutParams paramsR(final int width, final int height)
	{
		return new RelativeLayout.LayoutParams(width, height);
	}

	/**
	 * Each entry is a verb that takes no anchor, such as RelativeLayout.CENTER_IN_PARENT, and
	 * addRule(verb) marks it as true. A null array is skipped, and an empty array adds nothing.
	 */
	public static RelativeLayout.LayoutParams paramsR(final int width, final int height, final int[] rules)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

		if (rules != null)
		{
			for (int nLoop = 0; nLoop < rules.length; nLoop++)
				params.addRule(rules[nLoop]);
		}

		return params;
	}

	public static RelativeLayout.LayoutParams paramsR(final int width, final int height, final int left, final int top,
		final int right, final int bottom, final int[] rules)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

		params.setMargins(left, top, right, bottom);

		if (rules != null)
		{
			for (int nLoop = 0; nLoop < rules.length; nLoop++)
				params.addRule(rules[nLoop]);
		}

		return params;
	}

	/**
	 * Plain rules are added before anchored ones. If a verb appears in both arrays, the anchored
	 * value wins, because a later addRule overwrites the earlier one for the same verb.
	 */
	public static RelativeLayout.LayoutParams paramsR(final int width, final int height, final int left, final int top,
		final int right, final int bottom, final int[] rules, final int[][] rulesAndAnchor)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

		params.setMargins(left, top, right, bottom);

		if (rules != null)
		{
			for (int nLoop = 0; nLoop < rules.length; nLoop++)
				params.addRule(rules[nLoop]);
		}

		if (rulesAndAnchor != null)
		{
			for (int nLoop = 0; nLoop < rulesAndAnchor.length; nLoop++)
				params.addRule(rulesAndAnchor[nLoop][0], rulesAndAnchor[nLoop][1]);
		}

		return params;
	}

	// /////////////////////////////////////////////////////////////
	// FrameLayout
	// FrameLayout.LayoutParams
	// /////////////////////////////////////////////////////////////

	public static FrameLayout.LayoutParams paramsF(final int width, final int height)
	{
		return new FrameLayout.LayoutParams(width, height);
	}

	public static FrameLayout.LayoutParams paramsF(final int width, final int height, final int left, final int top, final int right,
		final int bottom)
	{
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.setMargins(left, top, right, bottom);
		return params;
	}

	public static FrameLayout.LayoutParams paramsF(final int width, final int height, final int gravity)
	{
		// The three-argument constructor sets gravity directly, so no separate assignment is
		// needed as in the LinearLayout variants.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
		return params;
	}

	public static FrameLayout.LayoutParams paramsF(final int width, final int height, final int left, final int top, final int right,
		final int bottom, final int gravity)
	{
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
		params.setMargins(left, top, right, bottom);
		return params;
	}

	public static FrameLayout.LayoutParams paramsScroll()
	{
		// FILL_PARENT is the older name for MATCH_PARENT and has the same value, so the result
		// equals a Match/Wrap pair.
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public static FrameLayout.LayoutParams paramsFWrapWrap()
	{
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public static FrameLayout.LayoutParams paramsFMatchMatch()
	{
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	// /////////////////////////////////////////////////////////////
	// LayoutParams
	// /////////////////////////////////////////////////////////////

	public static ViewGroup.LayoutParams paramsV(final int width, final int height)
	{
		// Plain ViewGroup params carry only width and height, with no margins or gravity.
		return new ViewGroup.LayoutParams(width, height);
	}
}
