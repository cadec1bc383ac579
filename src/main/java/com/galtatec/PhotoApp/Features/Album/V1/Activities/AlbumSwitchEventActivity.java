/*
 * Shows the user's albums in a pull-to-refresh list under a black header with an edit toggle.
 * Above the list sit two buttons: one reveals an access-code field for joining an album, the other
 * opens the album-creation screen. onCreate builds the whole view tree in code, then either
 * resolves a pending join notification or fills the list through setRecycler. Typing a code,
 * picking a list entry and the pending notification all end the same way: a server join when
 * needed, then StaticData.setEventID and initEvent, then waiting for event data, then startFresh
 * to AlbumMainActivity. The events list is rebuilt in place by setRecycler and by the load
 * callbacks, which post their view changes through Run.ui.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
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
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumViewMode;
import com.galtatec.PhotoApp.Features.Album.V1.SideBar.SideBarActionListener;
import com.galtatec.PhotoApp.Features.Album.V1.SwitchAlbumView;
import com.galtatec.PhotoApp.Features.CreateAlbum.Activities.CreateCreateEventActivity;
import com.google.ads.conversiontracking.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AlbumSwitchEventActivity extends AbstractActivity {

    /**
     * Layout params and view IDs for the views built in onCreate, derived from toolKit.dim.
     */
    private SwitchAlbumView.SwitchAlbumDimensions viewDimensions;

    /**
     * Backing list handed to mRecycler. It is cleared and refilled in place, so the same list
     * object is passed to setData on every refresh.
     */
    private ArrayList<UserEvent> events = new ArrayList<>();

    private LinearLayout llMain;

    private RelativeLayout rlHeader;

    private ImageView imgLogo;

    private TextView tvEdit;

    /**
     * Edit-mode flag toggled by EDIT_CLICK and mirrored into mRecycler.edit and the header label.
     */
    private boolean isEdit = false;

    private RelativeLayout rlContainer;

    /**
     * Row holding the key icon, the access-code field and the confirm arrow. It starts GONE and
     * trades places with llBtnContainer through JOIN_ALBUM_CLICK and onBackPressed.
     */
    private RelativeLayout rlJoinAccessCode;

    private Icon iconJoin;

    private EditText etAccessCode;

    private View accessCodeLine;

    private Icon iconArrow;

    private LinearLayout llBtnContainer;

    private LinearLayout llJoinBtnContainer;

    private LinearLayout llCreateBtnContainer;

    private Icon iconCreate;

    private TextView tvJoin;

    private TextView tvCreate;

    private PullToRefreshView pullToRefreshView;

    private SwitchAlbumRecyclerView mRecycler;

    private Icon keyIcon;

    /**
     * Checked by DATA_LOADED_LISTENER; while it is true, user-event loads no longer touch the
     * list, the refresh spinner or the loading state.
     */
    private AtomicBoolean isEventSelected = new AtomicBoolean(false);

    /**
     * Ordinal of AlbumViewMode passed on as the "view_mode" extra when AlbumMainActivity is
     * opened. It defaults to FEED_FULL and may be overridden by the launching intent.
     */
    int viewMode = AlbumViewMode.FEED_FULL.ordinal();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read only when present. Any exception while reading it is swallowed and the
        // FEED_FULL default stays.
        if (getIntent() != null && getIntent().hasExtra("view_mode")) {
            try {
                viewMode = getIntent().getIntExtra("view_mode", viewMode);
            } catch (Exception ignore) {}
        }
        photoConfirmDialog = new PhotoConfirmDialog(toolKit, true);
        viewDimensions = new SwitchAlbumView.SwitchAlbumDimensions(toolKit.dim);

        // llMain is the root column: header, join/create container, then the pull-to-refresh list
        // below them.
        llMain = new LinearLayout(toolKit.context);
        llMain.setOrientation(LinearLayout.VERTICAL);
        llMain.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        llMain.setBackgroundColor(Color.WHITE);
        llMain.setLayoutParams(viewDimensions.llMainParams);

        rlHeader = new RelativeLayout(toolKit.context);
        rlHeader.setBackgroundColor(Color.BLACK);
        rlHeader.setLayoutParams(viewDimensions.rlHeaderParams);
        llMain.addView(rlHeader);

            imgLogo = new ImageView(toolKit.context);
            imgLogo.setImageResource(R.drawable.icn_photo_logo);
            imgLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imgLogo.setLayoutParams(viewDimensions.imgLogoParams);
            rlHeader.addView(imgLogo);

            tvEdit = new TextView(toolKit.context);
            tvEdit.setGravity(Gravity.CENTER);
            tvEdit.setTypeface(Font.LIGHT.get(toolKit.context));
            tvEdit.setTextColor(Color.WHITE);
            tvEdit.setText(toolKit.resources.getString(R.string.text_edit));
            // Text sizes are scaled by toolKit.dim.size and applied as raw pixels through
            // COMPLEX_UNIT_PX, so the scaling comes from toolKit.dim rather than from sp units.
            tvEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(19.0F));
            tvEdit.setLayoutParams(viewDimensions.tvEditParams);
            tvEdit.setOnClickListener(EDIT_CLICK);
            rlHeader.addView(tvEdit);

        rlContainer = new RelativeLayout(toolKit.context);
        rlContainer.setLayoutParams(viewDimensions.rlJoinAccessIdParams);
        llMain.addView(rlContainer);

            rlJoinAccessCode = new RelativeLayout(toolKit.context);
            rlJoinAccessCode.setGravity(Gravity.CENTER_VERTICAL);
            rlJoinAccessCode.setLayoutParams(viewDimensions.rlChildParams);
            // Hidden until the Join button runs its animation, so the first screen shows only the
            // two buttons.
            rlJoinAccessCode.setVisibility(View.GONE);
            rlContainer.addView(rlJoinAccessCode);

                keyIcon = new Icon(toolKit.context, 2131165454, Color.parseColor("#FF4CC1D5"));
                keyIcon.setId(viewDimensions.etKeyAccesIconID);
                keyIcon.setLayoutParams(viewDimensions.etKeyAccessIconParams);
                rlJoinAccessCode.addView(keyIcon);

                etAccessCode = new EditText(toolKit.context);
                etAccessCode.setId(viewDimensions.etAccessCodeID);
                etAccessCode.setBackground(null);
                etAccessCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(21.0F));
                etAccessCode.setTypeface(Font.LIGHT.get(toolKit.context));
                etAccessCode.setHint("Enter Album ID");
                etAccessCode.setHintTextColor(Color.parseColor("#FF4CC1D5"));
                etAccessCode.setTextColor(Color.parseColor("#FF4CC1D5"));
                etAccessCode.setLayoutParams(viewDimensions.etAccessCodeParams);
                etAccessCode.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                // Suggestions are turned off so the keyboard does not offer replacements for typed
                // codes.
                etAccessCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                etAccessCode.setSingleLine();
                etAccessCode.setSingleLine(true);
                // Filters.eventID limits which characters can be entered. joinEvent still checks
                // the trimmed text with StringUtil.isGoodString.
                etAccessCode.setFilters(Filters.eventID);
                rlJoinAccessCode.addView(etAccessCode);

                accessCodeLine = new View(toolKit.context);
                accessCodeLine.setBackgroundColor(Color.parseColor("#FF4CC1D5"));
                accessCodeLine.setLayoutParams(viewDimensions.accessCodeLineParams);
                rlJoinAccessCode.addView(accessCodeLine);

                // Done, Next and IME_NULL (the value sent for a hardware Enter key) all submit the
                // trimmed code. Returning true for them stops the IME from also running its own
                // default action.
                etAccessCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        Log.v("Photo.Debug.Album", "Editor action: " + actionId);
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_NEXT) {
                            Log.v("Photo.Debug.Album", "Editor action done");
                            joinEvent(etAccessCode.getText().toString().trim());
                            handled = true;
                        }
                        return handled;
                    }
                });

                iconArrow = new Icon(toolKit.context, 2131165506, Color.parseColor("#FF4CC1D5"));
                iconArrow.setId(viewDimensions.rightArrowIconID);
                iconArrow.setLayoutParams(viewDimensions.rightArrowIconParams);
                // The arrow submits the same trimmed text as the keyboard action.
                iconArrow.setOnClickListener(CONFIRM_JOIN_EVENT);
                rlJoinAccessCode.addView(iconArrow);

            llBtnContainer = new LinearLayout(toolKit.context);
            llBtnContainer.setOrientation(LinearLayout.HORIZONTAL);
            llBtnContainer.setGravity(Gravity.CENTER);
            llBtnContainer.setLayoutParams(viewDimensions.rlChildParams);
            // Bottom padding lifts the button row off the container's lower edge.
            llBtnContainer.setPadding(0, 0, 0, toolKit.size(12.0F));
            rlContainer.addView(llBtnContainer);

                llJoinBtnContainer = new LinearLayout(toolKit.context);
                llJoinBtnContainer.setOrientation(LinearLayout.VERTICAL);
                llJoinBtnContainer.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                llJoinBtnContainer.setLayoutParams(viewDimensions.btnParams);
                llBtnContainer.addView(llJoinBtnContainer);

                    iconJoin = new Icon(toolKit.context, 2131165451, Color.parseColor("#FF4CC1D5"));
                    iconJoin.setLayoutParams(viewDimensions.iconParams);
                    llJoinBtnContainer.addView(iconJoin);

                    tvJoin = new TextView(toolKit.context);
                    tvJoin.setTextColor(Color.parseColor("#FF4CC1D5"));
                    tvJoin.setTypeface(Font.LIGHT.get(toolKit.context));
                    tvJoin.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(19.0F));
                    tvJoin.setGravity(Gravity.CENTER);
                    tvJoin.setLayoutParams(viewDimensions.btnTxtParams);
                    tvJoin.setText("Join Album");
                    llJoinBtnContainer.addView(tvJoin);

                // The whole Join column takes the click, not only its icon.
                llJoinBtnContainer.setOnClickListener(JOIN_ALBUM_CLICK);

                llCreateBtnContainer = new LinearLayout(toolKit.context);
                llCreateBtnContainer.setOrientation(LinearLayout.VERTICAL);
                llCreateBtnContainer.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                llCreateBtnContainer.setLayoutParams(viewDimensions.btnParams);
                llBtnContainer.addView(llCreateBtnContainer);

                    iconCreate = new Icon(toolKit.context, 2131165399, Color.parseColor("#FF4CC1D5"));
                    iconCreate.setLayoutParams(viewDimensions.iconParams);
                    // The create icon and its column both use CREATE_EVENT, so a tap on either
                    // opens the create screen.
                    iconCreate.setOnClickListener(CREATE_EVENT);
                    llCreateBtnContainer.addView(iconCreate);

                    tvCreate = new TextView(toolKit.context);
                    tvCreate.setTextColor(Color.parseColor("#FF4CC1D5"));
                    tvCreate.setTypeface(Font.LIGHT.get(toolKit.context));
                    tvCreate.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(19.0F));
                    tvCreate.setGravity(Gravity.CENTER);
                    tvCreate.setLayoutParams(viewDimensions.btnTxtParams);
                    tvCreate.setText("Create Album");
                llCreateBtnContainer.setOnClickListener(CREATE_EVENT);
                llCreateBtnContainer.addView(tvCreate);

        // A pull calls REFRESH_LISTENER, which reloads user events through DATA_LOADED_LISTENER;
        // that listener also turns the refreshing state off.
        pullToRefreshView = new PullToRefreshView(toolKit.context);
        pullToRefreshView.setLayoutParams(viewDimensions.recyclerParams);
        pullToRefreshView.setOnRefreshListener(REFRESH_LISTENER);
        llMain.addView(pullToRefreshView);

        // EVENT_SELECTED receives the selection, delete, edit and logout callbacks from the list.
        mRecycler = new SwitchAlbumRecyclerView(toolKit, EVENT_SELECTED);
        mRecycler.setLayoutParams(viewDimensions.recyclerParams);
        mRecycler.setBackgroundColor(Color.WHITE);
        pullToRefreshView.addView(mRecycler);

        // The tree is attached before the notification check, so every branch below can fill
        // mRecycler directly.
        toolKit.contentView.getContentView().addView(llMain);
        // A pending JOIN_EVENT notification with a usable url key takes priority. The list is only
        // filled after the key has been tested and joined, or once a failure path falls back to
        // setRecycler.
        final PendingNotificationSession pendingNotificationSession = removePendingGoTo(NotificationType.JOIN_EVENT);
        if (pendingNotificationSession != null && StringUtil.isGoodString(pendingNotificationSession.event_urlkey)) {
            startLoad();
            // The whole lookup-and-join sequence runs inside Run.now. View changes inside it are
            // posted through Run.ui or failedJoin.
            Run.now(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The url key is tested first to resolve it into an Event. The join itself
                        // then uses that event's access code, not the url key.
                        TestEventKeyServerCall testEventServerCall = EventController.testEventKey(pendingNotificationSession.event_urlkey, null);
                        if (testEventServerCall == null) {
                            Log.v("Photo.Debug.JSON", "testEventServerCall.isCallSuccessful() testEventServerCall is null");
                            failedJoin(R.string.dialog_invalid_event_message);
                        } else {
                            if (testEventServerCall.isCallSuccessful()) {
                                Event testedEvent = testEventServerCall.getEvent();
                                if (testedEvent == null) {
                                    Log.v("Photo.Debug.JSON", "testEventServerCall.isCallSuccessful() testedEvent is null");
                                    failedJoin(R.string.dialog_invalid_event_message);
                                } else {
                                    // The tested event must also serialize to a usable JSON string
                                    // before the join is attempted; otherwise the invalid-event
                                    // message is shown.
                                    String eventString = testedEvent.toJSONString();
                                    if (!StringUtil.isGoodString(eventString)) {
                                        Log.v("Photo.Debug.JSON", "testEventServerCall.isCallSuccessful() eventString is null");
                                        failedJoin(R.string.dialog_invalid_event_message);
                                    } else {
                                        JoinEventServerCall serverCall = UserController.joinEvent(testedEvent.getAccessCode(), null);
                                        // A null call or an unsuccessful call shows the network
                                        // toast and still falls back to the list.
                                        if (serverCall == null || !serverCall.isCallSuccessful()) {
                                            Run.ui(new Runnable() {
                                                @Override
                                                public void run() {
                                                    stopLoad();
                                                    Util.longToast(toolKit.context, "There was an error joining that album. Please check your network connection and try again");
                                                    setRecycler();
                                                }
                                            });
                                        } else {
                                            // The returned event id is stored before initEvent, so
                                            // the joined album becomes the current one that
                                            // AlbumMainActivity opens.
                                            StaticData.setEventID(toolKit.context, serverCall.getEventId());
                                            StaticData.initEvent(toolKit);
                                            // A getEvent call with a null listener is used as a
                                            // check for event data that is already available. When
                                            // it returns null, the listener form waits for the
                                            // load before the album screen is started.
                                            if (StaticData.eventData().getEvent(toolKit, null) == null) {
                                                StaticData.eventData().getEvent(toolKit, new StaticData.OnDataLoadedListener() {
                                                    @Override
                                                    public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                                                        Run.ui(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                stopLoad();
                                                                // This path starts AlbumMainActivity without the
                                                                // view_mode extra, whereas joinEvent and
                                                                // EVENT_SELECTED pass it.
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
                                }
                            } else {
                                // When the key test fails, status 2 and any unlisted code show the
                                // invalid-event message, 4 shows the active-event message and 5
                                // shows the invalid-key message.
                                switch (testEventServerCall.getStatusCode()) {
                                    case 2:
                                        Log.v("Photo.Debug.JSON", "failed code 2");
                                        failedJoin(R.string.dialog_invalid_event_message);
                                        break;
                                    case 4:
                                        Log.v("Photo.Debug.JSON", "failed code 4");
                                        failedJoin(R.string.dialog_active_event_message);
                                        break;
                                    case 5:
                                        Log.v("Photo.Debug.JSON", "failed code 5");
                                        failedJoin(R.string.dialog_invalid_key_event_message);
                                        break;
                                    default:
                                        Log.v("Photo.Debug.JSON", "failed code " + testEventServerCall.getStatusCode());
                                        failedJoin(R.string.dialog_invalid_event_message);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // An exception only clears the loading state; setRecycler is not run on
                        // this path.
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
            // With no usable notification, the no-argument removePendingGoTo is called and the
            // list is filled straight away.
            removePendingGoTo();
            setRecycler();
        }
    }

    /**
     * Runs on the UI thread through Run.ui. It clears loading, shows the given string resource as
     * a short toast, then rebuilds the album list, so a failed notification join still lands on
     * the list screen.
     */
    protected void failedJoin(final int error) {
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
     * When getUserEvents with a null listener already returns data, the list is filled at once
     * from a second call that also passes DATA_LOADED_LISTENER. Otherwise the empty list is shown,
     * loading starts, and DATA_LOADED_LISTENER fills the list and stops loading when the events
     * arrive.
     */
    private void setRecycler() {
        // Clearing first keeps old entries out when this runs again after a failed join.
        events.clear();
        if (StaticData.userData().getUserEvents(toolKit, null) != null) {
            events.addAll(StaticData.userData().getUserEvents(toolKit, DATA_LOADED_LISTENER).getEvents());
            mRecycler.setData(events);
        } else {
            mRecycler.setData(events);
            startLoad();
            StaticData.userData().getUserEvents(toolKit, DATA_LOADED_LISTENER);
        }
    }

    /**
     * Joins an album by access code. A blank code is rejected with a toast. Any code other than
     * the current album's goes to UserController.joinEvent inside Run.now. On success the returned
     * event id becomes current, and AlbumMainActivity is started fresh with the view_mode extra
     * once event data is available.
     */
    protected void joinEvent(final String access_code) {
        if (!StringUtil.isGoodString(access_code)) {
            Util.shortToast(toolKit.context, R.string.dialog_invalid_key_event_message);
            return;
        } else {
            try {
                // Entering the current album's code just closes this screen
                if (access_code.equalsIgnoreCase(StaticData.eventData().getEvent(toolKit, null).getAccessCode())) {
                    // With the keyboard up, finishing waits for the ResultReceiver callback of
                    // hideSoftInputFromWindow, so the keyboard is dismissed before the activity
                    // closes. Both branches set the same result code.
                    if (!isKeyboardRaised()) {
                        setResult(40000002);
                        finish();
                        return;
                    } else {
                        toolKit.inputManager.hideSoftInputFromWindow(toolKit.contentView.getMainView().getWindowToken(), 0, new ResultReceiver(new Handler(Looper.getMainLooper())) {
                            @Override
                            protected void onReceiveResult(int resultCode, Bundle resultData) {
                                setResult(40000002);
                                finish();
                                return;
                            }
                        });
                        return;
                    }
                }
            } catch (Exception ignored) {}
            startLoad();
            Run.now(new Runnable() {
                @Override
                public void run() {
                    final JoinEventServerCall serverCall = UserController.joinEvent(access_code, null);
                    if (serverCall == null || !serverCall.isCallSuccessful()) {
                        Run.ui(new Runnable() {
                            @Override
                            public void run() {
                                stopLoad();
                                // noDataFound separates an album that does not exist from every
                                // other failure, which gets the network-error message.
                                if (serverCall != null && serverCall.noDataFound()) {
                                    Util.longToast(toolKit.context, "Album does not exist");
                                } else {
                                    Util.longToast(toolKit.context, "There was an error joining that album. Please check your network connection and try again");
                                }
                            }
                        });
                    } else {
                        StaticData.setEventID(toolKit.context, serverCall.getEventId());
                        StaticData.initEvent(toolKit);
                        // The join is tracked only after a successful call, using the returned
                        // event id.
                        Tracking.track(getApplicationContext(), "join_album_existing_user", serverCall.getEventId());
                        if (StaticData.eventData().getEvent(toolKit, null) == null) {
                            StaticData.eventData().getEvent(toolKit, new StaticData.OnDataLoadedListener() {
                                @Override
                                public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                                    Run.ui(new Runnable() {
                                        @Override
                                        public void run() {
                                            stopLoad();
                                            Bundle extras = new Bundle();
                                            extras.putInt("view_mode", viewMode);
                                            startFresh(AlbumMainActivity.class, extras);
                                        }
                                    });
                                }
                            });
                        } else {
                            Run.ui(new Runnable() {
                                @Override
                                public void run() {
                                    stopLoad();
                                    Bundle extras = new Bundle();
                                    extras.putInt("view_mode", viewMode);
                                    startFresh(AlbumMainActivity.class, extras);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Toggles edit mode. The label switches between "Done" and the localized edit string, and
     * mRecycler.edit receives the new state. onActivityResult calls performClick on tvEdit to
     * toggle it again after the edit screen returns.
     */
    private View.OnClickListener EDIT_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isEdit = !isEdit;
            if (isEdit) {
                tvEdit.setText("Done");
            } else {
                tvEdit.setText(toolKit.getString(R.string.text_edit));
            }
            mRecycler.edit(isEdit);
        }
    };

    /**
     * Only USER_EVENTS loads are handled; other data types fall out of the switch untouched. The
     * update runs through Run.ui and is skipped entirely while isEventSelected is true. Data that
     * is not a UserEvents leaves the list empty rather than unchanged.
     */
    protected final StaticData.OnDataLoadedListener DATA_LOADED_LISTENER = new StaticData.OnDataLoadedListener() {
        @Override
        public void onDataLoaded(RefreshableData type, Object identifier, final Object data) {
            switch (type) {
                case USER_EVENTS:
                    Run.ui(new Runnable() {
                        @Override
                        public void run() {
                            if (!isEventSelected.get()) {
                                pullToRefreshView.setRefreshing(false);
                                events.clear();
                                if (data instanceof UserEvents) {
                                    events.addAll(((UserEvents) data).getEvents());
                                }
                                mRecycler.setData(events);
                                stopLoad();
                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * MY_EVENTS replaces the list with the call's events and ends loading and refreshing.
     * REMOVE_EVENT on success requests MY_EVENTS again with this same listener, so a deletion ends
     * with a freshly loaded list; on failure it ends loading and shows a toast. Other call types
     * are ignored.
     */
    private UserController.UserListener EVENT_LISTENER = new UserController.UserListener() {
        @Override
        public void onServerCall(UserController.Call which, final ServerCall serverCall) {
            if (which == UserController.Call.MY_EVENTS) {
                // Each event is logged on the calling thread before the list update is posted to
                // the UI thread.
                for (UserEvent evt : ((MyEventsServerCall) serverCall).events()) {
                    Log.d(".Photo.Debug.EVENTS", evt.toString());
                }
                Run.ui(new Runnable() {
                    @Override
                    public void run() {
                        stopLoad();
                        pullToRefreshView.setRefreshing(false);
                        events.clear();
                        events.addAll(((MyEventsServerCall) serverCall).events());
                        mRecycler.setData(events);
                    }
                });
            } else if(which == UserController.Call.REMOVE_EVENT) {
                // The raw response is logged before success is checked.
                Log.d("Photo.Debug.Album", "Remove event is succesfull: " + ((RemoveEventServerCall)serverCall).getResponse().rawResponse);
                if (serverCall.isCallSuccessful()) {
                    UserController.myEvents(this);
                } else {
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
     * Reuses DATA_LOADED_LISTENER, which turns the refreshing state off when the user events
     * arrive.
     */
    private PullToRefreshView.OnRefreshListener REFRESH_LISTENER = new PullToRefreshView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            StaticData.userData().getUserEvents(toolKit, DATA_LOADED_LISTENER);
        }
    };

    /**
     * Handles list callbacks. Selecting the current album closes the screen; selecting any other
     * album switches to it. Deletion, editing and logout are handled by the other callbacks below.
     */
    private SwitchAlbumRecyclerView.onEventSelected EVENT_SELECTED = new SwitchAlbumRecyclerView.onEventSelected() {
        @Override
        public void onSelected(final UserEvent event) {
            Log.d(".Photo.Debug.EVENTS", "Selected event: " + event.toString());
            if (StringUtil.isGoodString(event.getId())) {
                // Picking the current album closes this screen with the same result code as back
                // or entering its code.
                if (event.getId().equalsIgnoreCase(StaticData.eventID())) {
                    setResult(40000002);
                    finish();
                } else {
                    startLoad();
                    Run.now(new Runnable() {
                        @Override
                        public void run() {
                            // Only INVITED_GUEST entries are joined on the server first. A failed
                            // join returns here before the current event is changed; other access
                            // levels switch directly.
                            if ("INVITED_GUEST".equalsIgnoreCase(event.getUserAccess())) {
                                JoinEventServerCall serverCall = UserController.joinEvent(event.getAccessCode(), null);
                                if (serverCall == null || !serverCall.isCallSuccessful()) {
                                    Run.ui(new Runnable() {
                                        @Override
                                        public void run() {
                                            stopLoad();
                                            Util.longToast(toolKit.context, "There was an error joining that album. Please check your network connection and try again");
                                        }
                                    });
                                    return;
                                }
                            }
                            // The entry's own id is used here because a server join may not have
                            // happened.
                            StaticData.setEventID(toolKit.context, event.getId());
                            StaticData.initEvent(toolKit);
                            // Same check as in joinEvent: already available event data opens the
                            // album at once, otherwise the listener waits for the load.
                            if (StaticData.eventData().getEvent(toolKit, null) != null) {
                                Run.ui(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopLoad();
                                        Bundle extras = new Bundle();
                                        extras.putInt("view_mode", viewMode);
                                        startFresh(AlbumMainActivity.class, extras);
                                    }
                                });
                            } else {
                                StaticData.eventData().getEvent(toolKit, new StaticData.OnDataLoadedListener() {
                                    @Override
                                    public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                                        Run.ui(new Runnable() {
                                            @Override
                                            public void run() {
                                                stopLoad();
                                                Bundle extras = new Bundle();
                                                extras.putInt("view_mode", viewMode);
                                                startFresh(AlbumMainActivity.class, extras);
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onLogout() {
            // Logging out is delegated to StaticData with this activity.
            Log.d("Photo.Debug.AlbumSwitchEvent", "onLogout");
            StaticData.logOut(AlbumSwitchEventActivity.this);
        }

        @Override
        public void onDeleted(final UserEvent event) {
            // SUPER_ADMIN entries ask for confirmation before deletion. Any other access level
            // starts loading and is removed at once. Both paths send removeEvent through Run.now
            // with EVENT_LISTENER, which refreshes the list.
            if (event.getUserAccess().equalsIgnoreCase("SUPER_ADMIN")) {
                // Only the Delete button carries a listener; the Cancel button is given null.
                photoConfirmDialog.show(
                    "You are the creator of this album. Are you sure you want to delete it?",
                    new PhotoConfirmDialog.ConfirmButton(
                        toolKit,
                        "Cancel",
                        toolKit.getColor(R.color.photoBlue),
                        null,
                        0,
                        null
                    ),
                    new PhotoConfirmDialog.ConfirmButton(
                        toolKit,
                        "Delete",
                        toolKit.getColor(R.color.photoRed),
                        new PhotoConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm(int actionId, Object data) {
                                Run.now(new Runnable() {
                                    @Override
                                    public void run() {
                                        UserController.removeEvent(event.getId(), EVENT_LISTENER);
                                    }
                                });
                            }
                        },
                        0,
                        null
                    )
                );
            } else {
                startLoad();
                Run.now(new Runnable() {
                    @Override
                    public void run() {
                        UserController.removeEvent(event.getId(), EVENT_LISTENER);
                    }
                });
            }
        }

        @Override
        public void onEdit(final UserEvent event) {
            // Opens AlbumEventEditActivity for the entry's id under request code 1000002, which
            // onActivityResult handles.
            String eventId = event.getId();
            Bundle b = new Bundle();
            b.putString("edit_event_id", eventId);
            startForResult(AlbumEventEditActivity.class, b, 1000002);

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 1000002, both known result codes toggle edit mode through
        // tvEdit.performClick and then pass the result to the superclass. Any other result code
        // falls through into default and reaches the super call at the end.
        switch(requestCode) {
            case 1000002:
                switch (resultCode) {
                    case 20000001:
                        Log.d("Photo.Debug.Album", "RESULT CODE EVENT EDITED");
                        tvEdit.performClick();

                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    case 20000002:
                        Log.d("Photo.Debug.Album", "RESULT CODE EVENT NOT EDITED");
                        tvEdit.performClick();

                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                }

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Swaps the button row for the access-code row. The code row becomes visible when fadeIn
     * starts. When fadeIn ends, the field gets focus and the keyboard is forced up. The button row
     * is set to GONE when fadeOut ends.
     */
    private View.OnClickListener JOIN_ALBUM_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Animation fadeIn = AnimationUtils.loadAnimation(toolKit.context, R.anim.common_google_play_services_enable_button);
            Animation fadeOut = AnimationUtils.loadAnimation(toolKit.context, R.anim.common_google_play_services_update_title);

            // Any animation still attached to either view is cleared before the new one is
            // assigned.
            rlJoinAccessCode.clearAnimation();
            rlJoinAccessCode.setAnimation(fadeIn);

            llBtnContainer.clearAnimation();
            llBtnContainer.setAnimation(fadeOut);

            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (fadeIn == animation) {
                        rlJoinAccessCode.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    etAccessCode.requestFocus();
                    // SHOW_FORCED keeps the keyboard up until it is hidden explicitly. joinEvent
                    // later checks isKeyboardRaised to decide whether to wait for it to close.
                    toolKit.inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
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
                    llBtnContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            rlJoinAccessCode.startAnimation(fadeIn);

            llBtnContainer.startAnimation(fadeOut);

        }
    };

    private View.OnClickListener CONFIRM_JOIN_EVENT = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Submits the same trimmed text that the keyboard action sends.
            joinEvent(etAccessCode.getText().toString().trim());
        }
    };

    private View.OnClickListener CREATE_EVENT = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens CreateCreateEventActivity; both the create icon and its column use this
            // listener.
            start(CreateCreateEventActivity.class);
        }
    };

    private SideBarActionListener SIDEBAR_LISTENER = new SideBarActionListener() {};

    @Override
    public void onBackPressed() {
        // While the access-code row is showing, back reverses the join swap instead of leaving.
        // The code row fades out and is set to GONE when its fade ends, and the button row is made
        // visible as soon as its fade starts. Otherwise the same result code used for closing
        // elsewhere is set before the inherited back handling runs.
        if (rlJoinAccessCode.getVisibility() == View.VISIBLE) {
            Animation fadeIn = AnimationUtils.loadAnimation(toolKit.context, R.anim.common_google_play_services_enable_button);
            Animation fadeOut = AnimationUtils.loadAnimation(toolKit.context, R.anim.common_google_play_services_update_title);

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
                    rlJoinAccessCode.setVisibility(View.GONE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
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
            setResult(40000002);
            super.onBackPressed();
        }
    }
}
