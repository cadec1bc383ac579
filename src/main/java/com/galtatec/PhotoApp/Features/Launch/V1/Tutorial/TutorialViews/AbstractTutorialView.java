/*
 * Builds one vertical tutorial page: a round badge holding a step icon, a one-line header, an
 * optional signature image for one special step, a screenshot and a footer text. The constructor
 * builds the whole tree at once. It picks sizes and fonts by comparing the passed resource ids
 * with fixed values, so the page never changes its layout afterwards. The layout it chose is
 * recorded as 0 or 1 in getViewType. The screenshot's left and bottom edges are exposed for the
 * pager adapter, and they only hold real values once layout has run.
 */
package com.galtatec.PhotoApp.Features.Launch.V1.Tutorial.TutorialViews;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Common.Views.SimpleSquareAsyncImageView;
import com.galtatec.PhotoApp.Features.Launch.V1.Tutorial.TutorialDialogInterface;
import com.facebook.drawee.drawable.ScalingUtils;

//------------------------------------------------------------------------------
/**
 * This represents a single "step" in the tutorial.
 */
public class AbstractTutorialView extends LinearLayout {

	//t========================================================================
	private final ToolKit toolKit;
	private final TutorialDialogInterface mListener;
	private FrameLayout flIconHolder;
	private Icon iconContainingCircle;
	private Icon iconStepExample;
	private TextView tvIconExample;
	private SimpleSquareAsyncImageView imgScreenShot;
	private TextView tvPageFooter;
	//0 for a regular step, 1 for the step with the photo signature
	private int getViewType = 0;
	/**
	 * Created only for the signature step (type 1) and stays null for every other step.
	 */
	private SimpleSquareAsyncImageView photoSignature;

	//t========================================================================
	public AbstractTutorialView(final ToolKit toolKit, final int icon_res, final int header_text_res, final int screenshot_image_res, final int text_res, final TutorialDialogInterface tutorialDialogInterface) {
		super(toolKit.context);
		this.toolKit  = toolKit;
		this.mListener = tutorialDialogInterface;

		// Both -1 values equal ViewGroup.LayoutParams.MATCH_PARENT, so the page fills the pager in
		// both directions.
		this.setLayoutParams(LayoutHelper.paramsV(-1, -1));
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		this.setPadding(toolKit.size(20.0f), toolKit.size(37.0f), toolKit.size(20.0f), toolKit.size(66.0f));


		// The holder is 43 units, slightly larger than the 41-unit circle, and stacks the circle
		// and the step icon centred on top of each other.
		flIconHolder = new FrameLayout(toolKit.context);
		flIconHolder.setBackgroundColor(Color.TRANSPARENT);
		flIconHolder.setLayoutParams(LayoutHelper.paramsL(toolKit.size(43.0f), toolKit.size(43.0f), 0, 0, 0, toolKit.size(2.0f)));
		this.addView(flIconHolder);


		// Added before the step icon so the circle is drawn underneath it, because a FrameLayout
		// draws later children on top.
		iconContainingCircle = new Icon(toolKit.context, 2131165365, Color.parseColor("#FF1CBFF6"));
		iconContainingCircle.setLayoutParams(LayoutHelper.paramsF(toolKit.size(41.0f), toolKit.size(41.0f), Gravity.CENTER));
		flIconHolder.addView(iconContainingCircle);

		iconStepExample = new Icon(toolKit.context, icon_res, Color.WHITE);

		// The step icon is sized by id so it fits inside the 41-unit circle: 25 units for three
		// ids, 29 and 30 for two others, and 31 for any other id.
		if (icon_res == 2131165374) {

			iconStepExample.setLayoutParams(LayoutHelper.paramsF(toolKit.size(25.0f), toolKit.size(25.0f), Gravity.CENTER));

		} else if (icon_res == 2131165380 || icon_res == 2131165471) {

			iconStepExample.setLayoutParams(LayoutHelper.paramsF(toolKit.size(25.0f), toolKit.size(25.0f), Gravity.CENTER));

		} else if (icon_res == 2131165492) {

			iconStepExample.setLayoutParams(LayoutHelper.paramsF(toolKit.size(29.0f), toolKit.size(29.0f), Gravity.CENTER));

		}else if (icon_res == 2131165512) {

			iconStepExample.setLayoutParams(LayoutHelper.paramsF(toolKit.size(30.0f), toolKit.size(30.0f), Gravity.CENTER));

		} else {

			iconStepExample.setLayoutParams(LayoutHelper.paramsF(toolKit.size(31.0f), toolKit.size(31.0f), Gravity.CENTER));

		}

		flIconHolder.addView(iconStepExample);

		tvIconExample = new TextView(toolKit.context);
		tvIconExample.setText(header_text_res);
		tvIconExample.setTextColor(Color.parseColor("#FF676767"));
		tvIconExample.setTypeface(Font.REGULAR.get(toolKit.context));
		tvIconExample.setGravity(Gravity.CENTER);
		tvIconExample.setMaxLines(1);

		//determine what view type we are working with
		if (header_text_res != 2131165634) {

			getViewType = 0;

			tvIconExample.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(20.0f));

			tvIconExample.setLayoutParams(LayoutHelper.paramsL(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, toolKit.size(10.0f)));
			this.addView(tvIconExample);

		} else {

			getViewType = 1;
			tvIconExample.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(26.0f));

