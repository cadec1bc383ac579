/*
 * Shows a bottom-anchored dialog where the user picks a suggested event type and then saves or
 * cancels. The caller must pass the suggested types to setSuggestedEventTypes before calling
 * either show overload. Until then, show does nothing. onCreate builds every view in code. onStart
 * loads the stored types and the preselected type into the EventPicker and wires both buttons.
 * Save passes the picker's current choice to the OnEventSelectedListener and then dismisses the
 * dialog.
 */
package com.galtatec.PhotoApp.Features.CreateAlbum.Dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Views.SafeDialog;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Events.V1.SuggestedEventType;
import com.galtatec.PhotoApp.Common.Models.Events.V1.SuggestedEventTypes;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Views.EventPicker;

public class EventTypeDialog extends SafeDialog
{
	private final ToolKit toolKit;
	private final OnEventSelectedListener listener;
	/**
	 * Callback for the Save button. It receives whatever the picker reports as selected at the
	 * moment of the click.
	 */
	public interface OnEventSelectedListener
	{
		public void onEventSelected(SuggestedEventType event);
	}

	/**
	 * Stays null until setSuggestedEventTypes is called. Both show overloads refuse to open the
	 * dialog while it is null.
	 */
	private SuggestedEventTypes suggestedEventTypes = null;
	/**
	 * Preselection handed to the picker in onStart. It is only assigned through
	 * show(SuggestedEventType).
	 */
	private SuggestedEventType selectedType = null;

	private RelativeLayout rlMain;
	private EventPicker eventTypePicker;
	private TextView cancelBtn;
	private TextView saveBtn;

	public EventTypeDialog(ToolKit toolKit, OnEventSelectedListener listener)
	{
		super(toolKit.context);
		this.toolKit = toolKit;
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams p = new WindowManager.LayoutParams();
		p.copyFrom(getWindow().getAttributes());

		p.width = toolKit.dim.width;

		// Caps the height at the space below the status bar. For example, with size(525) = 1050,
		// height 1920 and status bar 75, 1845 ≥ 1050 gives 1050. On a 1000 px tall screen the
		// result would be 925.
		int neededHeight = toolKit.dim.size(525);
		int height = (toolKit.dim.height - toolKit.dim.statusbarHeight >= neededHeight) ? neededHeight : toolKit.dim.height - toolKit.dim.statusbarHeight;

		p.height = height;

		p.dimAmount = 0.5f;
		p.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		p.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		getWindow().setAttributes(p);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().getAttributes().windowAnimations = 2131558428;

		rlMain = new RelativeLayout(getContext());
		rlMain.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
		rlMain.setBackground(toolKit.resources.getDrawable(2130837611));
		setContentView(rlMain);

		// cancelBtn
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(toolKit.dim.width / 2, toolKit.dim.size(50));
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		cancelBtn = new TextView(getContext());
		cancelBtn.setTextColor(Color.WHITE);
		cancelBtn.setGravity(Gravity.CENTER);
		cancelBtn.setTypeface(Font.LIGHT.get(getContext()));
		cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(18));
		cancelBtn.setText(toolKit.resources.getString(2131165274));
		cancelBtn.setBackgroundColor(Color.parseColor("#66000000"));
		cancelBtn.setLayoutParams(rlParams);
		rlMain.addView(cancelBtn);

		// saveBtn
		rlParams = new RelativeLayout.LayoutParams(toolKit.dim.width / 2, toolKit.dim.size(50));
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		saveBtn = new TextView(getContext());
		saveBtn.setTextColor(Color.WHITE);
		saveBtn.setGravity(Gravity.CENTER);
		saveBtn.setTypeface(Font.REGULAR.get(getContext()));
		saveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(18));
		saveBtn.setText(toolKit.resources.getString(2131165614));
		saveBtn.setBackgroundColor(Color.parseColor("#A6000000"));
		saveBtn.setLayoutParams(rlParams);
		rlMain.addView(saveBtn);

		// eventTypePicker
		rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height - toolKit.dim.size(50));
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		eventTypePicker = new EventPicker(toolKit);
		eventTypePicker.setLayoutParams(rlParams);
		rlMain.addView(eventTypePicker);
	}

	private View.OnClickListener CANCEL_CLICK = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			dismiss();
		}
	};

	private View.OnClickListener SAVED_CLICK = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Log.d(".Photo.Debug.EventPicker", "Save Clicked!");
			// Reads the selection from the picker at click time rather than using selectedType, so
			// choices made inside the picker are what the listener receives.
			listener.onEventSelected(eventTypePicker.getSelectedType());
			dismiss();
		}
	};

	@Override
	public void onStart()
	{
		super.onStart();
		Log.v("Photo.Debug.Create.Event", "EventTypeDialog onStart");
		// Runs on every start, so types or a preselection stored between shows are applied here.
		// eventTypePicker already exists because onCreate runs before onStart.
		eventTypePicker.updateAdapter(suggestedEventTypes, selectedType);

		cancelBtn.setOnClickListener(CANCEL_CLICK);
		saveBtn.setOnClickListener(SAVED_CLICK);
	}

	@Override
	public void show()
	{
		// Opens only after suggested types have been supplied. Otherwise the call has no effect.
		if(suggestedEventTypes != null)
		{
			super.show();
		}
	}

	public void show(SuggestedEventType selectedType)
	{
		if(suggestedEventTypes != null)
		{
			this.selectedType = selectedType;
			// The picker is null before the first onCreate. In that case the preselection reaches
			// it later through updateAdapter in onStart.
			if(eventTypePicker != null)
			{
				eventTypePicker.setSelectedType(selectedType);
			}
			super.show();
		}
	}

	public void setSuggestedEventTypes(SuggestedEventTypes suggestedEventTypes)
	{
		this.suggestedEventTypes = suggestedEventTypes;
	}
}
