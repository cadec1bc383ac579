/*
 * Supplies six tutorial pages to a ViewPager. Each AbstractTutorialView is built on demand from
 * four parallel id arrays indexed by the page position, and is removed when the pager discards it.
 * The same object listens for page changes and passes scroll offsets and the selected page to the
 * TutorialDialogInterface. After each update pass it reads the container's child at index 1 and,
 * for a regular step, reports where that page's screenshot ends.
 */
package com.galtatec.PhotoApp.Features.Launch.V1.Tutorial.TutorialViews;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Features.Launch.V1.Tutorial.TutorialDialogInterface;
import com.google.ads.conversiontracking.R;

//------------------------------------------------------------------------------
public class TutorialPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	//t========================================================================
	private final ToolKit toolKit;
	private final TutorialDialogInterface mListener;
	/**
	 * Must not exceed the length of the arrays below, each of which holds six entries, since
	 * instantiateItem indexes them directly by position.
	 */
	final private int	totalPages = 6;
	//each step must have ALL of these values (cannot have an icon without a screenshot)
	final private int[] screenshots = {2130837572, R.drawable.common_signin_btn_icon_disabled_focus_light, R.drawable.common_signin_btn_icon_disabled_focus_dark, R.drawable.common_signin_btn_icon_pressed_light, 2130837586, 2130837606};
	/**
	 * Index i across the four arrays forms page i. Page 0's icon, header, screenshot and intro ids
	 * are exactly the ones AbstractTutorialView checks for its special cases. That page therefore
	 * gets the signature layout, the wide screenshot and the single-line footer.
	 */
	final private int[] stepIcons = {2131165374, 2131165512, 2131165492, 2131165380, 2131165476, 2131165471};
	final private int[] stepHeaderText = {2131165634, 2131165554, 2131165550, 2131165551, 2131165552, 2131165553};
	final private int[] stepIntroText = {2131165555, 2131165549, 2131165545, 2131165546, 2131165547, 2131165548};
	private AbstractTutorialView currentStep;



	//t========================================================================
	public TutorialPagerAdapter(final ToolKit toolKit, final TutorialDialogInterface tutorialDialogInterface) {
		this.toolKit = toolKit;
		this.mListener = tutorialDialogInterface;

	}

	//t========================================================================
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// For example, at position 2 this builds a page from the third entry of each array.
		AbstractTutorialView tutorialStep = new AbstractTutorialView(toolKit, stepIcons[position], stepHeaderText[position], screenshots[position], stepIntroText[position], mListener);
		currentStep = tutorialStep;
		// The page has to be attached to the container here, because the pager only keeps the
		// returned object as the page's key.
		container.addView(tutorialStep);
		return tutorialStep;
	}

	@Override
	public void finishUpdate(ViewGroup container) {

		// The lines below cast the container's child at index 1 without checks, so they expect at
		// least two children, each an AbstractTutorialView.
		super.finishUpdate(container);


		//we want to obtain the image position and then report it ONLY for a regular
		//step (hack alert!)

		//get the child at index 1
		final AbstractTutorialView aView = (AbstractTutorialView) container.getChildAt(1);

		//if our getViewType is of type 0... then get all the relevant display details to track the
		//screen overlay
		if (aView.getGetViewType() == 0) {

			// Both values are relative to the page itself and are reported in (left, bottom)
			// order.
			int imageBottom = aView.getImageBottom();
			int imageLeft = aView.getImageLeft();

			//report the positions
			mListener.onLayoutPositionObtained(imageLeft, imageBottom);

		}

	}

	//t========================================================================
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		// Removes the same view that instantiateItem returned as the key.
		container.removeView((AbstractTutorialView) object);

	}

	//t========================================================================
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check is enough because each page's key is the view itself.
		return view == object;
	}

	//t========================================================================
	@Override
	public int getCount() {
		return totalPages;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		// Passes the pager's raw scroll position, fraction and pixel offset through unchanged.
		mListener.onPageTransforming(position, positionOffset, positionOffsetPixels);

	}

	@Override
	public void onPageSelected(final int position) {

		// Reports the newly selected page index to the tutorial dialog.
		mListener.onTutorialPageChange(position);


	}

	/**
	 * Scroll state changes are ignored.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}


}
