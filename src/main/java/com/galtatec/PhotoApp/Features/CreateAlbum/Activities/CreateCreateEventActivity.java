/*
 * Builds a screen entirely in code for creating an album from a name, a type, an optional date and
 * an ID, then sends it to the server. onCreate sets up the helper and dialogs, initLayout2 builds
 * the views, and refreshData loads suggested types into the type dialog. Every listener writes
 * into the shared eventToCreate model. The footer button validates the name and ID, copies the
 * field text into that model and passes it to CreateEventHelper. The helper's callbacks stop the
 * loading state and either show an error, offer access code suggestions, or store the new event
 * and restart into AlbumMainActivity.
 */
package com.galtatec.PhotoApp.Features.CreateAlbum.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.Library.Utils.TimeUtil;
import com.galtatec.Library.Views.Bordered.BorderedFrameLayout;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.Helpers.CreateEventHelper;
import com.galtatec.PhotoApp.Common.IO.Network.Event.AccessCodeSuggestionsServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.Event.CreateEventServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.Push.GoToModel;
import com.galtatec.PhotoApp.Common.IO.Network.RefreshableData;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.galtatec.PhotoApp.Common.Models.Events.V1.EventToCreate;
import com.galtatec.PhotoApp.Common.Models.Events.V1.SuggestedEventType;
import com.galtatec.PhotoApp.Common.Models.Events.V1.SuggestedEventTypes;
import com.galtatec.PhotoApp.Common.Models.Events.V1.UserEvent;
import com.galtatec.PhotoApp.Common.Models.Events.V1.UserEvents;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NotificationType;
import com.galtatec.PhotoApp.Common.Models.PendingNotificationSession;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Util.Filters;
import com.galtatec.PhotoApp.Common.Util.Tracking;
import com.galtatec.PhotoApp.Common.Util.Util;
import com.galtatec.PhotoApp.Common.Views.Dialogs.DateDialog;
import com.galtatec.PhotoApp.Common.Views.Dialogs.SupportDialog;
import com.galtatec.PhotoApp.Common.Views.HeaderFooterLayout;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumMainActivity;
import com.galtatec.PhotoApp.Features.CreateAlbum.Dialogs.EventTypeDialog;
import com.galtatec.PhotoApp.Features.CreateAlbum.Dialogs.WedPicsDialog;
import com.galtatec.PhotoApp.Features.CreateAlbum.Views.AccessCodeSuggestionsDialog;
import com.galtatec.PhotoApp.Features.CreateAlbum.Views.CreateEventField;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.R;

/**
 * The fields below hold the views and dialogs. eventToCreate is the one model that every listener
 * writes to and that every create request sends.
 */
public class CreateCreateEventActivity extends AbstractActivity
{
	protected HeaderFooterLayout contentView;
	protected FrameLayout flHeader;
	protected TextView lblHeader;
	protected Icon iconSupport;

	protected LinearLayout llContent;

	protected CreateEventField fieldName;
	protected CreateEventField fieldType; 
	protected Icon typeArrow;
	protected CreateEventField fieldID;
	protected Icon iconKey;

	/**
	 * Read from the "tag_new_user" intent extra in onCreate, and false when the extra is absent.
	 * It is used only to pick the suffix of the tracking event sent after a successful create.
	 */
	protected boolean appsFlyerNewUser = false;
	
	/**
	 * The same instance is reused for every attempt. After a failed create, the chosen type, date
	 * and access code stay in it until they are overwritten.
	 */
	protected final EventToCreate eventToCreate = new EventToCreate();
	protected CreateEventHelper helper;
	/**
	 * Stays null until a load succeeds. While it is null, the type field stays in free-text mode.
	 */
	protected SuggestedEventTypes suggestedEventTypes = null;

	protected AccessCodeSuggestionsDialog accessCodeDialog;
	protected EventTypeDialog eventTypeDialog;
	protected DateDialog dateDialog;
	protected WedPicsDialog wedPicsDialog;
	
