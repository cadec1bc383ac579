package com.galtatec.PhotoApp.Features.Launch.V1.Tutorial.TutorialViews;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.galtatec.PhotoApp.Features.Launch.V1.Tutorial.TutorialDialogInterface;

//------------------------------------------------------------------------------
public class TutorialPageTransformer implements ViewPager.PageTransformer {

	//t========================================================================
	private final TutorialDialogInterface mListener;

	//t========================================================================
	public TutorialPageTransformer(final TutorialDialogInterface listener){
		this.mListener = listener;
	}

	//t========================================================================
	@Override
	public void transformPage(View view, float position) {

		// Each branch below sets the alpha from the position; the left and right bands also shift
		// the page by its own width times the position.
		int pageWidth = view.getWidth();

		// Position is the page's offset from the centre in page widths: -1 is one full page to the
		// left, +1 one page to the right.
		if (position <= -1.0f) {

			// Page is to the left and out of view.
			view.setAlpha(0);

		} else if (position > -1.0f && position < 0.0f) {

			//pages to left of center
			view.setAlpha(1.0f - Math.abs(position));
			// A translation of the page width times the position, e.g. a width of 400 at position
			// -0.5 gives -200.
			view.setTranslationX(pageWidth * position);

		} else if (position == 0.0f) {

			view.setAlpha(1.0f);

		} else if (position > 0.0f && position < 1) {

			//page to the right
			view.setAlpha(Math.abs(1.0f - position));
			// On the right the translation is negated, e.g. a width of 400 at position 0.25 gives
			// -100, and the alpha falls from 1 to 0 as the page moves out.
			view.setTranslationX(pageWidth * -position);

		} else {

			// Page is to the right and offscreen
			view.setAlpha(0);

		}

	}

}
