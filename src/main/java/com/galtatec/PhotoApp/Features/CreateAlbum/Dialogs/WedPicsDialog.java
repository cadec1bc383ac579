/*
 * Shows a nearly full-height dialog with a message, a filled positive button, an underlined
 * negative text button, and a bottom strip with a label and an image. onCreate builds and styles
 * the views but sets none of their texts or handlers. The five-argument show stores those in
 * fields, and onStart copies the fields onto the views. The no-argument show is overridden to do
 * nothing, so the five-argument overload is the only way in this class to open the dialog.
 */
package com.galtatec.PhotoApp.Features.CreateAlbum.Dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Views.SafeDialog;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;

public class WedPicsDialog extends SafeDialog
{
	/**
	 * Supplies the context, the size scaling, the fonts, the colors and the view factories used
	 * throughout onCreate.
	 */
	protected final ToolKit toolKit;

	protected FrameLayout flMain;
	protected LinearLayout llContent;
	protected ImageView imgIcons;
	protected TextView message;
	protected LinearLayout llBottom;
	protected TextView lblFrom;
	protected ImageView imgWedPics;
	protected TextView positiveButton;
	protected TextView negativeButton;

	/**
	 * Used only when spannableString is null. Within this class, show always clears it.
	 */
	protected String messageText;
	protected SpannableString spannableString;
	protected String positiveText;
	protected String negativeText;
	/**
	 * Attached in onStart. Nothing in this class dismisses the dialog, so closing it is left to
	 * these listeners.
	 */
	protected View.OnClickListener positiveClick;
	protected View.OnClickListener negativeClick;

	public WedPicsDialog(ToolKit toolKit)
	{
		super(toolKit.context);
		this.toolKit = toolKit;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams p = new WindowManager.LayoutParams();
		p.copyFrom(getWindow().getAttributes());

		p.width = toolKit.dim.width;
		// Leaves room for both the status bar and the header. For example, height 1920, status bar
		// 75 and header 150 give a window 1695 px tall, anchored to the bottom.
		p.height = toolKit.dim.height - toolKit.dim.statusbarHeight - toolKit.dim.headerHeight;
		p.dimAmount = 0.5f;
		p.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		p.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		getWindow().setAttributes(p);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().getAttributes().windowAnimations = 2131558428;

		flMain = toolKit.newFrameLayout();
		llContent = toolKit.newLinearLayout();
		imgIcons = toolKit.newImageView();
		message = toolKit.newTextView();
		positiveButton = toolKit.newTextView();
		negativeButton = toolKit.newTextView();
		llBottom = toolKit.newLinearLayout();
		lblFrom = toolKit.newTextView();
		imgWedPics = toolKit.newImageView();

		// setup the background
		ImageView background = toolKit.newImageView();
		background.setLayoutParams(LayoutHelper.paramsFMatchMatch());
		background.setScaleType(ImageView.ScaleType.FIT_XY);
		background.setImageResource(2130837618);
		flMain.addView(background);

		// The content column wraps its height and is pinned to the top center. The bottom strip is
		// positioned separately in the same frame using BOTTOM gravity.
		llContent.setLayoutParams(LayoutHelper.paramsF(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		llContent.setOrientation(LinearLayout.VERTICAL);
		llContent.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		// All dimensions here pass design units through toolKit.size, the same scaling used for
		// the text sizes below.
		imgIcons.setLayoutParams(LayoutHelper.paramsL(toolKit.size(162), toolKit.size(96.75f), 0, toolKit.size(48), 0, toolKit.size(24)));
		imgIcons.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgIcons.setImageResource(2130837594);

		message.setTextColor(Color.WHITE);
		message.setTypeface(toolKit.fontLight());
		// The size is given as COMPLEX_UNIT_PX because toolKit.size already yields a pixel value
		// that layout widths also use. Switching to sp would scale the text a second time.
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(19));
		// A multiplier of 0.9 tightens line spacing to 90% of the font's default.
		message.setLineSpacing(0, 0.9f);
		message.setGravity(Gravity.CENTER);
		message.setPadding(toolKit.size(8), 0, toolKit.size(8), 0);

		positiveButton.setLayoutParams(LayoutHelper.paramsL(toolKit.size(200), toolKit.size(40), 0, toolKit.size(20), 0, toolKit.size(5)));
		positiveButton.setBackgroundColor(Color.WHITE);
		positiveButton.setTextColor(toolKit.getColor(2131296281));
		positiveButton.setTypeface(toolKit.fontLight());
		positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(20));
		positiveButton.setGravity(Gravity.CENTER);

		negativeButton.setLayoutParams(LayoutHelper.paramsL(toolKit.size(200), toolKit.size(40)));
		negativeButton.setTextColor(Color.WHITE);
		negativeButton.setTypeface(toolKit.fontLight());
		negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(16));
		negativeButton.setGravity(Gravity.CENTER);

		llBottom.setLayoutParams(LayoutHelper.paramsF(LinearLayout.LayoutParams.MATCH_PARENT, toolKit.size(48), Gravity.BOTTOM));
		llBottom.setOrientation(LinearLayout.HORIZONTAL);
		llBottom.setGravity(Gravity.CENTER);
		llBottom.setBackgroundColor(toolKit.getColor(2131296286));

		lblFrom.setTextColor(Color.WHITE);
		lblFrom.setTypeface(toolKit.fontRegular());
		lblFrom.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(14));
		lblFrom.setGravity(Gravity.CENTER);
		// The spaces inside the string create the gap between the label and the image that follows
		// it.
		lblFrom.setText("  From the makers of  ");
		lblFrom.setPadding(0, 0, 0, 0);

		imgWedPics.setLayoutParams(LayoutHelper.paramsL(toolKit.size(80), toolKit.size(40), 0, 0, 0, toolKit.size(3), Gravity.BOTTOM));
		imgWedPics.setImageResource(2130837595);

		// add views
		llContent.addView(imgIcons);
		llContent.addView(message);
		llContent.addView(positiveButton);
		llContent.addView(negativeButton);

		llBottom.addView(lblFrom);
		llBottom.addView(imgWedPics);

		flMain.addView(llContent);
		flMain.addView(llBottom);

		// Add the container view to the dialog
		setContentView(flMain);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// A SpannableString message takes precedence over messageText. If both are null, the text
		// view keeps whatever text it already had.
		if(spannableString != null)
		{
			message.setText(spannableString);
		}
		else if(messageText != null)
		{
			message.setText(messageText);
		}
		positiveButton.setText(positiveText);
		positiveButton.setOnClickListener(positiveClick);
		negativeButton.setOnClickListener(negativeClick);
		// Rebuilt and underlined across its full length on every start, so a new negativeText
		// passed to show takes effect.
		SpannableString ss = new SpannableString(negativeText);
		ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
		negativeButton.setText(ss);
	}

	@Override
	public void show()
	{}

	public void show(SpannableString message, String positiveText, String negativeText, View.OnClickListener positiveClick, View.OnClickListener negativeClick)
	{
		// Every field onStart reads is stored before super.show(), because showing the dialog is
		// what triggers onStart. Clearing messageText means a null message leaves the text view
		// unchanged rather than reviving an older plain string.
		this.spannableString = message;
		this.messageText = null;
		this.positiveText = positiveText;
		this.negativeText = negativeText;
		this.positiveClick = positiveClick;
		this.negativeClick = negativeClick;
		super.show();
	}
}