	protected LinearLayout llNext;
	protected TextView lblNext;
	protected Icon iconNext;
	protected SupportDialog supportDialog;
	/**
	 * The trimmed name is checked first, then the trimmed ID. Only the first failing check shows a
	 * toast. Type and date are not checked here, so the helper may still reject them through
	 * onFailedValidation.
	 */
	private View.OnClickListener CREATE_EVENT_CLICK = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			lowerKeyboard();
			if (!StringUtil.isGoodString(fieldName.getText().trim()))
			{
				toolKit.shortToast("Please enter a valid Album Name");
			}
			else if (!StringUtil.isGoodString(fieldID.getText().trim()))
			{
				toolKit.shortToast("Please Event a valid Album ID");
			}
			else
			{
				// Every callback of CREATE_EVENT_LISTENER ends in stopLoad, either directly or
				// through failedCreate, so this loading state is always closed.
				startLoad();
				// Must run before createEvent so the model holds the current text of the fields
				// rather than the text from an earlier attempt.
				populateEventToCreate();
				helper.createEvent(eventToCreate);
			}
		}
	};
	

	protected FrameLayout flSupport;
	protected BorderedFrameLayout flCheckBox;
	protected LinearLayout llApplicable;

	protected TextView lblApplicable;
	protected Icon iconCheck;
	protected CreateEventField fieldDate;
	
	protected FrameLayout flTypeArrow;

	private EventTypeDialog.OnEventSelectedListener EVENT_SELECTED = new EventTypeDialog.OnEventSelectedListener()
	{
		@Override
		public void onEventSelected(SuggestedEventType eventType)
		{
			setSelectedType(eventType);
		}
	};
	
	/**
	 * Only the numeric year, month and day are stored; the date string argument is ignored. The
	 * field then shows the model's own comma format, so display and model cannot disagree.
	 */
	private DateDialog.OnDateSelectedListener DATE_SELECTED = new DateDialog.OnDateSelectedListener()
	{
		@Override
		public void onDateSelected(String date, int year, int month, int day)
		{
			eventToCreate.setEventDate(year, month, day);
			fieldDate.setText(eventToCreate.getDateDisplayComma());
		}
	};
	
	private View.OnClickListener SELECT_EVENT_TYPE = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			lowerKeyboard();
			eventTypeDialog.show(eventToCreate.getEventType());
		}
	};
	
	/**
	 * Tapping the date turns "applies" back on if the user had switched it off, so picking a date
	 * always re-enables it.
	 */
	private View.OnClickListener DATE_CLICKED = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			lowerKeyboard();
			if (!eventToCreate.isEventDateApplies())
				toggleDateApplicable();
			
			// The dialog reopens on the stored date only when all three parts are set; a value of
			// -1 in any of them means "not chosen". For example, after picking a date once, all
			// three values are 0 or more, so the picker opens on that date instead of its default.
			if (eventToCreate.getEventYear() > -1 && eventToCreate.getEventMonth() > -1 && eventToCreate.getEventDay() > -1)
				dateDialog.show(eventToCreate.getEventYear(), eventToCreate.getEventMonth(), eventToCreate.getEventDay());
			else
				dateDialog.show();
		}
	};
	
	private View.OnClickListener DATE_CHECK_CLICK = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) { toggleDateApplicable(); }
	};
	
	/**
	 * Each dismiss sits in its own try block. A null dialog, or one that throws, then cannot stop
	 * the remaining dialogs from being dismissed.
	 */
	@Override
	protected void onFinishing()
	{
		super.onFinishing();
		try { this.eventTypeDialog.dismiss();} catch (Exception ignored) {}
		try { this.dateDialog.dismiss(); } catch (Exception ignored) {}
		try {this.accessCodeDialog.dismiss(); } catch (Exception ignored) {}
		try { this.supportDialog.dismiss(); } catch (Exception ignored) {}
		try { this.wedPicsDialog.dismiss(); } catch (Exception ignored) {}
	}

	@Override
	protected void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);

		// Clears pending go-to entries for both create-event notification types before the screen
		// is built.
		removePendingGoTo(NotificationType.CREATEEVENT, NotificationType.CREATE_EVENT);
		
		// The helper and dialogs must exist before refreshData, which passes types to
		// eventTypeDialog, and before any click listener can reach them.
		helper = new CreateEventHelper(CREATE_EVENT_LISTENER, toolKit);
		accessCodeDialog = new AccessCodeSuggestionsDialog(toolKit, ACCESS_CODE_SELECTED);
		eventTypeDialog = new EventTypeDialog(toolKit, EVENT_SELECTED);
		dateDialog = new DateDialog(toolKit.context, toolKit, DATE_SELECTED);
		wedPicsDialog = new WedPicsDialog(toolKit);
		
		initLayout2();
		
		removePendingGoTo(NotificationType.CREATEEVENT);
		
		if (getIntent() != null)
		{
			// The extra is removed after it is read, so later reads of this intent see false.
			appsFlyerNewUser = getIntent().getBooleanExtra("tag_new_user", false);
			getIntent().removeExtra("tag_new_user");
		}

		Tracking.analyticsScreenView(getApplicationContext(), "CreateAlbum1");
		refreshData();
	}

	/**
	 * Makes a first call with no toolkit and no listener, then sets the type field's mode from
	 * whatever types are already held. A second, asynchronous request delivers fresh types, and
	 * the UI update is posted through Run.ui because the callback thread is not guaranteed.
	 */
	protected void refreshData()
	{
		StaticData.appData().getSuggestedEventTypes(null, null);
		if (suggestedEventTypes == null)
		{

		}
		setTypeSelectable(this.suggestedEventTypes != null);

		eventTypeDialog.setSuggestedEventTypes(this.suggestedEventTypes);
		StaticData.appData().getSuggestedEventTypes(toolKit, new StaticData.OnDataLoadedListener()
		{
			@Override
			public void onDataLoaded(RefreshableData type, Object identifier, Object data)
			{
				// instanceof is false for null, so both null and data of the wrong type count as a
				// failed load.
				final SuggestedEventTypes refreshedTypes = (data != null && data instanceof SuggestedEventTypes) ? (SuggestedEventTypes)data : null;
				Run.ui(new Runnable()
				{
					@Override
					public void run()
					{
						Log.v("Photo.Debug.Create.Event", "CreateEventActivity onDataLoaded");
						// A failed refresh keeps earlier types and stays selectable. It falls back
						// to free text only when no types have ever loaded.
						if (refreshedTypes != null)
						{
							suggestedEventTypes = refreshedTypes;
							eventTypeDialog.setSuggestedEventTypes(suggestedEventTypes);
							setTypeSelectable(true);
						}
						else if (suggestedEventTypes == null)
						{
							setTypeSelectable(false);
						}
					}
				});
			}
		});
	}

	/**
	 * When selectable, the typed text is locked and the arrow opens the type dialog. Otherwise the
	 * field accepts typed text, and the arrow is hidden with INVISIBLE, so it keeps its space, and
	 * loses its listener.
	 */
	protected void setTypeSelectable(boolean selectable)
	{
		fieldType.setEditable(!selectable);
		flTypeArrow.setVisibility(selectable ? View.VISIBLE : View.INVISIBLE);
		flTypeArrow.setOnClickListener(selectable ? SELECT_EVENT_TYPE : null);
	}

	/**
	 * Chooses one of three paths and ignores null. A type where isWedPicsEventType is true is
	 * applied only after a confirmation dialog. A default type switches the field to free text.
	 * Any other type shows its description and locks the field.
	 */
	protected void setSelectedType(final SuggestedEventType eventType)
	{
		if (eventType != null)
		{
			flTypeArrow.setVisibility(View.VISIBLE);
			// The arrow is re-enabled even if setTypeSelectable had hidden it, because a type now
			// exists to change.
			flTypeArrow.setOnClickListener(SELECT_EVENT_TYPE);

			if (eventType.isWedPicsEventType())
			{
				final SpannableString promptWedPics = new SpannableString("The makers of PhotoApp created WedPics,\nThe #1 Photo Sharing App for Weddings.\nDo you want to use WedPics for an even better experience?");
				// The same character range, 44 to 46, gets red colour, bold style and 1.25x size,
				// so all three spans must change together.
				promptWedPics.setSpan(new ForegroundColorSpan(toolKit.getColor(R.color.color_red)), 44, 46, 0);
				promptWedPics.setSpan(new StyleSpan(Typeface.BOLD), 44, 46, 0);
				promptWedPics.setSpan(new RelativeSizeSpan(1.25f), 44, 46, 0);
				wedPicsDialog.show(promptWedPics, "Get WedPics", "Stay on PhotoApp", new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						wedPicsDialog.dismiss();
						try
						{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id=com.galtatec.WedPics"));
							// startActivity throws when no installed app handles the store intent;
							// the catch logs the error and the screen stays as it is. On this path
							// the model's type is left unchanged.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
						catch (Exception e)
						{
							Log.printStackTrace(e);
						}
					}
				}, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Only the second button applies the type, so declining to leave gives the
						// same result as choosing an ordinary type.
						wedPicsDialog.dismiss();
						eventToCreate.setEventType(eventType);
						fieldType.setText(eventType.getDescription());
						fieldType.setEditable(false);
					}
				});
			}
			else if (eventType.isDefault())
			{
				// The default type is kept in the model, but the field becomes free text.
				// populateEventToCreate later replaces the type with asCustom and the typed text.
				eventToCreate.setEventType(eventType);
				fieldType.setEditable(true);
				fieldType.setText("");
				fieldType.txtField.requestFocus();
				// Focus is requested before SHOW_FORCED is toggled, so the keyboard opens already
				// typing into the cleared type field.
				toolKit.inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
			}
			else
			{
				eventToCreate.setEventType(eventType);
				fieldType.setText(eventType.getDescription());
				fieldType.setEditable(false);
			}
		}
	}

	/**
	 * Copies the trimmed name and ID. With no type chosen, the trimmed field text becomes a custom
	 * type. A default type is rebuilt with asCustom from the untrimmed text. Any other chosen type
	 * is left as it is. The time zone is refreshed on every call.
	 */
	protected void populateEventToCreate()
	{
		eventToCreate.setTitle(fieldName.getText().trim());
		eventToCreate.setAccessCode(fieldID.getText().trim());
		if (eventToCreate.getEventType() == null)
		{
			eventToCreate.setCustomType(fieldType.getText().trim());
		}
		else if (eventToCreate.getEventType().isDefault())
		{
			eventToCreate.setEventType(eventToCreate.getEventType().asCustom(fieldType.getText()));
		}
		eventToCreate.setTimeZone(helper.timeZone());
	}

	/**
	 * The check icon is shown when the date does not apply, which matches the "does not apply"
	 * label beside it. Switching it back on shows whatever date the model still holds.
	 */
	protected void toggleDateApplicable()
	{
		eventToCreate.toggleEventDateApplies();
		iconCheck.setVisibility(eventToCreate.isEventDateApplies() ? View.INVISIBLE : View.VISIBLE);
		fieldDate.setText(eventToCreate.isEventDateApplies() ? eventToCreate.getDateDisplayComma() : "");
	}

	/**
	 * Callers include helper callbacks whose thread is not guaranteed, so the work is posted to
	 * the UI thread. Loading always stops, but a null or empty message produces no toast.
	 */
	protected void failedCreate(final String message)
	{
		Run.ui(new Runnable()
		{
			@Override
			public void run()
			{
				stopLoad();
				if (StringUtil.isGoodString(message))
					Util.longToast(toolKit.context, message);
			}
		});
	}
	
		/**
		 * Builds the view tree in code: a header with the title and a support button, a footer
		 * create button, and four fields in a scrolling column, all attached to the toolkit's
		 * content view. The Log.d markers after each step show how far the build got.
		 */
		private void initLayout2()
		{
			Log.d("Photo.Debug.TrackError", "CreateCreateEventActivity initLayout2 start");

			int paddingSide = toolKit.size(12);
			int paddingRight = toolKit.size(10);

			supportDialog = new SupportDialog(toolKit);

			contentView = new HeaderFooterLayout(toolKit);
			Log.d("Photo.Debug.TrackError", "CreateCreateEventActivity initLayout2 after new HeaderFooterLayout");

			llContent = toolKit.newLinearLayout();
			llContent.setGravity(Gravity.TOP | Gravity.LEFT);
			llContent.setOrientation(LinearLayout.VERTICAL);
			llContent.setLayoutParams(LayoutHelper.paramsScroll());
			llContent.setPadding(toolKit.size(18), toolKit.size(20), 0, 0);

			flHeader = toolKit.newFrameLayout();
			flHeader.setLayoutParams(LayoutHelper.paramsL(ViewGroup.LayoutParams.MATCH_PARENT, toolKit.dim.headerHeight));
			flHeader.setBackgroundColor(toolKit.getColor(2131296282));

			flSupport = toolKit.newFrameLayout();
			flSupport.setLayoutParams(LayoutHelper.paramsF(toolKit.dim.headerHeight, toolKit.dim.headerHeight, Gravity.RIGHT));

			lblHeader = toolKit.newTextView();
			lblHeader.setText(R.string.string_create_album);
			lblHeader.setGravity(Gravity.CENTER);
			lblHeader.setTextColor(toolKit.getColor(R.color.color_white));
			lblHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(20));
			iconSupport = toolKit.newIcon();
			iconSupport.setTextColor(toolKit.getColor(R.color.color_white));
			iconSupport.setText(R.string.icon_contact_hd);
			iconSupport.setLayoutParams(LayoutHelper.paramsF(toolKit.size(16), toolKit.size(16), Gravity.CENTER));
			flSupport.addView(iconSupport);

			flHeader.addView(lblHeader);
			flHeader.addView(flSupport);

			contentView.header.addView(flHeader);
			Log.d("Photo.Debug.TrackError", "CreateCreateEventActivity initLayout2 after contentView.header.addView(flHeader)");
			flSupport.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The email is null when no user is cached, and the support dialog is then
					// shown without one.
					String email = StaticData.userData().getUser(toolKit, null) == null ? null : StaticData.userData().getUser(toolKit, null).getEmail();
					supportDialog.show(email, null);
				}
			});

			llNext = toolKit.newLinearLayout();
			llNext.setOrientation(LinearLayout.HORIZONTAL);
			llNext.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			llNext.setLayoutParams(LayoutHelper.paramsL(ViewGroup.LayoutParams.MATCH_PARENT, toolKit.size(56)));
			llNext.setBackgroundColor(toolKit.getColor(R.color.color_white));
			lblNext = toolKit.newTextView();
			lblNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(20));
			lblNext.setTextColor(Color.parseColor("#FF5BA6A9"));
			lblNext.setText(R.string.string_create_album);
			iconNext = toolKit.newIcon();
			iconNext.setText(R.string.icon_arrow_right_hd);
			iconNext.setTextColor(Color.parseColor("#FF5BA6A9"));
			iconNext.setLayoutParams(LayoutHelper.paramsL(toolKit.size(20), ViewGroup.LayoutParams.MATCH_PARENT, toolKit.size(14), 0, toolKit.size(14), 0));
			llNext.addView(lblNext);
			llNext.addView(iconNext);
			contentView.footer.addView(llNext);
			// The whole footer row, not just its label, starts the create flow.
			llNext.setOnClickListener(CREATE_EVENT_CLICK);

			fieldName = new CreateEventField(toolKit);
			fieldName.initHeader(R.string.string_album_name, true, paddingSide, null);
			fieldName.initField(R.string.string_name_of_album, paddingSide, paddingRight, null, null, Gravity.LEFT, 0, 0, toolKit.size(18f));
			fieldName.init(null, true);
			fieldName.txtField.setFilters(Filters.eventName);
			fieldName.txtField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			Log.d("Photo.Debug.TrackError", "CreateCreateEventActivity initLayout2 after fieldName");

			flTypeArrow = toolKit.newFrameLayout();
			flTypeArrow.setLayoutParams(LayoutHelper.paramsL(toolKit.size(38), ViewGroup.LayoutParams.MATCH_PARENT));
			typeArrow = new Icon(toolKit.context, R.string.icon_arrow_down_hd, toolKit.getColor(R.color.color_white));
			typeArrow.setLayoutParams(LayoutHelper.paramsF(toolKit.size(18), toolKit.size(18), Gravity.CENTER));
			flTypeArrow.addView(typeArrow);
			// This initial listener is replaced by refreshData's setTypeSelectable call once it
			// knows whether types are loaded.
			flTypeArrow.setOnClickListener(SELECT_EVENT_TYPE);

			fieldType = new CreateEventField(toolKit);
			fieldType.initHeader(R.string.string_create_album_type, true, paddingSide, null);
			fieldType.initField(R.string.string_event_type_description, paddingSide, paddingRight, null, flTypeArrow, Gravity.RIGHT, 0, toolKit.size(38), toolKit.size(18f));
			fieldType.init(SELECT_EVENT_TYPE, false);
			fieldType.txtField.setFilters(Filters.eventType);
			Log.d("Photo.Debug.TrackError", "CreateCreateEventActivity initLayout2 after fieldType");

			llApplicable = toolKit.newLinearLayout();
			llApplicable.setOrientation(LinearLayout.HORIZONTAL);
			llApplicable.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			llApplicable.setPadding(paddingRight, 0, paddingRight, 0);
			llApplicable.setLayoutParams(LayoutHelper.paramsLWrapMatch());
			lblApplicable = toolKit.newTextView();
			lblApplicable.setTypeface(toolKit.fontRegular());
			lblApplicable.setTextColor(toolKit.getColor(R.color.color_light_warm_gray));
			lblApplicable.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(14));
			lblApplicable.setText(R.string.string_does_not_apply);
			lblApplicable.setIncludeFontPadding(false);
			flCheckBox = new BorderedFrameLayout(toolKit.context);
			flCheckBox.init(Color.parseColor("#FF5BA6A9"), toolKit.getColor(R.color.color_white), toolKit.dim.sizePrecise(2), toolKit.dim.sizePrecise(1), toolKit.size(1));
			flCheckBox.setLayoutParams(LayoutHelper.paramsL(toolKit.size(16), toolKit.size(16), toolKit.size(5), 0, 0, 0));
			iconCheck = toolKit.newIcon();
			iconCheck.setTextColor(toolKit.getColor(R.color.color_white));
			iconCheck.setText(R.string.icon_check_hd);
			iconCheck.setLayoutParams(LayoutHelper.paramsF(toolKit.size(13), toolKit.size(13), Gravity.CENTER));

			flCheckBox.addView(iconCheck);
			llApplicable.addView(lblApplicable);
			llApplicable.addView(flCheckBox);

			// The whole row, label and box together, toggles the date, so the small checkbox is
			// not the only tap target.
			llApplicable.setOnClickListener(DATE_CHECK_CLICK);
			Log.d("Photo.Debug.TrackError", "CreateCreateEventActivity initLayout2 after llApplicable");
			fieldDate = new CreateEventField(toolKit);
			// llApplicable is passed into the date header, the only header given one, so the
			// toggle sits with that field.
			fieldDate.initHeader(R.string.string_album_date, false, paddingSide, llApplicable);
			fieldDate.initField(R.string.string_choose_event_date, paddingSide, paddingRight, null, null, Gravity.CENTER_VERTICAL | Gravity.LEFT, 0, 0, toolKit.size(18));
			String dateHint = TimeUtil.getDateDisplayComma();
			// The hint is set on both txtField and lblField so it shows whichever of the two is
			// displayed.
			fieldDate.txtField.setHint(dateHint);
			fieldDate.lblField.setHint(dateHint);
			fieldDate.init(DATE_CLICKED, false);
			Log.d("Photo.Debug.TrackError", "CreateCreateEventActivity initLayout2 after fieldDate");
			iconKey = toolKit.newIcon();
			iconKey.setTextColor(toolKit.getColor(R.color.color_white));
			iconKey.setText(R.string.icon_private);
			iconKey.setLayoutParams(LayoutHelper.paramsL(toolKit.size(28), ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, toolKit.size(10), 0));
			fieldID = new CreateEventField(toolKit);
			fieldID.initHeader(R.string.string_album_id, true, paddingSide, null);
			fieldID.initField(R.string.string_choose_unique_album_id, paddingSide, paddingRight, iconKey, null, Gravity.CENTER_VERTICAL | Gravity.LEFT, toolKit.size(38), 0, toolKit.size(18));
			fieldID.init(null, true);
			fieldID.txtField.setFilters(Filters.eventID);
			fieldID.txtField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			Log.d("Photo.Debug.TrackError", "CreateCreateEventActivity initLayout2 after fieldID");
			// The order of addView sets the on-screen order: name, type, date, then ID.
			llContent.addView(fieldName.getView());
			llContent.addView(fieldType.getView());
			llContent.addView(fieldDate.getView());
			llContent.addView(fieldID.getView());

			Log.d("Photo.Debug.TrackError", "CreateCreateEventActivity initLayout2 after llContent.addView");

			contentView.contentView.setBackground(toolKit.resources.getDrawable(R.drawable.bg_dotted));
			contentView.scrollView.addView(llContent);
			Log.d("Photo.Debug.TrackError", "CreateCreateEventActivity initLayout2 after contentView.scrollView.addView(llContent)");
			toolKit.contentView.getContentView().addView(contentView.contentView);
			Log.d("Photo.Debug.TrackError", "CreateCreateEventActivity initLayout2 after toolKit.contentView.getContentView().addView(contentView.contentView)");
		}



		private CreateEventHelper.CreateEventListener CREATE_EVENT_LISTENER = new CreateEventHelper.CreateEventListener()
	{
		@Override
		public void onFailedValidation(String message)
		{
			failedCreate(message);
		}

		@Override
		public void onEventCreated(final CreateEventServerCall call)
		{
			// Reports a conversion with value "1.00"; the final true marks it as repeatable, so
			// each album created is reported.
			AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "1.00", true);
			// The new ID is stored and the event data set up before getEvent, which is given no ID
			// here, so this order must be kept.
			StaticData.setEventID(toolKit.context, call.getEventId());
			StaticData.initEvent(toolKit);
			// For example, a user who arrived with "tag_new_user" set is tracked as
			// "album_created_new_user"; any other user is tracked as
			// "album_created_existing_user".
			Tracking.track(getApplicationContext(), "album_created" + (appsFlyerNewUser ? "_new_user" : "_existing_user"), call.getEventId());
			StaticData.eventData().getEvent(toolKit, new StaticData.OnDataLoadedListener()
			{
				@Override
				public void onDataLoaded(RefreshableData type, Object identifier, Object data)
				{
					// Anything other than an Event, null included, ends in failedCreate with the
					// generic retry message, which also stops loading.
					if (data instanceof Event)
					{
						UserEvent added = new UserEvent((Event) data);
						UserEvents userEvents = StaticData.userData().getUserEvents(toolKit, null);
						if (userEvents != null)
						{
							// The new event is inserted at index 0 so it appears first, then
							// persisted. This step is skipped when no user event list is cached,
							// but navigation still happens.
							userEvents.getEvents().add(0, added);
							StaticData.userData().persistUserEvents(toolKit);
						}
						Run.ui(new Runnable()
						{
							@Override
							public void run()
							{
								stopLoad();
								Log.d("Photo.Debug.Create.Event", "Add Flag to launch Personalize Activity");
								Bundle extras = new Bundle();
								// The "launch_personalize" flag is passed to AlbumMainActivity,
								// which starts fresh from this screen.
								extras.putBoolean("launch_personalize", true);
								startFresh(AlbumMainActivity.class, extras);
								overridePendingTransition(R.anim.common_google_play_services_unsupported_title, R.anim.common_signin_button_text);
							}
						});
					}
					else
					{
						failedCreate(toolKit.getString(R.string.string_well_bummer_it_didnt_take_try_again_in_a_bit));
					}
				}
			});
		}

		@Override
		public void onEventCreateFailed(CreateEventServerCall call)
		{
			// if there was no fieldErrors message then use a generic error
			String message = call != null && StringUtil.isGoodString(call.getFieldErrors()) ? call.getFieldErrors() : toolKit.getString(R.string.string_well_bummer_it_didnt_take_try_again_in_a_bit);
			failedCreate(message);
		}

		// Loading stops and the dialog opens with the returned suggestions. setData must come
		// before show so the new list is displayed.
		@Override
		public void onAccessCodeSuggestionsRetrieved(final AccessCodeSuggestionsServerCall call)
		{
			Run.ui(new Runnable()
			{
				@Override
				public void run()
				{
					accessCodeDialog.setData(call.suggestions());
					stopLoad();
					accessCodeDialog.show();
				}
			});
		}

		@Override
		public void onAccessCodeSuggestionsFailed(AccessCodeSuggestionsServerCall call)
		{
			Run.ui(new Runnable()
			{
				@Override
				public void run()
				{
					// The toast is shown after loading stops; the model and fields keep their
					// values, so the user can edit the ID and try again.
					stopLoad();
					toolKit.longToast(R.string.string_well_bummer_we_couldnt_load_suggestions_for_you);
				}
			});
		}
	};
	
	/**
	 * Only the access code is replaced before resending. populateEventToCreate is not rerun, so
	 * the other values come from the last footer tap, and fieldID keeps showing the old text.
	 */
	private AccessCodeSuggestionsDialog.AccessCodeSelectedListener ACCESS_CODE_SELECTED = new AccessCodeSuggestionsDialog.AccessCodeSelectedListener()
	{
		@Override
		public void onAccessCodeSelected(String code)
		{
			startLoad();
			eventToCreate.setAccessCode(code);
			helper.createEvent(eventToCreate);
		}
	};

	/**
	 * Returns true for every model without reading it.
	 */
	@Override
	public boolean handlePushGoto(GoToModel model)
	{
		return true;
	}

	/**
	 * Returns true for every notification type and event ID.
	 */
	@Override
	public boolean canHandleNotificationType(NotificationType type, String eventId)
	{
		return true;
	}

	@Override
	public void handlePendingNotificationSession(PendingNotificationSession session)
	{
	}
}
