/*
 * Lets the user edit an existing album event in a form whose views are all built in code. The
 * event arrives as JSON in the launching intent or, failing that, is fetched by id, and
 * initEventData copies it into the form once it is available. Flags written by the click and
 * dialog listeners (date parts, date applicability, three privacy flags, cover path and default
 * media id) are compared against the event by hasChanged on back press and by updateAfterId on
 * save. Saving validates, then either changes the access code on the server first and resumes from
 * EDIT_EVENT_LISTENER, or goes straight to updateAfterId. updateAfterId writes the edits into the
 * event, stores it locally, starts one server call per changed group, and finishes without waiting
 * for the replies.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.Library.Views.Bordered.BorderedFrameLayout;
import com.galtatec.Library.Views.RoundedCornerDrawable;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.IO.Network.Event.EventController;
import com.galtatec.PhotoApp.Common.IO.Network.Event.EventGetServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.Event.UpdateAccessCodeServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.LocationPrediction;
import com.galtatec.PhotoApp.Common.IO.Network.RefreshableData;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.galtatec.PhotoApp.Common.Models.Events.V1.SuggestedEventType;
import com.galtatec.PhotoApp.Common.Models.Events.V1.SuggestedEventTypes;
import com.galtatec.PhotoApp.Common.Models.Location.V1.Location;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NotificationType;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Util.Filters;
import com.galtatec.PhotoApp.Common.Views.Dialogs.DateDialog;
import com.galtatec.PhotoApp.Common.Views.Dialogs.PhotoConfirmDialog;
import com.galtatec.PhotoApp.Common.Views.Dialogs.SupportDialog;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Common.Views.OnOffSwitchButton;
import com.galtatec.PhotoApp.Common.Views.SimpleSquareAsyncImageView;
import com.galtatec.PhotoApp.Features.Album.V1.Helpers.EditEventHelper;
import com.galtatec.PhotoApp.Features.CreateAlbum.Activities.CreateSelectImageActivity;
import com.galtatec.PhotoApp.Features.CreateAlbum.Dialogs.EventTypeDialog;
import com.galtatec.PhotoApp.Features.CreateAlbum.Views.CreateEventField;
import com.galtatec.PhotoApp.Features.CreateAlbum.Views.CreateEventLocationField;
import com.google.ads.conversiontracking.R;

import java.io.File;

/**
 * The view fields are created once in onCreate, initEditLayout and initPrivacyOptions. Listener
 * fields further down read and write the state fields below, so they rely on onCreate having
 * finished.
 */
public class AlbumEventEditActivity extends AbstractActivity {
	protected TextView lblSave;
	protected Icon iconRightArrow;
	protected ScrollView scrollMain;
	protected FrameLayout flMain;
	protected LinearLayout llContent, llFooter, llDescription, llPrivacyOptions, llApplicable;
	protected SimpleSquareAsyncImageView coverPhoto;
	protected CreateEventField fieldAlbumId, fieldAlbumName, fieldAlbumType, fieldEventDate;
	protected CreateEventLocationField fieldLocation;
	protected EditText etDescription;
	protected TextView lblHeader, tvEventTitle, tvDescription, tvPrivacyHeader;
	protected RelativeLayout rlMain, rlHeader, rlImageContainer, rlAllowGuestInvites, rlAllowSharing, rlPrivateAlbum;
	private OnOffSwitchButton privateSwitch;
	private Icon iconKey;
	protected FrameLayout flTypeArrow;
	protected Icon iconCheck, iconHelp, typeArrow;
	protected BorderedFrameLayout flCheckBox;
	protected TextView lblApplicable, tvPrivate, tvSharing, tvGuestInvites, tvEditCoverPhoto;
	protected DateDialog dateDialog;
	protected EventTypeDialog eventTypeDialog;
	protected EditEventHelper editHelper;
	protected OnOffSwitchButton sharingSwitch, guestInvitesSwitch;
	protected Event event;
	protected String eventId;
	/**
	 * Local path of a newly picked cover image, set in onActivityResult. When non-empty,
	 * updateAfterId uploads this file as the new cover.
	 */
	protected String coverPhotoPath = null;
	/**
	 * Media id of a suggested type's default cover, set when a type is picked while the event
	 * still has a default cover. It is cleared when a cropped file comes back, so a picked photo
	 * takes precedence.
	 */
	protected String defaultMediaId = null;

	/**
	 * Event date parts, where -1 means unset. setMonth is 1-based: DATE_LISTENER adds one to the
	 * dialog's 0-based month, and DATE_CLICK subtracts one before reopening the dialog.
	 */
	protected int setYear = -1;
	protected int setDay = -1;
	protected int setMonth = -1;
	protected SuggestedEventTypes suggestedEventTypes = null;
	protected SuggestedEventType selectedEventType = null;
	/**
	 * True only after suggested event types are available. It governs whether EVENT_TYPE_CLICK
	 * opens the dialog; the arrow next to the type field starts visible or invisible to match it
	 * and is made visible when types arrive.
	 */
	protected boolean isTypeSelectable = false;
	protected boolean isPersonalize = false;
	/**
	 * Mirrors the applicable checkbox in the date header. The check icon is visible when this is
	 * false, so the icon reads as "no date".
	 */
	protected boolean isDateApplicable;
	protected final int switchGreen = Color.parseColor("#FF74C382");
	protected final int switchOrange = Color.parseColor("#FFD66313");
	/**
	 * Working copies of the three privacy settings; the row listeners flip them. Their defaults
	 * only seed the switches until initEventData overwrites them from the event.
	 */
	protected boolean mAllowSharing = true, mIsPrivate = false, mAllowGuestInvite = true;
	private boolean eventIdMissing = false;