			tvIconExample.setLayoutParams(LayoutHelper.paramsL(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, toolKit.size(35f), 0, toolKit.size(3f)));
			this.addView(tvIconExample);


			//add a photo signature below this header (only on this step)
			photoSignature = new SimpleSquareAsyncImageView(toolKit);
			// A fade duration of 0 shows the image at once instead of fading it in.
			photoSignature.setFadeDuration(0);
			photoSignature.setScaleType(ScalingUtils.ScaleType.FIT_CENTER);
			photoSignature.setResourceImage(2130837615);
			photoSignature.setLayoutParams(LayoutHelper.paramsL(toolKit.size(215.0f), toolKit.size(75.0f), 1));
			this.addView(photoSignature);

		}

		imgScreenShot = new SimpleSquareAsyncImageView(toolKit);
		imgScreenShot.setId(2002);
		imgScreenShot.setFadeDuration(0);

		// One screenshot id gets a wide 330 by 178 box, and every other id gets a tall 207 by 316
		// box; FIT_CENTER then scales the image inside it.
		if (screenshot_image_res == 2130837572) {
			imgScreenShot.setLayoutParams(LayoutHelper.paramsL(toolKit.size(330.0f), toolKit.size(178.0f)));
		} else {
			imgScreenShot.setLayoutParams(LayoutHelper.paramsL(toolKit.size(207.0f), toolKit.size(316.0f)));
		}

		imgScreenShot.setScaleType(ScalingUtils.ScaleType.FIT_CENTER);
		imgScreenShot.setResourceImage(screenshot_image_res);
		this.addView(imgScreenShot);

		tvPageFooter = new TextView(toolKit.context);
		tvPageFooter.setText(text_res);
		tvPageFooter.setTextColor(Color.parseColor("#FF676767"));
		tvPageFooter.setGravity(Gravity.CENTER);

		// For this one footer id the text is 22 units, regular, on a single line with an 8-unit
		// top margin. Any other id gets 18-unit light text on up to two lines with a 25-unit top
		// margin.
		if (text_res == 2131165555) {
			tvPageFooter.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(22.0f));
			tvPageFooter.setTypeface(Font.REGULAR.get(toolKit.context));
			tvPageFooter.setLayoutParams(LayoutHelper.paramsL(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, toolKit.size(8.0f), 0, 0));
			tvPageFooter.setMaxLines(1);
		} else {
			tvPageFooter.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(18.0f));
			tvPageFooter.setTypeface(Font.LIGHT.get(toolKit.context));
			tvPageFooter.setLayoutParams(LayoutHelper.paramsL(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, toolKit.size(25.0f), 0, 0));
			tvPageFooter.setMaxLines(2);
		}



		this.addView(tvPageFooter);


	}

	//t========================================================================
	public int getImageBottom() {

		// The edge is measured within this page, and it is 0 until the page has been laid out.
		return imgScreenShot.getBottom();

	}

	public int getImageLeft() {

		return imgScreenShot.getLeft();

	}

	/**
	 * Returns the 0 or 1 that the constructor chose from the header id.
	 */
	public int getGetViewType() {

		return getViewType;

	}

}
