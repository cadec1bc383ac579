/*
 * Builds a vertical notification-settings panel: a header, one toggle row per setting that has a
 * non-null type, and a last row whose icon marks every notification read. setData stores the
 * settings, re-arms the mark-all row and calls refresh, which rebuilds the children in that order.
 * The mark-all click does its work once per setData call. It marks the user and the notification
 * list read, sets the nav bar count to zero, redraws the album adapter, and finally runs
 * NotificationController.updateAll.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.Run;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.NotificationController;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NoteSetting;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NotificationSettings;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Views.Icon;

public class NotificationSettingsView extends LinearLayout {

	final ToolKit toolKit;
	final AlbumNavBar navBar;
	final AlbumRecyclerAdapter adapter;
	
	LinearLayout llMarkAll;
	TextView lblHeader;
	TextView lblMarkAll;
	Icon swtchMarkAll;
	
	protected NotificationSettings settings;
	/**
	 * Guards the mark-all click so it only runs once; the first tap sets it and only setData
	 * clears it.
	 */
	boolean allMarkedRead = false;
	
	public NotificationSettingsView(final ToolKit tk, final AlbumNavBar navBar, final AlbumRecyclerAdapter adapter)
	{
		super(tk.context);
		toolKit = tk;
		this.navBar = navBar;
		this.adapter = adapter;
		
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.LEFT | Gravity.TOP);
		setLayoutParams(LayoutHelper.paramsFMatchMatch());
		setPadding(0, tk.size(48f), 0, 0);
		setBackgroundColor(tk.getColor(2131296291));
	
		lblHeader = tk.newTextView();
		lblHeader.setPadding(tk.size(16f), tk.size(6f), tk.size(6f), 0);
		lblHeader.setTextColor(Color.WHITE);
		lblHeader.setTypeface(tk.fontMedium());
		lblHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, tk.size(16f));
		lblHeader.setGravity(Gravity.LEFT | Gravity.TOP);
		lblHeader.setText("Be notified when: ");
		lblHeader.setLayoutParams(LayoutHelper.paramsL(LinearLayout.LayoutParams.MATCH_PARENT, tk.size(48f)));
		
		llMarkAll = tk.newLinearLayout();
		llMarkAll.setOrientation(LinearLayout.HORIZONTAL);
		llMarkAll.setGravity(Gravity.LEFT | Gravity.TOP);
		llMarkAll.setLayoutParams(LayoutHelper.paramsL(LinearLayout.LayoutParams.MATCH_PARENT, tk.size(48f)));
		
		lblMarkAll = tk.newTextView();
		lblMarkAll.setLayoutParams(LayoutHelper.paramsL(tk.size(322f), LinearLayout.LayoutParams.MATCH_PARENT));
		lblMarkAll.setTypeface(tk.fontRegular());
		lblMarkAll.setTextColor(Color.WHITE);
		lblMarkAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, tk.size(14f));
		lblMarkAll.setGravity(Gravity.LEFT | Gravity.TOP);
		lblMarkAll.setPadding(tk.size(16f), tk.size(6f), tk.size(6f), 0);
		lblMarkAll.setText("mark all notifications as read");
		
		swtchMarkAll = tk.newIcon();
		swtchMarkAll.setLayoutParams(LayoutHelper.paramsL(tk.size(38f), tk.size(38f)));
		swtchMarkAll.setTextColor(Color.BLACK);
		swtchMarkAll.setBackgroundColor(Color.WHITE);
		swtchMarkAll.setText(2131165390);
		swtchMarkAll.setPadding(tk.size(4f), tk.size(4f), tk.size(4f), tk.size(4f));
		
		llMarkAll.addView(lblMarkAll);
		llMarkAll.addView(swtchMarkAll);
		
		swtchMarkAll.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				// Later taps fall through and do nothing, because the flag stays true until
				// setData resets it.
				if(allMarkedRead == false)
				{
					allMarkedRead = true;
					
					 // Each read-all call has its own try, so if the user update throws, the
					 // notification list is still marked read; both exceptions are only logged.
					 try 
					 {
						StaticData.userData().getUser(null, null).readAllNotifications();
					 } 
					 catch (Exception e1) 
					 {
						Log.printStackTrace(e1);
					 }
					 
					 try 
					 {
						StaticData.userData().getNotifications(null, null).readAll();
					 } 
					 catch (Exception e1) 
					 {
						Log.printStackTrace(e1);
					 }
					 
					// The count and the list are updated even if either data call above threw.
					navBar.setNoteCount(0);
					adapter.notifyDataSetChanged();
					
					// The controller update is started last, after the local data and the UI
					// already show nothing unread.
					Run.now(new Runnable() { public void run() { NotificationController.updateAll(null);}});
				}
			}
			
		});
		
	}

	/**
	 * Replacing the settings also clears allMarkedRead, so mark-all can be tapped again for the
	 * new data.
	 */
	public void setData(NotificationSettings settings)
	{
		this.settings = settings;
		allMarkedRead = false;
		refresh();
	}
	
	public void refresh()
	{
		// The header and the mark-all row are the same view instances on every refresh. They must
		// be removed before they are re-added, because addView throws when a view already has a
		// parent.
		removeAllViews();
		addView(lblHeader);
		
		// With null settings or a null list, the panel shows only the header and the mark-all row.
		if(settings != null && settings.getSettings() != null)
		{
			for(final NoteSetting setting : settings.getSettings())
			{
				// A setting with a null type is skipped, and any exception while building a row is
				// swallowed, so one bad entry drops only its own row.
				try
				{
					if(setting.getSettingType() != null)
					{
						addView(new SettingView(toolKit, setting));
					}
				}
				catch(Exception ex){}
			}
		}
		
		addView(llMarkAll);
	}
	
	/**
	 * One settings row: a label and a text switch that shows on or off. A tap flips the
	 * NoteSetting it holds and redraws the row.
	 */
	public static class SettingView extends LinearLayout
	{
		public static final int onColor = Color.parseColor("#FF74C582"); 
		public static final int offColor = Color.parseColor("#FFD66313");
		
		public final TextView lbl;
		public final TextView swtch;
		public final NoteSetting setting;

		public SettingView(ToolKit tk, NoteSetting setting)
		{
			super(tk.context);
			this.setting = setting;
			
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.setGravity(Gravity.LEFT | Gravity.TOP);
			this.setLayoutParams(LayoutHelper.paramsL(LinearLayout.LayoutParams.MATCH_PARENT, tk.size(48f)));
			
			lbl = tk.newTextView();
			lbl.setLayoutParams(LayoutHelper.paramsL(tk.size(322f), LinearLayout.LayoutParams.MATCH_PARENT));
			lbl.setTypeface(tk.fontRegular());
			lbl.setTextColor(Color.WHITE);
			lbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, tk.size(14f));
			lbl.setGravity(Gravity.LEFT | Gravity.TOP);
			lbl.setPadding(tk.size(16f), tk.size(6f), tk.size(6f), 0);
			
			swtch = tk.newTextView();
			swtch.setLayoutParams(LayoutHelper.paramsL(tk.size(38f), tk.size(38f)));
			swtch.setTextColor(Color.WHITE);
			swtch.setTypeface(tk.fontMedium());
			swtch.setTextSize(TypedValue.COMPLEX_UNIT_PX, tk.size(14f));
			swtch.setGravity(Gravity.CENTER);
			
			addView(lbl);
			addView(swtch);
			// Filling in the text here needs a non-null setting type, which the outer refresh
			// checks before building a row.
			refresh();
			
			swtch.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// toggle changes the NoteSetting taken from the settings list, so an outer
					// refresh rebuilds the row in the same state.
					setting.toggle();
					refresh();
				}
			});
		}
		
		public void refresh()
		{
			// Text and colour both come from getValue: true gives "on" with onColor, false gives
			// "off" with offColor.
			swtch.setText(setting.getValue() ? "on" : "off");
			swtch.setBackgroundColor(setting.getValue() ? onColor : offColor);
			lbl.setText(setting.getSettingType().displayResource);
		}
		
	}
	
}