	@Override
	public void onResume() {
		super.onResume();
		if (eventIdMissing) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent recIntent = getIntent();
		if (recIntent != null) {
			isPersonalize = recIntent.getBooleanExtra("launch_personalize", false);
			// A null result here sends the activity down the fetch-by-id path below.
			event = Event.fromJSONString(recIntent.getStringExtra("edit_event"));
		} else {
			finish();
		}
		removePendingGoTo(NotificationType.EDIT_EVENT);
		if (event == null) {
			Log.d(".Photo.Debug.EditAlbum", "Get Event from ID ");
			eventId = recIntent.getStringExtra("edit_event_id");
			// Without an event or a usable id there is nothing to edit, so the activity cancels
			// before any view is built. Otherwise GET_EVENT requests the event, and the GET branch
			// of EDIT_EVENT_LISTENER posts initEventData to the UI thread once the views exist.
			if (!StringUtil.isGoodString(eventId)) {
				eventIdMissing = true;
				setResult(RESULT_CANCELED);
				finish();
				return;
			} else {
				Run.now(GET_EVENT);
			}
		}
		// Both dialog fields come from the base activity; ACCESS_CODE_DISABLED and onBackPressed
		// show photoConfirmDialog.
		customerSupportDialog = new SupportDialog(toolKit);
		photoConfirmDialog = new PhotoConfirmDialog(toolKit);
		editHelper = new EditEventHelper(toolKit);

		// Build View
		rlMain = new RelativeLayout(toolKit.context);
		// The root RelativeLayout holds the scrolling form and the footer side by side, so the
		// footer is not part of the scrolled content.
		rlMain.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		toolKit.contentView.getContentView().addView(rlMain);

		scrollMain = new ScrollView(toolKit.context);
		scrollMain.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// fillViewport stretches flMain to the full screen height even when the form is shorter,
		// so its background covers the whole screen.
		scrollMain.setFillViewport(true);
		rlMain.addView(scrollMain);

		flMain = new FrameLayout(toolKit.context);
		flMain.setBackgroundResource(2130837566);
		flMain.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scrollMain.addView(flMain);

		llContent = new LinearLayout(toolKit.context);
		llContent.setOrientation(LinearLayout.VERTICAL);
		llContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		flMain.addView(llContent);

		rlHeader = new RelativeLayout(toolKit.context);
		rlHeader.setBackgroundColor(0xff000000);
		// Header row sizes go through toolKit.size, so 40 here is in the toolkit's scaled units
		// and not raw pixels.
		rlHeader.setLayoutParams(LayoutHelper.paramsL(LayoutParams.MATCH_PARENT, toolKit.size(40), Gravity.TOP));
		llContent.addView(rlHeader);

		lblHeader = new TextView(toolKit.context);
		lblHeader.setTypeface(Font.LIGHT.get(toolKit.context));
		lblHeader.setTextColor(Color.WHITE);
		lblHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(20));
		lblHeader.setLayoutParams(LayoutHelper.paramsR(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, RelativeLayout.CENTER_IN_PARENT));
		rlHeader.addView(lblHeader);

		iconHelp = new Icon(toolKit.context, 2131165528, 0xffffffff);
		iconHelp.setOnClickListener(SUPPORT_CLICK);
		// iconHelp is configured here but only added to rlHeader in initEditLayout; its click
		// opens the support dialog, and CONTACT_SUPPORT reuses that click.
		iconHelp.setLayoutParams(LayoutHelper.paramsR(toolKit.size(24), toolKit.size(24), 0, 0, toolKit.size(5), 0, RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT));

		// Footer
		llFooter = new LinearLayout(toolKit.context);
		llFooter.setOrientation(LinearLayout.HORIZONTAL);
		llFooter.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// Aligning the footer to the parent bottom keeps the save action fixed on screen while the
		// form scrolls behind it.
		llFooter.setLayoutParams(LayoutHelper.paramsR(LayoutParams.MATCH_PARENT, toolKit.size(56), RelativeLayout.ALIGN_PARENT_BOTTOM));
		llFooter.setBackgroundColor(Color.WHITE);
		llFooter.setPadding(0, 0, toolKit.size(14), 0);
		rlMain.addView(llFooter);

