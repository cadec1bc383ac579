/*
 * Shows the signed-in user's albums (events) as a pull-to-refresh list, with a header, a Join
 * Album button that swaps to an access-code field, and a Create Album button. On start, a pending
 * JOIN_EVENT notification with a usable URL key is looked up and joined before the list is shown;
 * without one, the list is loaded straight away. Every successful join or row selection stores the
 * event id in StaticData, runs initEvent, and waits until event data is available before it
 * fresh-starts AlbumMainActivity. The shared events list is cleared and refilled by several
 * callbacks. Each server wait is bracketed by startLoad and stopLoad, with view changes posted
 * through Run.ui.
 */
package com.galtatec.PhotoApp.Features.Launch.V1.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.IO.Network.Event.EventController;
import com.galtatec.PhotoApp.Common.IO.Network.Event.TestEventKeyServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.RefreshableData;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.User.JoinEventServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.User.MyEventsServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.User.RemoveEventServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.User.UserController;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.galtatec.PhotoApp.Common.Models.Events.V1.UserEvent;
import com.galtatec.PhotoApp.Common.Models.Events.V1.UserEvents;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NotificationType;
import com.galtatec.PhotoApp.Common.Models.PendingNotificationSession;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Util.Filters;
import com.galtatec.PhotoApp.Common.Util.Tracking;
import com.galtatec.PhotoApp.Common.Util.Util;
import com.galtatec.PhotoApp.Common.Views.AlbumRecycler.SwitchAlbumRecyclerView;
import com.galtatec.PhotoApp.Common.Views.Dialogs.PhotoConfirmDialog;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Common.Views.PullToRefreshView;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumEventEditActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumMainActivity;
import com.galtatec.PhotoApp.Features.Album.V1.SwitchAlbumView;
import com.galtatec.PhotoApp.Features.CreateAlbum.Activities.CreateCreateEventActivity;
import com.google.ads.conversiontracking.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The whole view tree is built in code in onCreate, while the listener fields below are set during
 * construction, so they already exist when onCreate attaches them to views.
 */
public class LaunchSwitchEventActivity extends AbstractActivity {

	//VIEW DIMENSIONS
	private SwitchAlbumView.SwitchAlbumDimensions viewDimensions;

	//VIEWS
	private LinearLayout llMain, llBtnContainer, llCreateBtnContainer, llJoinBtnContainer;
	private RelativeLayout rlHeader, rlContainer, rlJoinAccessCode;
	private EditText etAccessCode;
	private TextView tvEdit, tvCreate, tvJoin;
	private SwitchAlbumRecyclerView mRecycler;
	private View accessCodeLine;
	private ImageView imgLogo;
	private PullToRefreshView pullToRefreshView;

	//Icons
	private Icon iconArrow, iconCreate, iconJoin, hamburgerIcon, keyIcon;

	//VALUES
	private boolean isEdit = false;
	/**
	 * Checked in DATA_LOADED_LISTENER: while it holds true, an arriving user-events result leaves
	 * the list and the loading state unchanged.
	 */
	private AtomicBoolean isEventSelected = new AtomicBoolean(false);
	/**
	 * Backing list passed to mRecycler.setData; every refresh path clears and refills this same
	 * object instead of replacing it, which is why it can be final.
	 */
	final ArrayList<UserEvent> events = new ArrayList<>();
	/**
	 * Event found by the URL-key lookup of a pending notification in onCreate; failedJoin resets
	 * it to null.
	 */
	protected Event testedEvent;

	//LISTENERS
	private View.OnClickListener EDIT_CLICK = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Flips between edit and normal mode; onActivityResult reuses this handler through
			// tvEdit.performClick.
			isEdit = !isEdit;

			// The label reads "Done" while editing and the localized edit string otherwise, so the
			// same button also leaves edit mode.
			if(isEdit){
				tvEdit.setText("Done");
			}else{
				tvEdit.setText(toolKit.getString(R.string.common_edit));
			}