		lblSave = toolKit.newTextView();
		lblSave.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(20));
		lblSave.setTextColor(Color.parseColor("#FF5BA6A9"));
		
		iconRightArrow = toolKit.newIcon();
		iconRightArrow.setText(2131165508);
		iconRightArrow.setTextColor(Color.parseColor("#FF5BA6A9"));
		iconRightArrow.setLayoutParams(LayoutHelper.paramsL(toolKit.size(20), LayoutParams.MATCH_PARENT, toolKit.size(14), 0, toolKit.size(14), 0));
		// Only the label goes into the footer. initEditLayout makes the whole footer clickable and
		// sets the label text.
		llFooter.addView(lblSave);

		// Cover Photo
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, toolKit.size(153));
		// Cover area: a fixed 153-unit-high black container, with the photo, title and edit label
		// stacked inside.
		llParams.gravity = Gravity.TOP;
		llParams.bottomMargin = toolKit.size(12);
		rlImageContainer = new RelativeLayout(toolKit.context);
		rlImageContainer.setLayoutParams(llParams);
		rlImageContainer.setBackgroundColor(0xff000000);
		llContent.addView(rlImageContainer);

				coverPhoto = new SimpleSquareAsyncImageView(toolKit, LayoutParams.MATCH_PARENT, R.drawable.common_signin_btn_icon_disabled_light);
		// Tapping the photo or the edit label below both run EDIT_PHOTO, which opens the image
		// picker with request code 1001.
		coverPhoto.setOnClickListener(EDIT_PHOTO);
		// An aspect ratio of 2 with center crop fills the wide banner without distortion, trimming
		// the photo's top and bottom as needed.
		coverPhoto.setAspectRatio(2f);
		coverPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);

		coverPhoto.setLayoutParams(LayoutHelper.paramsR(toolKit.dim.width, toolKit.size(153), 0, 0, 0, 0, RelativeLayout.CENTER_IN_PARENT));
		rlImageContainer.addView(coverPhoto);

		// The album title is drawn over the cover, centered and limited to one line; initEventData
		// sets it from the event title.
		tvEventTitle = new TextView(toolKit.context);
		tvEventTitle.setGravity(Gravity.CENTER);
		tvEventTitle.setTextColor(0xffffffff);
		tvEventTitle.setTypeface(Font.LIGHT.get(toolKit.context));
		tvEventTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(35));
		tvEventTitle.setMaxLines(1);
		tvEventTitle.setLayoutParams(LayoutHelper.paramsR(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, RelativeLayout.CENTER_IN_PARENT));
		rlImageContainer.addView(tvEventTitle);

		tvEditCoverPhoto = new TextView(toolKit.context);
		tvEditCoverPhoto.setGravity(Gravity.CENTER);
		// The edit label sits on a translucent rounded background, pinned 8 units above the bottom
		// edge of the cover.
		tvEditCoverPhoto.setBackground(RoundedCornerDrawable.solid(0xB3000000, toolKit.size(4)));
		tvEditCoverPhoto.setLayoutParams(LayoutHelper.paramsR(toolKit.size(175), toolKit.size(25), 0, 0, 0, toolKit.size(8), RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_BOTTOM));
		tvEditCoverPhoto.setText(toolKit.getString(2131165291));
		tvEditCoverPhoto.setTextColor(0xffffffff);
		tvEditCoverPhoto.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(14));
		tvEditCoverPhoto.setTextColor(0xB3FFFFFF);
		tvEditCoverPhoto.setMaxLines(1);
		tvEditCoverPhoto.setOnClickListener(EDIT_PHOTO);
		rlImageContainer.addView(tvEditCoverPhoto);

		// Location
		fieldLocation = new CreateEventLocationField(toolKit);
		fieldLocation.initHeader(2131165332, false, toolKit.size(12), null);
		fieldLocation.initField(2131165333, toolKit.size(12), toolKit.size(10), null, null, Gravity.LEFT, 0, 0, toolKit.size(18));
		fieldLocation.init(null, true);

		llDescription = new LinearLayout(toolKit.context);
		llDescription.setOrientation(LinearLayout.VERTICAL);
		llDescription.setLayoutParams(LayoutHelper.paramsLMatchWrap());
		llDescription.setPadding(toolKit.size(12), 0, toolKit.size(10), toolKit.size(20));

		tvDescription = new TextView(toolKit.context);
		tvDescription.setTextColor(0xd9ffffff);
		tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(14));
		tvDescription.setTypeface(toolKit.fontRegular());
		tvDescription.setText(toolKit.getString(2131165327));
		llDescription.addView(tvDescription);

		etDescription = new EditText(toolKit.context);
		etDescription.setGravity(Gravity.LEFT | Gravity.TOP);
		etDescription.setBackground(null);
		etDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(21));
		etDescription.setTextColor(Color.WHITE);
		etDescription.setHintTextColor(0x66ffffff);
		etDescription.setHint(toolKit.getString(2131165328));
		etDescription.setTypeface(toolKit.fontRegular());
		etDescription.setLayoutParams(LayoutHelper.paramsL(LayoutParams.MATCH_PARENT, toolKit.size(187)));
		// Filters.eventDescription limits what can be typed; the saved description is the trimmed
		// text of this field.
		etDescription.setFilters(Filters.eventDescription);
		etDescription.setPadding(0, 0, 0, 0);
		llDescription.addView(etDescription);
		// Must run last, because it reads views made above (footer, header, iconHelp,
		// fieldLocation, llDescription) and adds the remaining rows in display order.
		initEditLayout();
	}

	private void initEditLayout() {
		// Both dialogs report back through listener fields declared further down: DATE_LISTENER
		// and EVENT_TYPE_LISTENER.
		dateDialog = new DateDialog(toolKit.context, toolKit, DATE_LISTENER);
		eventTypeDialog = new EventTypeDialog(toolKit, EVENT_TYPE_LISTENER);
		// Asking with a null listener only returns what is already cached. On a miss,
		// getSuggestedTypes registers a listener, and the type arrow stays invisible until data
		// arrives.
		if (StaticData.appData().getSuggestedEventTypes(toolKit, null) != null) {
			suggestedEventTypes = StaticData.appData().getSuggestedEventTypes(toolKit, null);
			eventTypeDialog.setSuggestedEventTypes(suggestedEventTypes);
			isTypeSelectable = true;
		} else {
			isTypeSelectable = false;
			getSuggestedTypes();
		}

		// // Footer
		llFooter.setOnClickListener(EDIT_SAVE_CLICK);
		lblSave.setText(2131165614);

		lblHeader.setText(2131165608);
		rlHeader.addView(iconHelp);

		fieldAlbumName = new CreateEventField(toolKit);
		fieldAlbumName.initHeader(2131165334, true, toolKit.size(8), null);
		fieldAlbumName.initField(2131165335, toolKit.size(12), toolKit.size(10), null, null, Gravity.LEFT | Gravity.TOP, 0, 0, toolKit.size(18));
		fieldAlbumName.init(null, true);
		fieldAlbumName.setLeftPaddingHeader(toolKit.size(12));
		// Name input is filtered by Filters.eventName and capitalizes sentences; validateEdit
		// checks the result on save.
		fieldAlbumName.txtField.setFilters(Filters.eventName);
		fieldAlbumName.txtField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		llContent.addView(fieldAlbumName.getView());

		iconKey = toolKit.newIcon();
		iconKey.setTextColor(toolKit.getColor(2131296330));
		iconKey.setText(2131165454);
		iconKey.setLayoutParams(LayoutHelper.paramsL(toolKit.size(28), LayoutParams.MATCH_PARENT, 0, 0, toolKit.size(10), 0));

		// Access code (album id) field, with the key icon in front and suggestions turned off.
		// initEventData re-runs init on it according to how many code changes remain.
		fieldAlbumId = new CreateEventField(toolKit);
		fieldAlbumId.initHeader(2131165330, true, toolKit.size(8), null);
		fieldAlbumId.initField(2131165331, toolKit.size(12), toolKit.size(10), iconKey, null, Gravity.LEFT | Gravity.TOP, 0, 0, toolKit.size(18));
		fieldAlbumId.init(null, false);
		fieldAlbumId.setLeftPaddingHeader(toolKit.size(12));
		fieldAlbumId.txtField.setFilters(Filters.eventID);
		fieldAlbumId.txtField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		llContent.addView(fieldAlbumId.getView());

		flTypeArrow = toolKit.newFrameLayout();
		flTypeArrow.setLayoutParams(LayoutHelper.paramsL(toolKit.size(38), LayoutParams.MATCH_PARENT));

		typeArrow = new Icon(toolKit.context, 2131165367, toolKit.getColor(2131296330));
		typeArrow.setLayoutParams(LayoutHelper.paramsF(toolKit.size(18), toolKit.size(18), Gravity.CENTER));
		flTypeArrow.addView(typeArrow);
		flTypeArrow.setOnClickListener(EVENT_TYPE_CLICK);
		// INVISIBLE rather than GONE keeps the arrow's 38-unit slot, so the type field does not
		// shift when getSuggestedTypes reveals it.
		flTypeArrow.setVisibility(isTypeSelectable ? View.VISIBLE : View.INVISIBLE);

		fieldAlbumType = new CreateEventField(toolKit);
		fieldAlbumType.initHeader(2131165336, false, toolKit.size(12), null);
		fieldAlbumType.initField(2131165337, toolKit.size(12), toolKit.size(10), null, flTypeArrow, Gravity.RIGHT, 0, toolKit.size(22),
				toolKit.size(18));
		// Clicking anywhere on the type field, not just the arrow, goes through EVENT_TYPE_CLICK.
		fieldAlbumType.init(EVENT_TYPE_CLICK, false);
		fieldAlbumType.txtField.setFilters(Filters.eventType);
		llContent.addView(fieldAlbumType.getView());

		// The applicable label and checkbox are passed as the date field's header view. Tapping
		// them runs DATE_CHECK_CLICK, which toggles isDateApplicable.
		llApplicable = toolKit.newLinearLayout();
		llApplicable.setOrientation(LinearLayout.HORIZONTAL);
		llApplicable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		llApplicable.setPadding(toolKit.size(10), 0, toolKit.size(10), 0);
		llApplicable.setLayoutParams(LayoutHelper.paramsLWrapMatch());

		lblApplicable = toolKit.newTextView();
		lblApplicable.setTypeface(toolKit.fontRegular());
		lblApplicable.setTextColor(toolKit.getColor(2131296340));
		lblApplicable.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(14));
		lblApplicable.setText(2131165586);
		lblApplicable.setIncludeFontPadding(false);

		flCheckBox = new BorderedFrameLayout(toolKit.context);
		flCheckBox.init(0xFF3FA1C8, toolKit.getColor(2131296330),
				toolKit.dim.sizePrecise(2f),
				toolKit.dim.sizePrecise(1f),
				toolKit.size(1f));

		flCheckBox.setLayoutParams(LayoutHelper.paramsL(toolKit.size(16), toolKit.size(16), toolKit.size(5), 0, 0, 0));

		iconCheck = toolKit.newIcon();
		iconCheck.setTextColor(toolKit.getColor(2131296330));
		iconCheck.setText(2131165390);
		iconCheck.setLayoutParams(LayoutHelper.paramsF(toolKit.size(13), toolKit.size(13), Gravity.CENTER));

		flCheckBox.addView(iconCheck);

		llApplicable.addView(lblApplicable);
		llApplicable.addView(flCheckBox);
		llApplicable.setOnClickListener(DATE_CHECK_CLICK);

		fieldEventDate = new CreateEventField(toolKit);
		fieldEventDate.initHeader(2131165325, false, toolKit.size(12), llApplicable);
		fieldEventDate.initField(2131165326, toolKit.size(12), toolKit.size(10), null, null, Gravity.LEFT | Gravity.TOP, 0, 0, toolKit.size(18));
		// Clicking the date field opens DateDialog through DATE_CLICK, and that also marks the
		// date as applicable.
		fieldEventDate.init(DATE_CLICK, false);
		llContent.addView(fieldEventDate.getView());

		// Location and description are appended after the date, so the form order is cover, name,
		// id, type, date, location, description, privacy.
		llContent.addView(fieldLocation.getView());
		llContent.addView(llDescription);
		// The privacy block is built last, and it calls initEventData when the event came with the
		// intent; a fetched event is filled in later by the GET callback.
		initPrivacyOptions();

	}

	public void getSuggestedTypes() {
		// The loader may call back on any thread, so the result is checked here and applied on the
		// UI thread through Run.ui.
		StaticData.appData().getSuggestedEventTypes(toolKit, new StaticData.OnDataLoadedListener() {
			@Override
			public void onDataLoaded(RefreshableData type, final Object identifier, final Object data) {
				// Anything that is not a SuggestedEventTypes, including null, is treated as a
				// failed load.
				final SuggestedEventTypes refreshedTypes = data != null && data instanceof SuggestedEventTypes ? (SuggestedEventTypes) data : null;
				Run.ui(new Runnable() {
					@Override
					public void run() {
						if (refreshedTypes != null) {
							suggestedEventTypes = refreshedTypes;
							eventTypeDialog.setSuggestedEventTypes(suggestedEventTypes);
							isTypeSelectable = true;

							flTypeArrow.setVisibility(View.VISIBLE);
						} else {
							// A failed refresh only disables type selection when no types were
							// ever loaded; types already in hand stay usable.
							if (suggestedEventTypes == null) {
								isTypeSelectable = false;
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Builds a translucent panel with a header and three rows: sharing, private and guest invites.
	 * Each row has a label on the left and an OnOffSwitchButton on the right. Tapping a row flips
	 * the matching flag and redraws its switch.
	 */
	private void initPrivacyOptions() {
		llPrivacyOptions = new LinearLayout(toolKit.context);
		llPrivacyOptions.setBackgroundColor(0x4D000000);
		llPrivacyOptions.setGravity(Gravity.LEFT | Gravity.TOP);
		llPrivacyOptions.setOrientation(LinearLayout.VERTICAL);
		// The panel has a fixed height of 289 scaled units rather than wrapping its content.
		llPrivacyOptions.setLayoutParams(LayoutHelper.paramsL(LayoutParams.MATCH_PARENT, toolKit.size(289)));
		llPrivacyOptions.setPadding(toolKit.size(12), toolKit.size(12), toolKit.size(8), 0);
		llContent.addView(llPrivacyOptions);

		tvPrivacyHeader = new TextView(toolKit.context);
		tvPrivacyHeader.setTextColor(0xffffffff);
		tvPrivacyHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(23));
		tvPrivacyHeader.setTypeface(Font.LIGHT.get(toolKit.context));
		tvPrivacyHeader.setGravity(Gravity.CENTER);
		tvPrivacyHeader.setText(2131165612);
		tvPrivacyHeader.setLayoutParams(LayoutHelper.paramsL(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, 0, toolKit.size(15)));
		llPrivacyOptions.addView(tvPrivacyHeader);

		rlAllowSharing = new RelativeLayout(toolKit.context);
		rlAllowSharing.setLayoutParams(LayoutHelper.paramsL(LayoutParams.MATCH_PARENT, toolKit.size(35), 0, 0, 0, toolKit.size(2)));
		rlAllowSharing.setOnClickListener(ALLOW_SHARING_CLICK);
		llPrivacyOptions.addView(rlAllowSharing);

		tvSharing = new TextView(toolKit.context);
		tvSharing.setTextColor(0xffffffff);
		tvSharing.setTypeface(Font.LIGHT.get(toolKit.context));
		tvSharing.setGravity(Gravity.CENTER);
		tvSharing.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(19));
		tvSharing.setText(2131165610);
		tvSharing.setLayoutParams(LayoutHelper.paramsR(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL));
		rlAllowSharing.addView(tvSharing);

		// The switches start from the field defaults (sharing on, private off, invites on) until
		// initEventData applies the event's values.
		sharingSwitch = new OnOffSwitchButton(toolKit, 2131165600, 2131165597, switchGreen, switchOrange, mAllowSharing);
		sharingSwitch.setLayoutParams(LayoutHelper.paramsR(toolKit.size(33), toolKit.size(33), 0, 0, 0, 0, RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT));
		rlAllowSharing.addView(sharingSwitch);

		rlPrivateAlbum = new RelativeLayout(toolKit.context);
		rlPrivateAlbum.setLayoutParams(LayoutHelper.paramsL(LayoutParams.MATCH_PARENT, toolKit.size(35), 0, 0, 0, toolKit.size(2)));
		rlPrivateAlbum.setOnClickListener(PRIVATE_ALBUM_SWITCH);
		llPrivacyOptions.addView(rlPrivateAlbum);

		tvPrivate = new TextView(toolKit.context);
		tvPrivate.setTextColor(0xffffffff);
		tvPrivate.setTypeface(Font.LIGHT.get(toolKit.context));
		tvPrivate.setGravity(Gravity.CENTER);
		tvPrivate.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(19));
		tvPrivate.setText(2131165611);
		tvPrivate.setLayoutParams(LayoutHelper.paramsR(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL));
		rlPrivateAlbum.addView(tvPrivate);

		privateSwitch = new OnOffSwitchButton(toolKit, 2131165600, 2131165597, switchGreen, switchOrange, mIsPrivate);
		privateSwitch.setLayoutParams(LayoutHelper.paramsR(toolKit.size(33), toolKit.size(33), 0, 0, 0, 0, RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT));
		rlPrivateAlbum.addView(privateSwitch);

		rlAllowGuestInvites = new RelativeLayout(toolKit.context);
		rlAllowGuestInvites.setLayoutParams(LayoutHelper.paramsL(LayoutParams.MATCH_PARENT, toolKit.size(35), 0, 0, 0, toolKit.size(2)));
		rlAllowGuestInvites.setOnClickListener(ALLOW_GUEST_INVITE_SWITCH);
		llPrivacyOptions.addView(rlAllowGuestInvites);

		tvGuestInvites = new TextView(toolKit.context);
		tvGuestInvites.setTextColor(0xffffffff);
		tvGuestInvites.setTypeface(Font.LIGHT.get(toolKit.context));
		tvGuestInvites.setGravity(Gravity.CENTER);
		tvGuestInvites.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(19));
		tvGuestInvites.setText(2131165609);
		tvGuestInvites.setLayoutParams(LayoutHelper.paramsR(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL));
		rlAllowGuestInvites.addView(tvGuestInvites);

		guestInvitesSwitch = new OnOffSwitchButton(toolKit, 2131165600, 2131165597, switchGreen, switchOrange, mAllowGuestInvite);
		guestInvitesSwitch.setLayoutParams(LayoutHelper.paramsR(toolKit.size(33), toolKit.size(33), 0, 0, 0, 0, RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT));
		rlAllowGuestInvites.addView(guestInvitesSwitch);

		// Only an event passed in the intent exists at this point; a fetched one reaches
		// initEventData through the GET callback instead.
		if (event != null) {
			initEventData();
		}
	}

	/**
	 * Copies every event value into the form and working fields. It touches views from all three
	 * build methods, so it is valid only after initPrivacyOptions has run.
	 */
	private void initEventData() {
		// A cover marked dirty that has a local file is shown from that file, bypassing the image
		// cache. If the file is gone, or the cover is not dirty, the remote profile picture is
		// loaded.
		if (event.isProfilePicDirty() && StringUtil.isGoodString(event.getLocalProfilePicPath())) {
			File cover = new File(event.getLocalProfilePicPath());
			if (cover.exists()) {
				coverPhoto.setDataNoCache(cover);
			} else {
				coverPhoto.setData(event.getProfilePic());
			}
		} else {
			coverPhoto.setData(event.getProfilePic());
		}


		// The flags are copied before the switches are updated, so the row listeners later flip
		// values that match the event.
		mAllowGuestInvite = event.isGuestCanInvite();
		mIsPrivate = event.isPrivate();
		mAllowSharing = event.isAllowShareSocial();


		sharingSwitch.performClick(mAllowSharing);
		guestInvitesSwitch.performClick(mAllowGuestInvite);
		privateSwitch.performClick(mIsPrivate);
		isDateApplicable = event.isEventDateApplies();
		// The stored date is split on hyphens into year, month and day, each optional; for example
		// "2-3" sets year 2 and month 3 and leaves day at -1. A null date throws inside the try
		// and leaves all three at -1.
		try {
			String[] split = event.getEventDate().split("-");
			if (split.length > 0) {
				setYear = Integer.parseInt(split[0]);
			}
			if (split.length > 1) {
				setMonth = Integer.parseInt(split[1]);
			}
			if (split.length > 2) {
				setDay = Integer.parseInt(split[2]);
			}
		} catch (NullPointerException ex) {

		}
		// Each text field gets null rather than a blank string when the event value is not a
		// usable string.
		etDescription.setText(StringUtil.isGoodString(event.getAbout()) ? event.getAbout() : null);

		fieldLocation.setText(event.getLocation() != null && StringUtil.isGoodString(event.getLocation().getAddress()) ? event.getLocation().getAddress() : null);
		fieldEventDate.setText(event.isEventDateApplies() ? EditEventHelper.genDateString(setYear, setMonth, setDay): null);
		// The check icon is hidden when the date applies; DATE_CHECK_CLICK keeps the same inverted
		// convention.
		iconCheck.setVisibility(event.isEventDateApplies() ? View.INVISIBLE : View.VISIBLE);
		fieldAlbumType.setText(StringUtil.isGoodString(event.getEventType()) ? event.getEventType() : null);
		fieldAlbumId.setText(StringUtil.isGoodString(event.getAccessCode()) ? event.getAccessCode() : null);
		fieldAlbumName.setText(StringUtil.isGoodString(event.getTitle()) ? event.getTitle() : null);
		// With changes remaining the field gets no click handler. At zero or below, clicks open
		// ACCESS_CODE_DISABLED. The boolean argument is true for any nonzero count.
		fieldAlbumId.init(event.getCodeChangesRemaining() > 0 ? null : ACCESS_CODE_DISABLED, event.getCodeChangesRemaining() != 0);
		tvEventTitle.setText(StringUtil.isGoodString(event.getTitle()) ? event.getTitle() : null);
	}

	// ///Update shtuffs
	private void updateLocation( final String eventId, final String locationName, final String lat, final String lng, final String placeId, final EventController.EventListener listener) {
		// Runs the controller call through Run.now; the result comes back to EDIT_EVENT_LISTENER
		// as UPDATE_LOCATION.
		Run.now(new Runnable() {
			@Override
			public void run() {
				EventController.updateLocation(eventId, locationName, lat, lng, placeId, listener);
			}
		});
	}

	private void updateEvent(final String eventId, final String title, final String eventType, final String about, final String timezone, final String eventDate, final Boolean eventDateApplies, final EventController.EventListener listener) {
		// updateAfterId passes null for fields that did not change, while the date and timezone
		// are always sent; the result returns as UPDATE.
		Run.now(new Runnable() {
			@Override
			public void run() {
				EventController.updateEvent(eventId, title, eventType, about, timezone, eventDate, eventDateApplies,listener);
			}
		});
	}

	// Logic
	private void saveEventEdit() {
		// The keyboard is hidden on the UI thread first. Any failure there is only logged, so it
		// cannot stop the save.
		Run.ui(new Runnable() {
			@Override
			public void run() {
				try {
					toolKit.inputManager.hideSoftInputFromWindow(scrollMain.getWindowToken(), 0);
				} catch (Exception ex) {
					Log.printStackTrace(ex);
				}
			}
		});
		// validateEdit returns a user-facing message for invalid name, code or type input, or null
		// when the edit can proceed.
		String message = editHelper.validateEdit(fieldAlbumName.getText(), fieldAlbumId.getText(), fieldAlbumType.getText());
		if (message != null) {
			toolKit.shortToast(message);
		} else {
			// first, check album id
			String eventId = fieldAlbumId.getText();
			if (!StringUtil.isGoodString(eventId)) {
				eventId = null;
			}
			// A blank code, or one equal to the stored code ignoring case, skips the server
			// change. Otherwise the code must be accepted first: the UPDATE_ACCESS_CODE success
			// branch calls updateAfterId, and a failure leaves the activity open.
			if (eventId == null || event.getAccessCode().equalsIgnoreCase(eventId)) {
				updateAfterId();
			} else {
				// The loading state lasts until either UPDATE_ACCESS_CODE branch calls stopLoad.
				startLoad();
				updateId(event.getId(), eventId, EDIT_EVENT_LISTENER);
			}
		}
	}

	private void updateId(final String eventId, final String accessCode, final EventController.EventListener listener) {
		Run.now(new Runnable() {
			@Override
			public void run() {
				EventController.updateAccessCode(eventId, accessCode, listener);
			}
		});
	}

	/**
	 * Compares the form against the event field by field, writes changed values into the event,
	 * stores the event locally, then starts a separate server call for each changed group. The
	 * activity finishes right away, so server failures appear only as toasts posted later to a
	 * finishing activity.
	 */
	private void updateAfterId() {
		// A cover counts as changed when a picked file path or a default media id is present.
		boolean isChangedCoverPhoto = StringUtil.isGoodString(coverPhotoPath) || StringUtil.isGoodString(defaultMediaId);
		boolean isExclPrivacyChanged = !(mIsPrivate == event.isPrivate() && mAllowGuestInvite == event.isGuestCanInvite() && mAllowSharing == event.isAllowShareSocial());
		boolean isNameChanged = !StringUtil.areEqual(fieldAlbumName.getText(), event.getTitle());
		boolean isTypeChanged = !StringUtil.areEqual(fieldAlbumType.getText(), event.getEventType());
		boolean isDateAppliesChanged = isDateApplicable != event.isEventDateApplies();
		boolean isDateChanged = !StringUtil.areEqual(EditEventHelper.genEventDate(setYear, setMonth, setDay), event.getEventDate());
		boolean isDescChanged = !StringUtil.areEqual(etDescription.getText().toString().trim(), event.getAbout());
		String updatedName = isNameChanged ? fieldAlbumName.getText(): null;
		String updatedType = isTypeChanged ? fieldAlbumType.getText(): null;
		String updatedDesc = isDescChanged ? etDescription.getText().toString().trim(): null;
		// Whenever the date applies, the current date is sent even if unchanged; when it does not
		// apply, null is sent along with the applies flag.
		String updatedDate = isDateApplicable ? EditEventHelper.genEventDate(setYear, setMonth, setDay) : null;

		if(isTypeChanged){
			event.setEventType(updatedType);
		}
		if(isDescChanged){
			event.setAbout(updatedDesc);
		}
		if(isDateAppliesChanged){
			event.setEventDateApplies(isDateApplicable);
		}
		if(isDateChanged){
			event.setEventDate(updatedDate);
		}
		if(isNameChanged){
			event.setTitle(updatedName);
		}
		// Cover Photo Stuffs
		File toUpload = null;
		String suggestedMediaID = null;
		String defaultURL = null;
		// These locals hide the fields of the same names. this.coverPhotoPath is the picker
		// result, and the local copy decides which local storage call runs below.
		String coverPhotoPath = null;
		if (isChangedCoverPhoto) {
			if (StringUtil.isGoodString(this.coverPhotoPath)) {
				try {
					toUpload = new File(this.coverPhotoPath);
				} catch (Exception ex) {
					Log.printStackTrace(ex);
				}
				coverPhotoPath = toUpload.getPath();
			} else if (selectedEventType != null) {
				suggestedMediaID = selectedEventType.getProfilePicMediaID();
				defaultURL = selectedEventType.getProfilePicURL();
			}
		}

		// Location Shenanigans
		boolean isUpdateLocation = false;
		String eventLatitude = null;
		String eventLongitude = null;
		String eventLocationName = null;
		String eventPlaceID = null;
		// A place prediction whose text no longer matches the field was edited after being chosen.
		// It is dropped, so the typed text is saved as a plain address without coordinates.
		if (fieldLocation.getPrediction() != null && !StringUtil.areEqual(fieldLocation.getPrediction().description, fieldLocation.getText())) {
			fieldLocation.removePrediction();
		}
		// Four cases send a location. A prediction sends a name with coordinates and place id.
		// Typed text with no stored location, or text that differs from the stored address, sends
		// just the address. Empty text with a stored address clears the location. Text equal to
		// the stored address sends nothing.
		if (fieldLocation.getPrediction() != null) {
			isUpdateLocation = true;
			LocationPrediction pred = fieldLocation.getPrediction();
			eventLocationName = pred.description;
			eventLatitude = pred.latitude;
			eventLongitude = pred.longitude;
			eventPlaceID = pred.placeDetails;
			Location loc = new Location(null);
			loc.setLongitude(pred.longitude);
			loc.setLatitude(pred.latitude);
			loc.setAddress(pred.description);
			event.setLocation(loc);
		} else if (StringUtil.isGoodString(fieldLocation.getText()) && event.getLocation() == null) {
			isUpdateLocation = true;
			Location loc = new Location(null);
			loc.setAddress(fieldLocation.getText());
			loc.setLatitude(null);
			loc.setLongitude(null);
			eventLocationName = loc.getAddress();
			eventLatitude = null;
			eventLongitude = null;
			eventPlaceID = null;
			event.setLocation(loc);
		} else if (StringUtil.isGoodString(fieldLocation.getText()) && !StringUtil.areEqual(fieldLocation.getText(), event.getLocation().getAddress())) {
			isUpdateLocation = true;
			Location loc = new Location(null);
			loc.setAddress(fieldLocation.getText());
			loc.setLatitude(null);
			loc.setLongitude(null);
			eventLocationName = loc.getAddress();
			eventLatitude = null;
			eventLongitude = null;
			eventPlaceID = null;
			event.setLocation(loc);
		} else if (fieldLocation.getText().equals("") && event.getLocation() != null && StringUtil.isGoodString(event.getLocation().getAddress())) {

			isUpdateLocation = true;
			eventLocationName = null;
			eventLatitude = null;
			eventLongitude = null;
			eventPlaceID = null;
			Location loc = new Location(null);
			event.setLocation(loc);
		}

		// Exactly one local update runs: a picked file marks an upload in progress, a suggested
		// media id or URL marks a default-cover change, and otherwise the event is simply stored.
		if (isChangedCoverPhoto && StringUtil.isGoodString(coverPhotoPath)) {
			StaticData.uploadingEventCoverPhoto(toolKit, event, coverPhotoPath);
		} else if (isChangedCoverPhoto && StringUtil.areAnyGoodString(suggestedMediaID, defaultURL)) {
			StaticData.uploadingDefaultCoverPhoto(toolKit, event, defaultURL, suggestedMediaID);
		} else {
			StaticData.eventData().updateEvent(toolKit, event);
		}
		if (isUpdateLocation) {
			// An empty location name means the user cleared the field, so the location is removed
			// on the server instead of updated.
			if (StringUtil.isGoodString(eventLocationName)) {
				updateLocation(event.getId(), eventLocationName, eventLatitude, eventLongitude, eventPlaceID, EDIT_EVENT_LISTENER);
			} else {
				Run.now(new Runnable() {
					@Override
					public void run() {
						EventController.clearLocation(event.getId(), EDIT_EVENT_LISTENER);
					}
				});
			}
		}
		// runnable for server calls
		if (isChangedCoverPhoto && toUpload != null) {
			final File toUploadFinal = toUpload;
			Run.now(new Runnable() {
				@Override
				public void run() {
					EventController.updateCoverPhoto(event.getId(), toUploadFinal, null, EDIT_EVENT_LISTENER);
				}
			});
		} else if (isChangedCoverPhoto && StringUtil.isGoodString(suggestedMediaID)) {
			Log.d(".Photo.Debug.EditAlbum", "Changing Cover Photo With Media ID: " + suggestedMediaID);
			final String toUploadFinal = suggestedMediaID;
			Run.now(new Runnable() {
				@Override
				public void run() {
					EventController.updateCoverPhoto(event.getId(), toUploadFinal, EDIT_EVENT_LISTENER);
				}
			});
		}
		// One combined update covers name, type, description and date; fields that did not change
		// go as null.
		if (isNameChanged || isTypeChanged || isDescChanged || isDateAppliesChanged || isDateChanged) {
			updateEvent(event.getId(), updatedName, updatedType, updatedDesc, editHelper.timeZone(), updatedDate,isDateApplicable, EDIT_EVENT_LISTENER);
		}

		// All three privacy values are sent together whenever any one differs, and the event is
		// updated before the call so the local copy already matches.
		if (isExclPrivacyChanged) {
			event.setIsPrivate(mIsPrivate);
			event.setGuestCanInvite(mAllowGuestInvite);
			event.setAllowShareSocial(mAllowSharing);
			Run.now(new Runnable() {
				@Override
				public void run() {
					EventController.updateSettings(event.getId(), mAllowSharing, mIsPrivate, mAllowGuestInvite, EDIT_EVENT_LISTENER);
				}
			});
		}
		// 20000001 tells the caller that a save happened; back and discard return 20000002
		// instead.
		setResult(20000001);
		finish();
	}

	/**
	 * Returns whether any field differs from the event, and false while no event is loaded. Unlike
	 * updateAfterId, it also counts an edited access code and compares the location text directly.
	 */
	private boolean hasChanged() {
		boolean changed = false;
		
		if (event == null) {
			changed = false;
		} else {

			boolean nameChanged;
			boolean accessCodeChanged;
			boolean typeChanged;
			boolean locationChanged;
			boolean descChanged;
			boolean privacyChanged;
			boolean inviteChanged;
			boolean sharingChanged;

			String newName = fieldAlbumName.getText();
			String newAccessCode = fieldAlbumId.getText();
			String newType = fieldAlbumType.getText();
			String newLocation = fieldLocation.getText();
			String newDesc = etDescription.getText().toString().trim();
			// This uses a null check, whereas updateAfterId uses isGoodString, so an empty picked
			// path counts as a change here but uploads nothing.
			boolean coverPicChanged = coverPhotoPath != null || defaultMediaId != null;

			nameChanged = !StringUtil.areEqual(newName, event.getTitle());
			accessCodeChanged = !StringUtil.areEqual(newAccessCode, event.getAccessCode());
			typeChanged = !StringUtil.areEqual(newType, event.getEventType());
			// Location check
			if (event.getLocation() != null) {
				locationChanged = !StringUtil.areEqual(newLocation, event.getLocation().getAddress());
			} else {
				locationChanged = StringUtil.isGoodString(newLocation);
			}
			// description
			descChanged = !StringUtil.areEqual(newDesc, event.getAbout());

			privacyChanged = !(mIsPrivate == event.isPrivate());
			inviteChanged = !(mAllowGuestInvite == event.isGuestCanInvite());
			sharingChanged = !(mAllowSharing == event.isAllowShareSocial());
			Log.d(".Photo.Debug.EditAlbum", "Changed: " + nameChanged + " " + accessCodeChanged + " " + typeChanged + " " + locationChanged + " " + descChanged + " " + privacyChanged + " " + inviteChanged + " " + sharingChanged);

			changed = coverPicChanged || nameChanged || accessCodeChanged || typeChanged || locationChanged || descChanged || privacyChanged || inviteChanged || sharingChanged
					|| isDateApplicable != event.isEventDateApplies() || !StringUtil.areEqual(EditEventHelper.genEventDate(setYear, setMonth, setDay), event.getEventDate());
		}
		return changed;
	}
	
	// ///////////// LISTENERERS /////////////
	private EventController.EventListener EDIT_EVENT_LISTENER = new EventController.EventListener() {
		@Override
		public void onServerCall(EventController.Call which, ServerCall serverCall) {
			// One listener serves every controller call this activity makes, told apart by which.
			// Each UI reaction is posted with runOnUiThread, because the callback can arrive off
			// the UI thread.
			switch (which) {
			case UPDATE:
				if (!serverCall.isCallSuccessful()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toolKit.shortToast("Unable to update your album at this time. Please try again.");
						}
					});
				}
				break;
			case UPDATE_COVER:
				if (!serverCall.isCallSuccessful()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// StaticData is told about the failed cover upload so the event's
							// pending cover state can be reset.
							StaticData.failedUploadEventCoverPhoto(toolKit, event);
							toolKit.shortToast("Unable to update your album cover at this time. Please try again.");
						}
					});
				}
				break;
			case UPDATE_ACCESS_CODE:
				if (!serverCall.isCallSuccessful()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							stopLoad();
							// isDuplicate separates a code that is already taken from other
							// failures, and the toast says which.
							boolean dupe = ((UpdateAccessCodeServerCall) serverCall).isDuplicate();
							toolKit.shortToast(dupe ? "The selected access token is already taken." : "Unable to update access code. Please try again");
							// The rejected code is replaced with the stored one, so the next save
							// sees an unchanged code and skips the server change.
							fieldAlbumId.setText(event.getAccessCode());
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							stopLoad();
							// Once accepted, the event takes the new code with one fewer change
							// remaining, and updateAfterId finishes the save that was started.
							event.setAccessCode(fieldAlbumId.getText());
							event.setCodeChangesRemaining(event.getCodeChangesRemaining() - 1);

							updateAfterId();

						}
					});
				}
				break;
			case UPDATE_LOCATION:
				if (!serverCall.isCallSuccessful()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toolKit.shortToast("Unable to update your location at this time. Please try again.");
						}
					});
				}
				break;
			case UPDATE_SETTINGS:
				if (!serverCall.isCallSuccessful()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toolKit.shortToast("Unable to update your album settings this time. Please try again.");
						}
					});

				}
				break;
			case GET:
				if (serverCall.isCallSuccessful()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A fetched event replaces the current one and fills the form, the
							// same way an intent-supplied event does in initPrivacyOptions.
							event = ((EventGetServerCall) serverCall).getEvent();
							initEventData();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toolKit.shortToast("Unable to load your album at this time. Please try again.");
						}
					});
				}
				break;
			default:
				break;
			}
		}
	};
	// ///// EDIT SHITTSTTS
	private View.OnClickListener EDIT_PHOTO = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Until an event is loaded, tapping the cover acts like back, which hasChanged lets
			// close at once.
			if (event == null) {
				onBackPressed();
			} else {
				Bundle extras = new Bundle();
				extras.putString("event_id", event.getId());
				extras.putString("user_id", StaticData.userID());
				// Request code 1001 is the one onActivityResult handles; any other code goes to
				// the base class.
				startForResult(CreateSelectImageActivity.class, extras, 1001);
			}
		}
	};
	private View.OnClickListener DATE_CLICK = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			lowerKeyboard();
			// Opening the picker while the date is off first clicks the applicable row, which sets
			// the flag and shows the current date parts.
			if (!isDateApplicable) {
				llApplicable.performClick();
			}
			if (setYear > -1 && setMonth > -1 && setDay > -1) {
				// The dialog takes a 0-based month, so a stored month of 7 is passed as 6. If any
				// part is unset, the dialog opens with its own default.
				dateDialog.show(setYear, setMonth - 1, setDay);
			} else {
				dateDialog.show();
			}
		}
	};
	private View.OnClickListener DATE_CHECK_CLICK = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Turning the date off only blanks the field and keeps the date parts, so turning it
			// back on restores the previous date.
			isDateApplicable = !isDateApplicable;
			if (isDateApplicable) {

				iconCheck.setVisibility(View.INVISIBLE);
				fieldEventDate.setText(EditEventHelper.genDateString(setYear, setMonth, setDay));
			} else {

				iconCheck.setVisibility(View.VISIBLE);
				fieldEventDate.setText("");
			}
		}
	};
	private DateDialog.OnDateSelectedListener DATE_LISTENER = new DateDialog.OnDateSelectedListener() {
		@Override
		public void onDateSelected(String dateKey, int year, int month, int day) {
			setYear = year;
			// The dialog's month is 0-based, so 0 is stored as 1; DATE_CLICK reverses this.
			setMonth = month + 1;
			setDay = day;
			fieldEventDate.setText(EditEventHelper.genDateString(setYear, setMonth, setDay));
		}
	};
	private View.OnClickListener EVENT_TYPE_CLICK = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			lowerKeyboard();
			Log.d(".Photo.Debug.EditAlbum", "EVENT TYPE CLICK!");
			// Clicks do nothing until types have loaded. A previous choice is passed back so the
			// dialog can show it selected.
			if (isTypeSelectable) {
				if (selectedEventType != null) {
					eventTypeDialog.show(selectedEventType);
				} else {
					eventTypeDialog.show();
				}
			}
		}
	};
	private EventTypeDialog.OnEventSelectedListener EVENT_TYPE_LISTENER = new EventTypeDialog.OnEventSelectedListener() {
		@Override
		public void onEventSelected(SuggestedEventType eventType) {
			selectedEventType = eventType;
			// The default type means a custom type: the field is cleared, made editable, focused,
			// and the keyboard is forced open. Any other type shows its description read-only.
			if (selectedEventType.isDefault()) {
				fieldAlbumType.setText("");
				fieldAlbumType.setEditable(true);
				fieldAlbumType.txtField.requestFocus();
				toolKit.inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			} else {
				fieldAlbumType.setText(selectedEventType.getDescription());
				fieldAlbumType.setEditable(false);
			}
			// The cover is replaced only while the event still uses a default picture. A cropped
			// photo from onActivityResult clears that state, so later type picks leave the user's
			// photo alone.
			if (event.hasDefaultProfilePic()) {
				defaultMediaId = selectedEventType.getProfilePicMediaID();
				coverPhoto.setData(selectedEventType.getProfilePicURL());
			}
		}
	};
	private View.OnClickListener SUPPORT_CLICK = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			customerSupportDialog.show();
		}
	};
	private View.OnClickListener ALLOW_SHARING_CLICK = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The flag is the value of record, read by hasChanged and updateAfterId; the switch
			// only shows it. The other two privacy rows work the same way.
			mAllowSharing = !mAllowSharing;
			sharingSwitch.performClick(mAllowSharing);
		}
	};

	private View.OnClickListener PRIVATE_ALBUM_SWITCH = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mIsPrivate = !mIsPrivate;
			privateSwitch.performClick(mIsPrivate);
		}
	};
	private View.OnClickListener ALLOW_GUEST_INVITE_SWITCH = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mAllowGuestInvite = !mAllowGuestInvite;
			guestInvitesSwitch.performClick(mAllowGuestInvite);
		}
	};
	private View.OnClickListener ACCESS_CODE_DISABLED = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shown when no code changes remain. Cancel only closes the dialog; Contact Us runs
			// CONTACT_SUPPORT, which opens the support dialog.
			photoConfirmDialog.show("You have updated your album ID too many times, please contact support@mail.example for help.", new PhotoConfirmDialog.ConfirmButton(toolKit, "Cancel", toolKit.getColor(2131296322), null, 0, null), new PhotoConfirmDialog.ConfirmButton(toolKit, "Contact Us", toolKit.getColor(2131296324), CONTACT_SUPPORT, 0, null));
		}
	};
	private View.OnClickListener EDIT_SAVE_CLICK = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			saveEventEdit();
		}
	};
	private Runnable GET_EVENT = new Runnable() {
		@Override
		public void run() {
			// Uses the eventId field, which onCreate sets from the "edit_event_id" extra before
			// running this.
			EventController.getEvent(eventId, EDIT_EVENT_LISTENER);
		}
	};
	private PhotoConfirmDialog.ConfirmListener DISCARD_CHANGES = new PhotoConfirmDialog.ConfirmListener() {
		@Override
		public void onConfirm(int actionId, Object data) {
			// Discarding returns the same code as a plain back press, so the caller sees no save.
			setResult(20000002);
			finish();
		}
	};
	private PhotoConfirmDialog.ConfirmListener SAVE_CHANGES = new PhotoConfirmDialog.ConfirmListener() {
		@Override
		public void onConfirm(int actionId, Object data) {
			// Clicking the footer sends the save through exactly the same path as tapping Save.
			llFooter.performClick();
		}
	};
	private PhotoConfirmDialog.ConfirmListener CONTACT_SUPPORT = new PhotoConfirmDialog.ConfirmListener() {
		@Override
		public void onConfirm(int actionId, Object data) {
			// Reuses the help icon's click, which shows customerSupportDialog.
			iconHelp.performClick();
		}
	};
	// ///// BACK PRESSED
	@Override
	public void onBackPressed() {
		// Unsaved edits raise a discard-or-save prompt; otherwise the activity closes normally
		// with the no-save result.
		if (hasChanged() && event != null) {
			photoConfirmDialog.show("You have made Changes to your Album. Would you like to discard or save these changes?", new PhotoConfirmDialog.ConfirmButton(toolKit, "Discard", toolKit.getColor(2131296322), DISCARD_CHANGES, 0, null), new PhotoConfirmDialog.ConfirmButton(toolKit, "Save", toolKit.getColor(2131296324), SAVE_CHANGES, 0, null));
		} else {
			setResult(20000002);
			super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(".Photo.Debug.EditAlbum", "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
		// Only the picker request 1001 is handled here. Result 2001 carries an uncropped file and
		// 2003 a cropped one; other results leave the cover unchanged.
		switch (requestCode) {
		case 1001:
			switch (resultCode) {
			case 2001:
				// A missing extra or bad path lands in the catch and shows a toast. The path is
				// still stored, so it can count as a change on save.
				try {
					coverPhotoPath = data.getStringExtra("cover_file");
					File cover = new File(coverPhotoPath);
					if (cover.exists()) {
						coverPhoto.setDataNoCache(cover);
					}
				} catch (Exception ex) {
					toolKit.shortToast("An error occurred please try again.");
				}
				break;
			case 2003:
				// A cropped file wins over any type default, so defaultMediaId is cleared. If the
				// file exists the event is also marked as no longer using a default picture, which
				// stops EVENT_TYPE_LISTENER from replacing the cover.
				coverPhotoPath = data.getStringExtra("cropped_file");
				defaultMediaId = null;
				File cover = new File(coverPhotoPath);
				if (cover.exists()) {
					coverPhoto.setDataNoCache(cover);
					if(event!= null){
						event.setIsDefaultProfilePic(false);
					}
				}
				break;
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

}