			// The label and the recycler's mode are changed together here, so they stay in step.
			mRecycler.edit(isEdit);
		}
	};

	/**
	 * Receives results of the user calls started with it: MY_EVENTS redraws the list, and
	 * REMOVE_EVENT chains into MY_EVENTS on success, so a delete ends with a refreshed list and
	 * the stopLoad of the MY_EVENTS branch.
	 */
	private UserController.UserListener LISTENER = new UserController.UserListener() {
		@Override
		public void onServerCall(UserController.Call which, ServerCall serverCall) {

			if(which == UserController.Call.MY_EVENTS){

				// This loop only logs each event; the copy into the shared list happens inside
				// Run.ui below.
				for(UserEvent event : ((MyEventsServerCall)serverCall).events()){
					Log.d(".Photo.Debug.EVENTS", event.toString());
				}
				Run.ui(new Runnable() {
					@Override
					public void run() {
						stopLoad();
						pullToRefreshView.setRefreshing(false);
						// Clearing and refilling in place keeps the recycler bound to the same
						// list object.
						events.clear();
						events.addAll(((MyEventsServerCall)serverCall).events());
						mRecycler.setData(events);
					}
				});

			}else if(which == UserController.Call.REMOVE_EVENT){

				// The raw response is logged before the success check, so it appears for failed
				// removals too.
				Log.d("Photo.Debug.Album", "Remove event is succesfull: " + ((RemoveEventServerCall)serverCall).getResponse().rawResponse);

				if(serverCall.isCallSuccessful()){
					// Success does not edit the list directly; it requests the user's events again
					// with this same listener, so the MY_EVENTS branch above redraws the list.
					UserController.myEvents(this);
				}else {
					// On failure the loading state ends and the current list is left as it was.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							stopLoad();
							toolKit.shortToast("There was an error removing this event. Please try again");
						}
					});
				}

			}

		}
	};

	/**
	 * Callback for the StaticData user-event loads started by setRecycler and by pull-to-refresh;
	 * any other data type falls through to the default case and is ignored.
	 */
	protected final StaticData.OnDataLoadedListener DATA_LOADED_LISTENER = new StaticData.OnDataLoadedListener() {
		@Override
		public void onDataLoaded(final RefreshableData type, final Object identifier, final Object data) {

			switch(type){
				case USER_EVENTS:

					Run.ui(new Runnable() {
						@Override
						public void run() {
							// The refresh, list update and stopLoad all sit behind this check.
							if(!isEventSelected.get()){
								pullToRefreshView.setRefreshing(false);
								events.clear();
								// If the payload is not a UserEvents, the list is still cleared
								// and shown empty.
								if(data instanceof UserEvents)
									events.addAll(((UserEvents) data).getEvents());
								mRecycler.setData(events);
								// This stopLoad also ends the loading state that setRecycler
								// starts when no events are cached.
								stopLoad();
							}
						}
					});

					break;
				default:
					break;
			}
		}
	};

	private PullToRefreshView.OnRefreshListener REFRESH_LISTENER = new PullToRefreshView.OnRefreshListener() {
		@Override
		public void onRefresh() {

			// The refresh indicator is turned off only when DATA_LOADED_LISTENER fires with
			// USER_EVENTS.
			StaticData.userData().getUserEvents(toolKit, DATA_LOADED_LISTENER);
		}
	};

	/**
	 * Handles the recycler's row callbacks: opening, logging out, deleting and editing an event.
	 */
	private SwitchAlbumRecyclerView.onEventSelected EVENT_SELECTED = new SwitchAlbumRecyclerView.onEventSelected() {
		@Override
		public void onSelected(final UserEvent event) {

			Log.d(".Photo.Debug.EVENTS", "Selected event: " + event.toString());
			// A row whose id fails StringUtil.isGoodString is ignored, and no loading state is
			// started.
			if(StringUtil.isGoodString(event.getId())){

				//Set loading window
				startLoad();

				// The body makes blocking server calls, so every view change inside it goes
				// through Run.ui; only the INVITED_GUEST level must join with the row's access
				// code first, other levels go straight to opening.
				Run.now(new Runnable() {
					@Override
					public void run() {

						//Check access
						if("INVITED_GUEST".equalsIgnoreCase(event.getUserAccess())){
							// Invited guests join the event before it is opened

							JoinEventServerCall serverCall = UserController.joinEvent(event.getAccessCode(), null);

							//Check join response
							if ((serverCall == null || !serverCall.isCallSuccessful())) {
								//There was an error joining this event
								Run.ui(new Runnable() {
									@Override
									public void run() {
										stopLoad();
										// The return comes before StaticData.setEventID, so a
										// failed join switches to no event.
										Util.longToast(toolKit.context, "There was an error joining that album. Please check your network connection and try again");
									}
								});
								return;
							}
						}


						// The id is stored first, then initEvent runs, then getEvent with a null
						// listener is checked; a non-null result means the album can be opened at
						// once. Every successful join in this class follows these same steps.
						StaticData.setEventID(toolKit.context, event.getId());
						StaticData.initEvent(toolKit);
						if(StaticData.eventData().getEvent(toolKit, null) != null){
							Run.ui(new Runnable() {
								@Override
								public void run() {
									stopLoad();
									// stopLoad runs before startFresh, so the loading state is
									// cleared before this screen is left.
									startFresh(AlbumMainActivity.class);
								}
							});
						}else{
							// Otherwise the album opens only once the loader reports back; the
							// callback opens it whatever data it receives.
							StaticData.eventData().getEvent(toolKit, new StaticData.OnDataLoadedListener() {
								@Override
								public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
									Run.ui(new Runnable() {
										@Override
										public void run() {
											stopLoad();
											startFresh(AlbumMainActivity.class);
										}
									});
								}
							});
						}

					}
				});

			}
		}

		@Override
		public void onLogout() {
			Log.d("Photo.Debug.LaunchSwitchEvent", "onLogout");
			// Logging out is handed to StaticData with this activity.
			StaticData.logOut(LaunchSwitchEventActivity.this);

		}

		@Override
		public void onDeleted(final UserEvent event) {

			//If he is the super_admin show confirmation
			if(event.getUserAccess().equalsIgnoreCase("SUPER_ADMIN")){

				photoConfirmDialog.show("You are the creator of this album. Are you sure you want to delete it?",
						new PhotoConfirmDialog.ConfirmButton(toolKit, "Cancel", toolKit.getColor(R.color.grey2), null, 0, null),
						new PhotoConfirmDialog.ConfirmButton(toolKit, "Delete", toolKit.getColor(R.color.orange),
								new PhotoConfirmDialog.ConfirmListener() {

							@Override
							public void onConfirm(int actionId, Object data) {

								// The removal request runs inside Run.now with LISTENER, whose
								// REMOVE_EVENT branch handles the outcome.
								Run.now(new Runnable() {
									@Override
									public void run() {
										Run.now(new Runnable() {
											@Override
											public void run() {
												//We send request to server to remove this event
												UserController.removeEvent(event.getId(), LISTENER);
											}
										});
									}
								});

							}
						}, 0, null));
			}else{
				//Launch action to remove a event that is not created by him
				startLoad();
				// Other access levels are removed without confirmation, with the loading state
				// shown until LISTENER finishes.
				Run.now(new Runnable() {
					@Override
					public void run() {
						UserController.removeEvent(event.getId(), LISTENER);
					}
				});

			}

		}

		@Override
		public void onEdit(UserEvent event) {

			// The editor receives the id under "edit_event_id"; request code 1000002 is what
			// onActivityResult matches to leave edit mode afterwards.
			String eventId = event.getId();

			Bundle bundle = new Bundle();
			bundle.putString("edit_event_id", eventId);

			startForResult(AlbumEventEditActivity.class, bundle, 1000002);
		}
	};

	/**
	 * Swaps the button row for the access-code row: the row fades in while the buttons fade out,
	 * then focus moves to the field and the keyboard opens.
	 */
	private View.OnClickListener JOIN_ALBUM_CLICK = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			final Animation fadeIn = AnimationUtils.loadAnimation(toolKit.context, R.anim.common_google_play_services_enable_button);
			final Animation fadeOut = AnimationUtils.loadAnimation(toolKit.context, R.anim.common_google_play_services_update_title);

			// Clearing first drops any animation still attached from an earlier swap before the
			// new one is set.
			rlJoinAccessCode.clearAnimation();
			rlJoinAccessCode.setAnimation(fadeIn);

			llBtnContainer.clearAnimation();
			llBtnContainer.setAnimation(fadeOut);

			fadeIn.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// The row is made visible as its fade starts, because it starts out GONE from
					// onCreate.
					if(animation == fadeIn){
						rlJoinAccessCode.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Focus and keyboard are requested only after the fade-in ends, when the field
					// is fully on screen.
					etAccessCode.requestFocus();
					toolKit.inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}
			});

			fadeOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if(animation == fadeOut){
						// The buttons leave the layout only when their fade ends, so they stay
						// drawn while fading.
						llBtnContainer.setVisibility(View.GONE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});

			// Both animations start together, so the two rows cross-fade in the shared container.
			rlJoinAccessCode.startAnimation(fadeIn);
			llBtnContainer.startAnimation(fadeOut);

		}
	};

	private View.OnClickListener CREATE_EVENT = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			start(CreateCreateEventActivity.class);
		}
	};

	private View.OnClickListener CONFIRM_JOIN_EVENT = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The trimmed text goes to joinEvent, which rejects an empty result with a toast.
			joinEvent(etAccessCode.getText().toString().trim());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Layout params and view ids all come from SwitchAlbumDimensions built from toolKit.dim;
		// photoConfirmDialog is used later by onDeleted.
		viewDimensions = new SwitchAlbumView.SwitchAlbumDimensions(toolKit.dim);
		photoConfirmDialog = new PhotoConfirmDialog(toolKit, true);

		//MAIN CONTENT
		llMain = new LinearLayout(toolKit.context);
		llMain.setOrientation(LinearLayout.VERTICAL);
		llMain.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		llMain.setBackgroundColor(Color.WHITE);
		llMain.setLayoutParams(viewDimensions.llMainParams);

			//TOP BAR
			rlHeader = new RelativeLayout(toolKit.context);
			rlHeader.setBackgroundColor(Color.BLACK);
			rlHeader.setLayoutParams(viewDimensions.rlHeaderParams);
			llMain.addView(rlHeader);

				//LOGO
				imgLogo = new ImageView(toolKit.context);
				imgLogo.setImageResource(R.drawable.logo);
				imgLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imgLogo.setLayoutParams(viewDimensions.imgLogoParams);
				rlHeader.addView(imgLogo);

				//EDIT TOPLEFT HAMBURGER
				hamburgerIcon  = new Icon(toolKit.context, R.string.icon_fa_bars, Color.WHITE);
				hamburgerIcon.setLayoutParams(viewDimensions.iconHamburgerParams);

				//EDIT TOPRIGHT BTN
				tvEdit = new TextView(toolKit.context);
				tvEdit.setGravity(Gravity.CENTER);
				tvEdit.setTypeface(Font.LIGHT.get(toolKit.context));
				tvEdit.setTextColor(Color.WHITE);
				tvEdit.setText(toolKit.resources.getString(R.string.common_edit));
				// Text sizes are given in pixels scaled by toolKit.dim.size, so they follow the
				// same scaling as the layout params.
				tvEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(17));
				tvEdit.setLayoutParams(viewDimensions.tvEditParams);
				tvEdit.setOnClickListener(EDIT_CLICK);
				rlHeader.addView(tvEdit);

			//JOIN ALBUM
			rlContainer = new RelativeLayout(toolKit.context);
			// rlContainer holds two children with the same params, the access-code row and the
			// button row; JOIN_ALBUM_CLICK and onBackPressed keep just one of them visible.
			rlContainer.setLayoutParams(viewDimensions.rlJoinAccessIdParams);
			llMain.addView(rlContainer);

				//JOIN INPUT
				rlJoinAccessCode = new RelativeLayout(toolKit.context);
				rlJoinAccessCode.setGravity(Gravity.CENTER_VERTICAL);
				rlJoinAccessCode.setLayoutParams(viewDimensions.rlChildParams);
				// Hidden at start; onBackPressed tests this visibility to decide whether back
				// closes the input or leaves the screen.
				rlJoinAccessCode.setVisibility(View.GONE);
				rlContainer.addView(rlJoinAccessCode);

					//KEY ICON
					keyIcon  = new Icon(toolKit.context, R.string.icon_fa_key, Color.parseColor("#FF4CC1D5"));
					// Ids are set on the key icon, the field and the arrow so that RelativeLayout
					// rules in the dimension params can place them next to each other.
					keyIcon.setId(viewDimensions.etKeyAccesIconID);
					keyIcon.setLayoutParams(viewDimensions.etKeyAccessIconParams);
					rlJoinAccessCode.addView(keyIcon);

					//EDIT TEXT
					etAccessCode = new EditText(toolKit.context);
					etAccessCode.setId(viewDimensions.etAccessCodeID);
					etAccessCode.setBackground(null);
					etAccessCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(21));
					etAccessCode.setTypeface(Font.LIGHT.get(toolKit.context));
					etAccessCode.setHint(toolKit.getString(R.string.common_access_key));
					etAccessCode.setHintTextColor(Color.parseColor("#FF4CC1D5"));
					etAccessCode.setTextColor(Color.parseColor("#FF4CC1D5"));
					etAccessCode.setLayoutParams(viewDimensions.etAccessCodeParams);
					etAccessCode.setGravity(Gravity.BOTTOM|Gravity.LEFT);
					etAccessCode.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
					etAccessCode.setSingleLine();
					etAccessCode.setSingleLine(true);
					// Filters.eventID limits what can be typed as an access code.
					etAccessCode.setFilters(Filters.eventID);
					rlJoinAccessCode.addView(etAccessCode);

					//RIGHT ARROW ICON
					iconArrow = new Icon(toolKit.context, R.string.icon_fa_arrow_right, Color.parseColor("#FF4CC1D5"));
					iconArrow.setId(viewDimensions.rightArrowIconID);
					iconArrow.setLayoutParams(viewDimensions.rightArrowIconParams);
					// Tapping the arrow submits the typed code, the same as the keyboard actions
					// below.
					iconArrow.setOnClickListener(CONFIRM_JOIN_EVENT);
					rlJoinAccessCode.addView(iconArrow);

					etAccessCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							boolean handled = false;
							// Done, Next and the null action sent for a hardware Enter key all
							// submit; returning true marks the action as consumed, so the editor
							// does not apply its default handling.
							if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_NEXT) {
								joinEvent(etAccessCode.getText().toString().trim());
								handled = true;
							}
							return handled;
						}
					});

					//UNDERLINE
					accessCodeLine = new View(toolKit.context);
					accessCodeLine.setBackgroundColor(Color.parseColor("#FF4CC1D5"));
					accessCodeLine.setLayoutParams(viewDimensions.accessCodeLineParams);
					rlJoinAccessCode.addView(accessCodeLine);

				//BUTTON CONTAINER
				llBtnContainer = new LinearLayout(toolKit.context);
				llBtnContainer.setOrientation(LinearLayout.HORIZONTAL);
				llBtnContainer.setGravity(Gravity.CENTER);
				llBtnContainer.setLayoutParams(viewDimensions.rlChildParams);
				// Bottom padding only, scaled through toolKit.size.
				llBtnContainer.setPadding(0, 0, 0, toolKit.size(6));
				rlContainer.addView(llBtnContainer);

					//JOIN ALBUM BTN
					llJoinBtnContainer = new LinearLayout(toolKit.context);
					llJoinBtnContainer.setOrientation(LinearLayout.VERTICAL);
					llJoinBtnContainer.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
					llJoinBtnContainer.setLayoutParams(viewDimensions.btnParams);
					llBtnContainer.addView(llJoinBtnContainer);

						iconJoin = new Icon(toolKit.context, R.string.beamin_join_event_btn, Color.parseColor("#FF4CC1D5"));
						iconJoin.setLayoutParams(viewDimensions.iconParams);
						llJoinBtnContainer.addView(iconJoin);

						tvJoin = new TextView(toolKit.context);
						tvJoin.setTextColor(Color.parseColor("#FF4CC1D5"));
						tvJoin.setTypeface(Font.LIGHT.get(toolKit.context));
						tvJoin.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(19));
						tvJoin.setGravity(Gravity.CENTER);
						tvJoin.setLayoutParams(viewDimensions.btnTxtParams);
						tvJoin.setText("Join Album");
						llJoinBtnContainer.addView(tvJoin);

						// The whole Join column takes the click, not only its icon.
						llJoinBtnContainer.setOnClickListener(JOIN_ALBUM_CLICK);

					//CREATE ALBUM BTN
					llCreateBtnContainer = new LinearLayout(toolKit.context);
					llCreateBtnContainer.setOrientation(LinearLayout.VERTICAL);
					llCreateBtnContainer.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
					llCreateBtnContainer.setLayoutParams(viewDimensions.btnParams);
					llBtnContainer.addView(llCreateBtnContainer);

						iconCreate = new Icon(toolKit.context, R.string.beamin_create_event_btn, Color.parseColor("#FF4CC1D5"));
						iconCreate.setLayoutParams(viewDimensions.iconParams);
						// Create is wired on both the icon and its column, so either tap opens
						// CreateCreateEventActivity.
						iconCreate.setOnClickListener(CREATE_EVENT);
						llCreateBtnContainer.addView(iconCreate);

						tvCreate = new TextView(toolKit.context);
						tvCreate.setTextColor(Color.parseColor("#FF4CC1D5"));
						tvCreate.setTypeface(Font.LIGHT.get(toolKit.context));
						tvCreate.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(19));
						tvCreate.setGravity(Gravity.CENTER);
						tvCreate.setLayoutParams(viewDimensions.btnTxtParams);
						tvCreate.setText("Create Album");
						llCreateBtnContainer.addView(tvCreate);

						llCreateBtnContainer.setOnClickListener(CREATE_EVENT);

			//RECYCLER
			pullToRefreshView = new PullToRefreshView(toolKit.context);
			pullToRefreshView.setLayoutParams(viewDimensions.recyclerParams);
			// Pulling down reloads the user's events through REFRESH_LISTENER.
			pullToRefreshView.setOnRefreshListener(REFRESH_LISTENER);
			llMain.addView(pullToRefreshView);

			// The recycler reports row taps, deletes, edits and logout through EVENT_SELECTED.
			mRecycler = new SwitchAlbumRecyclerView(toolKit, EVENT_SELECTED);
			mRecycler.setLayoutParams(viewDimensions.recyclerParams);
			mRecycler.setBackgroundColor(Color.WHITE);

			// The recycler sits inside pullToRefreshView, which supplies the pull gesture.
			pullToRefreshView.addView(mRecycler);

		// The finished tree is added to the content view held by the base activity's toolKit.
		toolKit.contentView.getContentView().addView(llMain);

	/////////////////////////////////////////////////////////////
	// HANDLE PENDING JOIN EVENT NOTIFICATION
	/////////////////////////////////////////////////////////////

		final PendingNotificationSession pendingNotificationSession = removePendingGoTo(NotificationType.JOIN_EVENT);
		// A pending JOIN_EVENT notification with a usable URL key takes priority over showing the
		// list. Every failure path ends in failedJoin, which shows the list; the join failure
		// does too, the exception path does not.
		if(pendingNotificationSession != null && StringUtil.isGoodString(pendingNotificationSession.event_urlkey)){
			// Try to lookup existing event

			startLoad();

			// The lookup and the join are blocking server calls; the steps are: look up the URL
			// key, check the returned event and its JSON form, join with its access code, then
			// store the id and open the album.
			Run.now(new Runnable() {
				@Override
				public void run() {
					try{
						// Called with a null listener; the returned call object is inspected at
						// once.
						final TestEventKeyServerCall testEventServerCall = EventController.testEventKey(pendingNotificationSession.event_urlkey, null);
						if(testEventServerCall == null) {
							Log.v("Photo.Debug.JSON", "testEventServerCall.isCallSuccessful() testEventServerCall is null");
							failedJoin(R.string.mangopay_generic_error);
						} else if(testEventServerCall.isCallSuccessful() == true) { // Event URL Key Found! Join it!

							testedEvent = testEventServerCall.getEvent();
							if(testedEvent == null) {
								Log.v("Photo.Debug.JSON", "testEventServerCall.isCallSuccessful() testedEvent is null");
								failedJoin(R.string.mangopay_generic_error);
							} else {

								String eventString = testedEvent.toJSONString();

								// An event whose JSON form fails StringUtil.isGoodString is
								// treated as a failed lookup.
								if( ! StringUtil.isGoodString(eventString)) {
									Log.v("Photo.Debug.JSON", "testEventServerCall.isCallSuccessful() eventString is null");
									failedJoin(R.string.mangopay_generic_error);

								} else {
									// Almost final step; we successfully looked up a valid URL key; JOIN the event!
									JoinEventServerCall serverCall = UserController.joinEvent(testedEvent.getAccessCode(), null);

									if(serverCall != null && serverCall.isCallSuccessful()) { // We joined event, let's GO!

										// The id stored is the one returned by the join call, not
										// one read from testedEvent.
										StaticData.setEventID(toolKit.context, serverCall.getEventId());
										StaticData.initEvent(toolKit);

										if(StaticData.eventData().getEvent(toolKit, null) == null) {
											StaticData.eventData().getEvent(toolKit, new StaticData.OnDataLoadedListener() {
												@Override
												public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
													Run.ui(new Runnable() {
														@Override
														public void run() {
															stopLoad();
															startFresh(AlbumMainActivity.class);
														}
													});
												}
											});
										} else {
											Run.ui(new Runnable() {
												@Override
												public void run() {
													stopLoad();
													startFresh(AlbumMainActivity.class);
												}
											});
										}
									} else {
										// A failed join shows a toast and falls back to the list.
										Run.ui(new Runnable() {
											@Override
											public void run() {
												stopLoad();
												Util.longToast(toolKit.context, "There was an error joining that album. Please check your network connection and try again");
												// The list is still loaded, so the screen is usable
												// after the failure.
												setRecycler();
											}
										});
									}
								}
							}
						} else {

							//----------------------------------------------------------------------
							// Handle Error
							//----------------------------------------------------------------------

							switch (testEventServerCall.getStatusCode()) {
								// The status code of the failed lookup picks the message: 4 and 5
								// have their own string resources, while 2 and any other code use
								// the generic error.
								case 2:
									Log.v("Photo.Debug.JSON", "failed code 2");
									failedJoin(R.string.mangopay_generic_error);
									break;
								case 4:
									Log.v("Photo.Debug.JSON", "failed code 4");
									failedJoin(R.string.start_join_album_url_url_format_error);
									break;
								case 5:
									Log.v("Photo.Debug.JSON", "failed code 5");
									failedJoin(R.string.common_please_enter_access_code);
									break;
								default:
									Log.v("Photo.Debug.JSON", "failed code " + testEventServerCall.getStatusCode());
									failedJoin(R.string.mangopay_generic_error);
									break;
							}
						}
					} catch(Exception e){
						Log.printStackTrace(e);
						Run.ui(new Runnable() {
							@Override
							public void run() {
								stopLoad();
							}
						});
					}
				}
			});
		} else {
			removePendingGoTo();
			// Normal start path: the list is shown straight away.
			setRecycler();
		}
	}



	/**
	 * Shared failure exit for the notification join: testedEvent is cleared on the calling thread,
	 * then on the UI thread loading ends, the string resource is shown as a short toast and the
	 * list is loaded.
	 */
	protected void failedJoin(final int error){
		testedEvent = null;
		Run.ui(new Runnable() {
			@Override
			public void run() {
				stopLoad();
				Util.shortToast(toolKit.context, error);
				setRecycler();
			}
		});
	}

	/**
	 * A first getUserEvents call with a null listener checks for cached events; when they exist, a
	 * second call passes DATA_LOADED_LISTENER and its events fill the list.
	 */
	private void setRecycler(){
		events.clear();
		if(StaticData.userData().getUserEvents(toolKit, null) != null){
			events.addAll(StaticData.userData().getUserEvents(toolKit, DATA_LOADED_LISTENER).getEvents());
			mRecycler.setData(events);
		}else{
			// The empty list is set before loading starts, so old rows are not left on screen
			// while waiting for DATA_LOADED_LISTENER.
			mRecycler.setData(events);
			startLoad();
			StaticData.userData().getUserEvents(toolKit, DATA_LOADED_LISTENER);
		}
	}

	/**
	 * Joins with a typed access code: empty input only shows a toast; otherwise a blocking join
	 * runs, a failure shows a toast on the UI thread, and a success stores the event id, records a
	 * tracking event and opens the album once event data is available.
	 */
	protected void joinEvent(final String access_code){
		if(!StringUtil.isGoodString(access_code)){
			Util.shortToast(toolKit.context, R.string.common_please_enter_access_code);
		}else{

			startLoad();

			Run.now(new Runnable() {
				@Override
				public void run() {

					final JoinEventServerCall serverCall = UserController.joinEvent(access_code, null);

					if(serverCall == null || !serverCall.isCallSuccessful()){

						Run.ui(new Runnable() {
							@Override
							public void run() {

								stopLoad();


								// noDataFound separates an unknown code, shown as "Album does not
								// exist", from other failures, including a null call result, which
								// get the network message.
								if (serverCall != null && serverCall.noDataFound()) {
									Util.longToast(toolKit.context, "Album does not exist");
								} else {
									Util.longToast(toolKit.context, "There was an error joining that album. Please check your network connection and try again");
								}
							}
						});

					}else{

						StaticData.setEventID(toolKit.context, serverCall.getEventId());
						StaticData.initEvent(toolKit);
						// Of the join paths in this class, only this manual one records the
						// join_album_new_user tracking event.
						Tracking.track(getApplicationContext(), "join_album_new_user", serverCall.getEventId());

						if(StaticData.eventData().getEvent(toolKit, null) == null) {
							StaticData.eventData().getEvent(toolKit, new StaticData.OnDataLoadedListener() {
								@Override
								public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
									Run.ui(new Runnable() {
										@Override
										public void run() {
											stopLoad();
											startFresh(AlbumMainActivity.class);
										}
									});
								}
							});
						} else {
							Run.ui(new Runnable() {
								@Override
								public void run() {
									stopLoad();
									startFresh(AlbumMainActivity.class);
								}
							});
						}
					}

				}
			});
		}

	}

	@Override
	public void onBackPressed() {
		// While the access-code row is visible, back reverses the cross-fade of JOIN_ALBUM_CLICK
		// instead of leaving the screen.
		if(rlJoinAccessCode.getVisibility() == View.VISIBLE){

			// The same two animation resources as in JOIN_ALBUM_CLICK are loaded but given to the
			// opposite rows, so the row that faded in now fades out.
			final Animation fadeIn = AnimationUtils.loadAnimation(toolKit.context, R.anim.common_google_play_services_enable_button);
			final Animation fadeOut = AnimationUtils.loadAnimation(toolKit.context, R.anim.common_google_play_services_update_title);

			rlJoinAccessCode.clearAnimation();
			rlJoinAccessCode.setAnimation(fadeOut);

			llBtnContainer.clearAnimation();
			llBtnContainer.setAnimation(fadeIn);

			fadeOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The row is set GONE only when its fade ends, so until then a further back
					// press still finds it visible.
					rlJoinAccessCode.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});

			fadeIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The buttons become visible as their fade starts, the same way the input row
					// appeared.
					llBtnContainer.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});

			rlJoinAccessCode.startAnimation(fadeOut);
			llBtnContainer.startAnimation(fadeIn);

		} else {

			// The result code 40000002 is set before finishing, for any activity that started this
			// one for a result.
			setResult(40000002);

			super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1000002 from onEdit is handled here; any other request goes to the base
		// class.
		switch(requestCode) {

			case 1000002:

				switch (resultCode) {

					// Both result codes flip edit mode through the header button's click handler,
					// so the label and the recycler change together; any other result code is
					// ignored.
					case 20000001:
						Log.d("Photo.Debug.Album", "RESULT CODE EVENT EDITED");
						tvEdit.performClick();
						break;

					case 20000002:
						Log.d("Photo.Debug.Album", "RESULT CODE EVENT NOT EDITED");
						tvEdit.performClick();
						break;
				}


				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}


}
