package com.galtatec.PhotoApp.Common.Abstract;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.File.MediaFileUtil;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.Library.Utils.TimeUtil;
import com.galtatec.Library.Views.Resizing.KeyBoardState;
import com.galtatec.PhotoApp.R;
import com.galtatec.PhotoApp.Common.Debug.PhotoUncaughtExceptionHandler;
import com.galtatec.PhotoApp.Common.Helpers.LoadingListener;
import com.galtatec.PhotoApp.Common.Helpers.ShareAlbumHelper;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.Push.GoToModel;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.Push.GotoHandler;
import com.galtatec.PhotoApp.Common.IO.Network.RefreshableData;
import com.galtatec.PhotoApp.Common.Models.Device.V1.AlertDisplay;
import com.galtatec.PhotoApp.Common.Models.Device.V1.AlertMessage;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.galtatec.PhotoApp.Common.Models.Media.V1.Media;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaFormat;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaList;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NotificationType;
import com.galtatec.PhotoApp.Common.Models.PendingNotificationSession;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Util.DeviceUtil;
import com.galtatec.PhotoApp.Common.Util.PrefUtil;
import com.galtatec.PhotoApp.Common.Views.Dialogs.PhotoConfirmDialog;
import com.galtatec.PhotoApp.Common.Views.Dialogs.QADetailsDialog;
import com.galtatec.PhotoApp.Common.Views.Dialogs.SupportDialog;
import com.galtatec.PhotoApp.Common.Views.Dialogs.SwitchEventConfirmDialog;
import com.galtatec.PhotoApp.Common.Views.LoadingSpinner;
import com.galtatec.PhotoApp.Features.Album.V1.Main.DownloadChooserDialog;
import com.galtatec.PhotoApp.ThirdParty.Facebook.FacebookManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractActivity extends Activity {

    /**
     * Shared with the ToolKit built in onCreate, which receives this same instance.
     */
    protected final AtomicBoolean allowUserInteraction = new AtomicBoolean(true);
    protected ToolKit toolKit;

    //dialogs
    protected QADetailsDialog qaDetailsDialog;

    //util
    protected LoadingSpinner loadingSpinner;
    protected KeyBoardState state = null;

    //handling
    protected boolean finishHandled = false;

    //keyboard timestamps
    protected long beforeRaisedTimestamp = -1;
    protected long afterRaisedTimestamp = -1;

    protected long beforeLoweredTimestamp = -1;
    protected long afterLoweredTimestamp = -1;

    //events
    protected PhotoConfirmDialog photoConfirmDialog = null;
    protected SwitchEventConfirmDialog switchEventConfirmDialog = null;
    protected SupportDialog customerSupportDialog = null;

    protected DownloadChooserDialog downloadChooserDialog = null;

    //handle blocks
    protected AtomicBoolean versionBlockHandled = new AtomicBoolean(false);

    /**
     * Set to false only by finishFromCrash; every finishing path reads it before unregistering
     * from the crash handler.
     */
    private boolean removeFromPhotoUncaughtExceptionHandlerOnFinish = true;

    public AbstractActivity() {
        Log.lifecycle("Photo.Debug.ActivityLifecycle", "Constructor", this.getClass(), TimeUtil.hourTag());
    }

    /**
     * tells user that version no longer supported and finishes activity
     */
    public void handleVersionBlocked() {
        // The version check runs before posting, so a supported version never queues any UI work
        // here.
        if(!StaticData.appData().versionSupported()) { //final block
            //display toast
            Run.ui(new Runnable() {
                @Override
                public void run() {
                    // compareAndSet lets only the first caller show the toast and open the store,
                    // even if several posts were queued before any of them ran; onStop clears the
                    // flag again.
                    if (versionBlockHandled.compareAndSet(false, true)) { //only handles once per activity
                        Toast toast = Toast.makeText(AbstractActivity.this, "This version of Photo is no longer supported. Please update!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        //show market
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try {
                            // The market scheme is tried first; if no app can handle it,
                            // startActivity throws and the web store page is tried with the same
                            // intent and flags.
                            i.setData(Uri.parse("market://details?id=com.galtatec.PhotoApp"));
                            startActivity(i);
                            finish();
                        }
                        catch (Exception e) {
                            Log.printStackTrace(e);

                            try {
                                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.galtatec.PhotoApp"));
                                startActivity(i);
                            }
                            catch (Exception e2) {
                                Log.printStackTrace(e2);
                            }
                            // The activity finishes whether or not either store link could be
                            // opened, so an unsupported version never stays usable.
                            finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * handles alert from server
     * @param alertMessage - alert
     */
    public void handleAppInfo(final AlertMessage alertMessage) {
        if( alertMessage != null ) {
            Run.now(new Runnable() {
                @Override
                public void run() {
                    AlertDisplay alertDisplay = PrefUtil.lastDisplay(AbstractActivity.this);
                    // The stored display record decides whether this alert may be shown now; when
                    // it says no, nothing is shown and nothing is written back, so the earlier
                    // display time keeps governing.
                    if (alertDisplay.shouldDisplay()) { //check if this item was refreshed long ago if we want to display a closed dialog
                        alertDisplay.alertMessage = alertMessage;
                        // The server frequency is floored at 3600000 ms, one hour, so a frequency
                        // of 600000 ms (ten minutes) becomes 3600000 while 7200000 ms is kept as
                        // is; a zero or negative frequency also becomes one hour.
                        alertDisplay.frequencyDelay = (alertMessage.getFrequency() > 3600000L) ? alertMessage.getFrequency() : 3600000L; //make sure frequency can't be less than 1 hour
                        alertDisplay.timeDisplayed = TimeUtil.now();

                        // Dialogs must be built on the UI thread, while the preference read above
                        // runs through Run.now, so the display is posted separately and its
                        // failures are only logged.
                        Run.ui(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    displayAppInfo(alertDisplay.alertMessage);
                                } catch (Exception e) {
                                    Log.printStackTrace(e);
                                }
                            }
                        });

                        // The display record is persisted right after the UI post is queued, not
                        // after the dialog appears, so the alert counts as seen even if
                        // displayAppInfo throws on the UI thread.
                        PrefUtil.setAppInfoSeen(AbstractActivity.this, alertDisplay);
                    }
                }
            });
        }
    }

    /**
     * displays app info for user
     * @param alertMessage - item to display
     */
    protected void displayAppInfo(AlertMessage alertMessage) {
        // Every other dialog is closed first so the update prompt is the only one on screen.
        closeDialogs();

        if (alertMessage != null) {
            // Only alerts of type new_version produce a dialog, matched without regard to case;
            // other types are consumed without showing anything.
            if ("new_version".equalsIgnoreCase(alertMessage.getMessage_type())) { //new version being displayed
                StringBuilder msg = new StringBuilder();
                // Title and message are each optional; the blank line separates them only when a
                // title is present, and if both are missing no dialog appears.
                if( StringUtil.isGoodString(alertMessage.getTitle()) ) {
                    msg.append(alertMessage.getTitle()).append("\n\n");
                }
                if( StringUtil.isGoodString(alertMessage.getMessage()) ) {
                    msg.append(alertMessage.getMessage());
                }
                String message = msg.toString();
                if( StringUtil.isGoodString(message) ) {
                    PhotoConfirmDialog.ConfirmButton updateButton = new PhotoConfirmDialog.ConfirmButton(toolKit, "Update", toolKit.getColor(R.color.green_action), new PhotoConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(int buttonId, Object data) {
                            //show market
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            try {
                                i.setData(Uri.parse("market://details?id=com.galtatec.PhotoApp"));
                                startActivity(i);
                            } catch (Exception e) {
                                Log.printStackTrace(e);

                                try {
                                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.galtatec.PhotoApp"));
                                    startActivity(i);
                                } catch (Exception e2) {
                                    Log.printStackTrace(e2);
                                }
                            }
                        }
                    }, 1, null);
                    PhotoConfirmDialog.ConfirmButton cancelButton = new PhotoConfirmDialog.ConfirmButton(toolKit, "Cancel", toolKit.getColor(R.color.gray_action), null, 1, null);
                    showConfirmDialog(message, updateButton, cancelButton);
                }
            }
        }
    }

    /**
     * closes all dialogs
     */
    protected final void closeDialogs() {
        try {
            if (qaDetailsDialog != null) {
                qaDetailsDialog.dismiss();
            }
        }
        catch (Exception e) {
            //do nothing
        }

        try {
            if (photoConfirmDialog != null) {
                photoConfirmDialog.dismiss();
            }
        }
        catch (Exception e) {
            //do nothing
        }

        try {
            if (switchEventConfirmDialog != null) {
                switchEventConfirmDialog.dismiss();
            }
        }
        catch (Exception e) {
            //do nothing
        }

        try {
            if(customerSupportDialog != null) {
                customerSupportDialog.dismiss();
            }
        }
        catch (Exception e) {
            //do nothing
        }

        try {
            if (downloadChooserDialog != null) {
                downloadChooserDialog.dismiss();
            }
        }
        catch (Exception e) {
            //do nothing
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.lifecycle("Photo.Debug.ActivityLifecycle", "onCreate", this.getClass(), TimeUtil.hourTag());

        //init toolkit
        toolKit = new ToolKit(this, LOADING_LISTENER, allowUserInteraction);

        //init keyboard state
        state = new KeyBoardState(this);

        //init loading spinner
        loadingSpinner = new LoadingSpinner(this, toolKit);

        // The keyboard state view goes in at index 0 of the main container, so it is part of the
        // same layout whose size changes when the keyboard opens.
        toolKit.contentView.getMainView().addView(state, 0); //add to container with index to determine layout size
        setContentView(toolKit.contentView.getMainView());

        PhotoUncaughtExceptionHandler.registerActivity(this);

        // The customer id is passed to AppsFlyer only when a user id is already known; otherwise
        // it is skipped for this activity.
        if( StringUtil.isGoodString(StaticData.userID()) ) { //only set once the user id is known
            AppsFlyerLib.setCustomerUserId(StaticData.userID());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.lifecycle("Photo.Debug.ActivityLifecycle", "onResume", this.getClass(), TimeUtil.hourTag() );

        //check if alert can be displayed again
        StaticData.appData().consumePendingAlert(this);

        // This activity receives push routing only while resumed; onPause clears the handler
        // again.
        GotoHandler.setHandlingActivity(this);

        // Throwable is caught so an analytics failure, including an error, never stops the resume.
        try {
            AppsFlyerLib.onActivityResume(this);
        }
        catch (Throwable t) {
            //do nothing
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.lifecycle("Photo.Debug.ActivityLifecycle", "onActivityResult", this.getClass(), TimeUtil.hourTag() );
        super.onActivityResult(requestCode, resultCode, data);

        // Results are always passed on to Facebook so its login flows can complete here.
        FacebookManager.onActivityResult(requestCode, resultCode, data);
    }

    public void finishFromCrash() {
        // While this flag is false, none of the finishing paths unregister the activity from the
        // uncaught exception handler, so the handler keeps its reference after a crash-driven
        // finish.
        removeFromPhotoUncaughtExceptionHandlerOnFinish = false; //don't remove ourselves from the uncaught exception handler
        finish();
    }

    @Override
    protected void onPause() {
        Log.lifecycle("Photo.Debug.ActivityLifecycle", "onPause", this.getClass(), TimeUtil.hourTag() );
        super.onPause();

        // Cleared on pause so push routing is not delivered to an activity that is no longer in
        // front.
        GotoHandler.setHandlingActivity(null);

        try {
            AppsFlyerLib.onActivityPause(this);
        }
        catch (Throwable t) {
            //do nothing
        }

        //hide keyboard if needed
        try {
            toolKit.inputManager.hideSoftInputFromWindow(toolKit.contentView.getMainView().getWindowToken(), 0);
        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }

        //handle on finishing since called once
        if( isFinishing() ) {
            if( removeFromPhotoUncaughtExceptionHandlerOnFinish ) { //if we don't finish from crash
                PhotoUncaughtExceptionHandler.unregisterActivity(this);
            }
            closeDialogs();
            finishHandled = true;
            onFinishing();
        }
    }

    @Override
    protected void onStop() {
        Log.lifecycle("Photo.Debug.ActivityLifecycle", "onStop", this.getClass(), TimeUtil.hourTag() );
        super.onStop();

        //handle check that we are still allowed to run the app
        versionBlockHandled.set(false); //reset block so that if app opened again we still block user

        // This covers finishes that were not yet flagged as finishing when onPause ran; the
        // finishHandled check keeps the cleanup from repeating.
        if( !finishHandled && isFinishing() ) {
            if( removeFromPhotoUncaughtExceptionHandlerOnFinish ) { //if we don't finish from crash
                PhotoUncaughtExceptionHandler.unregisterActivity(this);
            }
            closeDialogs();
            finishHandled = true;
            onFinishing();
        }
    }

    @Override
    protected void onDestroy() {
        Log.lifecycle("Photo.Debug.ActivityLifecycle", "onDestroy", this.getClass(), TimeUtil.hourTag() );
        super.onDestroy();

        // Last chance for the finishing cleanup if neither onPause nor onStop saw isFinishing() as
        // true.
        if( !finishHandled && isFinishing() ) {
            if( removeFromPhotoUncaughtExceptionHandlerOnFinish ) { //if we don't finish from crash
                PhotoUncaughtExceptionHandler.unregisterActivity(this);
            }
            closeDialogs();
            finishHandled = true;
            onFinishing();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * called only when activity is finishing
     */
    protected void onFinishing() {
        //do nothing
    }

    /**
     * keyboard state listener, state 0 is raised and 1 is lowered
     */
    private final KeyBoardState.OnKeyboardStateChangedListener KEYBOARD_LISTENER = new KeyBoardState.OnKeyboardStateChangedListener() {
        @Override
        public void onBeforeChange(int state) {
            switch (state) {
                case 0:
                    beforeRaisedTimestamp = System.nanoTime();
                    onBeforeKeyboardRaised();
                    break;
                case 1:
                    beforeLoweredTimestamp = System.nanoTime();
                    onBeforeKeyboardLowered();
                    break;
            }
        }
        @Override
        public void onAfterChange(int state) {
            switch (state) {
                case 0:
                    afterRaisedTimestamp = System.nanoTime();
                    onAfterKeyboardRaised();
                    break;
                case 1:
                    afterLoweredTimestamp = System.nanoTime();
                    onAfterKeyboardLowered();
                    break;
            }
        }
        @Override
        public void onAfterChangeDelay(int state) {
            switch (state) {
                case 0:
                    onAfterKeyboardRaisedDelayed();
                    break;
                case 1:
                    onAfterKeyboardLoweredDelayed();
                    break;
            }
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        Log.lifecycle("Photo.Debug.ActivityLifecycle", "onStart", this.getClass(), TimeUtil.hourTag() );
        super.onStart();

        // Reading the flag here only skips a redundant post; the real once-only guard is the
        // compareAndSet inside handleVersionBlocked.
        if(!StaticData.appData().versionSupported()) { //current version no longer supported!
            if( !versionBlockHandled.get() ) {
                handleVersionBlocked();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Keyboard tracking is set up on the first window focus, when the layout has a real size;
        // the isInitalized check keeps later focus changes from registering the listener again.
        if(hasFocus && state != null && !state.isInitalized()) {
            state.init();
            state.setKeyboardStateChangedListener(KEYBOARD_LISTENER);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * lowers the keyboard if it can be lowered
     */
    protected void lowerKeyboard() {
        //hide keyboard if needed
        try {
            toolKit.inputManager.hideSoftInputFromWindow(toolKit.contentView.getMainView().getWindowToken(), 0);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * handle a push notification action
     * @param goToModel - action
     */
    public boolean handlePushGoto(GoToModel goToModel) {
        Log.d("Photo.Debug.Notifications.Routing", "AbstractActivity handlePushGoto default returning false");
        return false;
    }

    /**
     * shows the switch events dialog
     * @param goToModel - goto action which was previously taken care of
     */
    public void showSwitchEvents(GoToModel goToModel) {
        createSwitchEventsDialog();

        try {
            switchEventConfirmDialog.show(goToModel);
        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * shows the switch events dialog
     * @param pendingSession - pending notification model from extra
     */
    public void showSwitchEvents(PendingNotificationSession pendingSession) {
        createSwitchEventsDialog();

        try {
            switchEventConfirmDialog.show(pendingSession);
        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * creates switch events dialog
     */
    protected final void createSwitchEventsDialog() {
        try {
            // One dialog instance is reused for the whole activity; a visible one is dismissed
            // before being shown again with new content.
            if(switchEventConfirmDialog == null) { //first time initialization
                switchEventConfirmDialog = new SwitchEventConfirmDialog(toolKit, switchEventsConfirmListener());
            }
            else if(switchEventConfirmDialog.isShowing()){ //dismiss previous dialog
                switchEventConfirmDialog.dismiss();
            }

        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * shows support dialog
     */
    public void showSupportDialog(String email, String subject) {
        createSupportDialog();

        try {
            customerSupportDialog.show(email, subject);
        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * creates the support dialog
     */
    protected final void createSupportDialog() {
        try {
            if(customerSupportDialog == null) { //first time initialization
                customerSupportDialog = new SupportDialog(toolKit);
            }
            else if(customerSupportDialog.isShowing()){ //dismiss previous dialog
                customerSupportDialog.dismiss();
            }

        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Subclasses override this to react to the switch event choice; the default null listener is
     * what the dialog is built with on first use, and the instance is then reused.
     */
    protected PhotoConfirmDialog.ConfirmListener switchEventsConfirmListener() {
        return null;
    }

    /**
     * tells if the activity can handle a notification
     * @param notificationType - type to handle
     * @return - can handle
     */
    public boolean canHandleNotificationType(NotificationType notificationType, String id) {
        return false;
    }

    /**
     * handles a pending notification session
     * @param pendingSession - session to handle
     */
    public void handlePendingNotificationSession(PendingNotificationSession pendingSession) {

    }

    /**
     * displays confirm dialog
     * @param message - message to display
     * @param buttons - buttons to allow
     */
    public void showConfirmDialog(String message, PhotoConfirmDialog.ConfirmButton... buttons) {
        createConfirmDialog();

        try {
            photoConfirmDialog.show(message, buttons);
        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * creates the confirm dialog
     */
    protected final void createConfirmDialog() {
        try {
            if(photoConfirmDialog == null) { //first time initialization
                photoConfirmDialog = new PhotoConfirmDialog(toolKit);
            }
            else if(photoConfirmDialog.isShowing()){ //dismiss previous dialog
                photoConfirmDialog.dismiss();
            }
        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * displays media download dialog
     * @param media - media to download
     */
    public void showMediaDownloadDialog(Media media) {
        createMediaDownloadDialog();

        try {
            downloadChooserDialog.show(media);
        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * creates media download dialog
     */
    protected final void createMediaDownloadDialog() {
        try {
            if(downloadChooserDialog == null) { //first time initialization
                downloadChooserDialog = new DownloadChooserDialog(toolKit, downloadOptionListener());
            }
            else if(downloadChooserDialog.isShowing()) { //dismiss previous dialog
                downloadChooserDialog.dismiss();
            }
        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * listener for downloading files
     * @return - listener
     */
    protected DownloadChooserDialog.DownloadOptionListener downloadOptionListener() {
        return DEFAULT_DOWNLOAD_LISTENER;
    }

    /**
     * listener for downloading files
     */
    final DownloadChooserDialog.DownloadOptionListener DEFAULT_DOWNLOAD_LISTENER = new DownloadChooserDialog.DownloadOptionListener() {
        @Override
        public void onDownloadSelected(Media media, MediaFormat format) {
            try {
                downloadChooserDialog.dismiss();
            }
            catch (Exception e) {
                Log.printStackTrace(e);
            }

            // A missing media or format only shows the failure toast; nothing is downloaded.
            if (media != null && format != null) {
                try {
                    String extension = MediaFileUtil.getExtensionForMimeType(media.getMimeType());

                    // The file name is prefixed with the current event's access code when it has
                    // one, otherwise with a fixed prefix.
                    Event currentEvent = StaticData.eventData().getEvent(null, null);
                    String prefix = "PhotoMediaDownload_";

                    if (currentEvent != null && StringUtil.isGoodString(currentEvent.getAccessCode())) {
                        prefix = currentEvent.getAccessCode() + "_";
                    }
                    // Width and height are joined with _X_, so media abc with a 1920 by 1080
                    // format and a .jpg extension under access code XYZ gives
                    // XYZ_abc1920_X_1080.jpg.
                    String filename = prefix + media.getId() + String.valueOf(format.getWidth()) + "_X_" + String.valueOf(format.getHeight()) + extension;

                    DeviceUtil.downloadFile(toolKit, format.getUrl(), filename, "We were unable to download your" + (media.isVideo() ? "Video" : "Photo"));
                } catch (Exception e) {
                    Log.printStackTrace(e);
                    toolKit.shortToast("We were unable to download your Photo");
                }
            }
            else {
                toolKit.shortToast("We were unable to download your Photo");
            }
        }
    };

    /**
     * asks the user to confirm sharing the current album to facebook
     */
    public void confirmAlbumShare() {
        // A new confirm dialog replaces the shared field here instead of reusing it, so
        // closeDialogs afterwards dismisses this one.
        photoConfirmDialog = new PhotoConfirmDialog(toolKit, true);

        //cancel button
        PhotoConfirmDialog.ConfirmButton cancelButton = new PhotoConfirmDialog.ConfirmButton(toolKit, "Cancel", toolKit.getColor(R.color.gray_action), null, 0, null);
        PhotoConfirmDialog.ConfirmButton createAlbum = new PhotoConfirmDialog.ConfirmButton(toolKit, "Share", toolKit.getColor(R.color.green_action), SHARE_ALBUM, 0, null);

        //create dialog
        photoConfirmDialog.show("Would you like to share all the media this in album to Facebook?", cancelButton, createAlbum);
    }

    /**
     * the previous share album helper
     */
    protected ShareAlbumHelper shareAlbumHelper;

    /**
     * listener for sharing the current album
     */
    private PhotoConfirmDialog.ConfirmListener SHARE_ALBUM = new PhotoConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm(int buttonId, Object data) {
            shareAlbum();
        }
    };

    /**
     * initiates the photo album share
     */
    public void shareAlbum() {
        StaticData.eventData().getMediaList(toolKit, new StaticData.OnDataLoadedListener() {
            @Override
            public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                switch (type) {
                    case MEDIA_LIST:
                        // The identifier is expected to hold the user id then the event id;
                        // results for any other user or event are ignored, so a late load for a
                        // previous event cannot start a share.
                        if (identifier instanceof String[]) {
                            String[] ident = (String[]) identifier;
                            if (ident != null && ident.length >= 2) {
                                String user_id = ident[0];
                                String event_id = ident[1];

                                if (StringUtil.areGoodStrings(user_id, event_id)) {
                                    if (user_id.equalsIgnoreCase(StaticData.userID()) && event_id.equalsIgnoreCase(StaticData.eventID())) { //use just received data
                                        final MediaList mediaList = (MediaList) data;
                                        // An album with no media never reaches the Facebook login
                                        // step.
                                        if (mediaList.getMediaShort().size() != 0) {
                                            //save album
                                            shareAlbumHelper = new ShareAlbumHelper(toolKit, mediaList);
                                            FacebookManager.login_for_photos(AbstractActivity.this, SHARE_ALBUM_LISTENER);
                                        } else {
                                            Run.ui(new Runnable() {
                                                @Override
                                                public void run() {
                                                    toolKit.shortToast("This album contains no media");
                                                }
                                            });
                                            toolKit.shortToast("This album contains no media.");
                                        }
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * listener to facebook share album requests
     */
    private FacebookManager.ShareAlbumListener SHARE_ALBUM_LISTENER = new FacebookManager.ShareAlbumListener() {

        @Override
        public void onLoginForPublishPhoto() {
            FacebookManager.createOrCheck(shareAlbumHelper);
        }

        @Override
        public void onAlbumCreated() {
            shareAlbumHelper.getMediaURLS(true);
        }

        @Override
        public void onAlbumExists() {
            Run.now(shareAlbumHelper.getPreviouslyShared);
        }

        @Override
        public void onCanShare() {
            // Callbacks may arrive off the UI thread, so toasts are posted with runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toolKit.shortToast("Sharing " + StaticData.eventData().getEvent(toolKit, null).getTitle() + " to Facebook");
                }
            });
            FacebookManager.login_publish_photos(AbstractActivity.this);
        }

        @Override
        public void onError(final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toolKit.shortToast(message);
                }
            });
        }
    };

    public boolean isKeyboardRaised() {
        // Until the keyboard state has been initialized on first focus, the keyboard is always
        // reported as lowered.
        return state != null && state.isInitalized() ? state.isKeyboardRaised() : false;
    }

    /**
     * called before the keyboard has been raised
     */
    public void onBeforeKeyboardRaised() {
        //do nothing
    }

    /**
     * called after the keyboard has been raised
     */
    public void onAfterKeyboardRaised() {
        //do nothing
    }

    /**
     * called after the keyboard hsa been raised
     * after delay
     */
    public void onAfterKeyboardRaisedDelayed() {
        //do nothing
    }

    /**
     * called before the keyboard has been lowered
     */
    public void onBeforeKeyboardLowered() {
        //do nothing
    }

    /**
     * called after the keyboard has been lowered
     */
    public void onAfterKeyboardLowered() {
        //do nothing
    }

    /**
     * called after the keyboard has been lowered
     * but after a delay
     */
    public void onAfterKeyboardLoweredDelayed() {
        //do nothing
    }

    /**
     * listener for load view
     */
    private final LoadingListener LOADING_LISTENER = new LoadingListener() {
        @Override
        public void startLoading() {
            startLoad();
        }

        @Override
        public void stopLoading() {
            stopLoad();
        }
    };

    @Override
    public void onBackPressed() {
        // Back first only closes a raised keyboard; a second press finishes the activity with
        // RESULT_CANCELED.
        if( isKeyboardRaised() ) {
            lowerKeyboard();
        }
        else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * finishes current activity
     */
    @Override
    public void finish() {
        // The keyboard is hidden before every finish, including back presses and crash finishes,
        // so it does not stay open over the next screen.
        lowerKeyboard();
        super.finish();
    }

    /**
     * starts a new activity
     * @param newActivityClass - new activity to start
     */
    public void start(final Class<?> newActivityClass) {
        start(newActivityClass, null);
    }

    /**
     * starts a new activity
     * @param newActivityClass - new activity to start
     * @param bundle - bundle to start new activity with
     */
    public void start(final Class<?> newActivityClass, Bundle bundle) {
        lowerKeyboard();
        Intent intent = new Intent(this, newActivityClass);
        if( bundle != null ) {
            intent.putExtras(bundle);
        }
        forwardPendingGoTo(intent);
        startActivity(intent);
    }

    /**
     * forwards the pending goto to newly opened activity
     * @param intent - intent to forward to
     */
    protected void forwardPendingGoTo(Intent intent) {
        // A pending notification bundle already placed on the new intent wins; the one on this
        // activity's intent is copied only when the target has none.
        if( intent != null && !intent.hasExtra(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE) ) { //make sure we aren't overwriting something already passed along
            try {
                if( getIntent() != null && getIntent().hasExtra(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE) ) { //if we have something to pass along
                    intent.putExtra(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE, getIntent().getBundleExtra(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE));
                }
            } catch (Exception e) {
                Log.printStackTrace(e); //print and do nothing
            }
            try {
                // The pending bundle is always removed from this activity's intent, whether it was
                // forwarded or not, so one notification session is handed to at most one next
                // activity.
                getIntent().removeExtra(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE); //reset session
            } catch (Exception e) {
                Log.printStackTrace(e); //print and do nothing
            }
        }
        else {
            try {
                // Even when the target already carries its own pending bundle, this activity's
                // copy is dropped so it cannot be acted on later.
                getIntent().removeExtra(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE); //reset session
            } catch (Exception e) {
                Log.printStackTrace(e); //print and do nothing
            }
        }
    }

    /**
     * removes the pending go to if it matches the passed in type
     * @param pendingTypes - if null removes any session
     * @return - if found and removed returns session
     */
    public PendingNotificationSession removePendingGoTo(NotificationType... pendingTypes) {
        PendingNotificationSession session = null;
        try {
            // With no types given, any pending session is removed from the intent and null is
            // returned; with types given, the session is removed and returned only when its type
            // is in the list.
            if( pendingTypes != null && pendingTypes.length != 0 ) { //not null and actually has a type
                session = PendingNotificationSession.restoreFromIntent(getIntent());
                if(session != null) { //some session, now make sure types match
                    boolean matches = false;
                    for(NotificationType type : pendingTypes) {
                        if( session.notificationType == type ) { //a match
                            matches = true;
                            break;
                        }
                    }

                    //if not a match again reset it
                    if( !matches ) {
                        session = null;
                    }
                }
            }
            else { //no type given, remove any session
                getIntent().removeExtra(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE);
            }

            if( session != null ) { //matching session found, remove it from the intent
                getIntent().removeExtra(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE);
            }
        }
        catch (Exception e) {
            Log.printStackTrace(e);
            // On any failure, null is returned even if the extra was already removed.
            session = null;
        }

        return session;
    }

    /**
     * starts a new activity
     * @param newActivityClass - activity class to start
     * @param showOutAnim - out animation
     * @param showInAnim - in animation
     */
    public void startWithAnimation(final Class<?> newActivityClass, int showOutAnim, int showInAnim) {
        lowerKeyboard();
        start(newActivityClass, null);
        // overridePendingTransition takes the enter animation first and the exit animation second,
        // so showInAnim is passed before showOutAnim here.
        overridePendingTransition(showInAnim, showOutAnim);
    }

    /**
     * starts a new activity
     * @param newActivityClass - activity class to start
     * @param bundle - bundle to start new activity with
     * @param showOutAnim - out animation
     * @param showInAnim - in animation
     */
    public void startWithAnimation(final Class<?> newActivityClass, Bundle bundle, int showOutAnim, int showInAnim) {
        // start lowers the keyboard too; this extra call is harmless since hiding an already
        // hidden keyboard does nothing.
        lowerKeyboard();
        start(newActivityClass, bundle);
        overridePendingTransition(showInAnim, showOutAnim);
    }

    /**
     * starts an activity for result
     * @param intent - activity class to start
     * @param requestCode - code
     */
    public void startForResult(final Class<?> intent, int requestCode) {
        startForResult(intent, null, requestCode);
    }

    /**
     * starts an activity for results
     * @param intent - activity class to start
     * @param bundle - bundle to open with
     * @param requestCode - request code for response
     */
    public void startForResult(final Class<?> intent, Bundle bundle, int requestCode) {
        lowerKeyboard();
        Intent newIntent = new Intent(this, intent);
        if( bundle != null ) {
            newIntent.putExtras(bundle);
        }
        forwardPendingGoTo(newIntent);
        startActivityForResult(newIntent, requestCode);
    }

    /**
     * creates a new fresh start by finishing all other activities
     * @param newActivityClass - new activity to start
     */
    public void startFresh(final Class<?> newActivityClass) {
        startFresh(newActivityClass, null);
    }

    /**
     * creates a new fresh start by finishing all other activities
     * @param newActivityClass - new activity to start
     * @param intentBundle - bundle to start new activity with
     */
    public void startFresh(final Class<?> newActivityClass, Bundle intentBundle) {
        lowerKeyboard();
        Intent intent = new Intent(getApplicationContext(), newActivityClass);
        if( intentBundle != null ) {
            intent.putExtras(intentBundle);
        }
        // NEW_TASK with CLEAR_TOP, started from the application context, followed by finishing
        // every registered activity, leaves the new activity as the only one running.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        forwardPendingGoTo(intent);
        startActivity(intent);
        // This runs after startActivity, so the new activity is already requested before this one
        // and the others are finished.
        PhotoUncaughtExceptionHandler.finishAllActivities();
    }

    /**
     * closes a sidebar if it exists
     */
    protected void closeSidebar() {
        try {
            // Activities without a drawer end up in the catch, so calling this is always allowed.
            toolKit.contentView.getDrawer().closeDrawer(Gravity.LEFT);
        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * starts the loading spinner
     */
    protected void startLoad() {
        // show is skipped when the spinner is already visible, so repeated start calls do not
        // stack.
        if( !loadingSpinner.isShowing() ) {
            loadingSpinner.show();
        }
    }

    /**
     * stops the loading spinner
     */
    protected void stopLoad() {
        // Dismissing may fail once the window is gone; the failure is only logged.
        try {
            loadingSpinner.dismiss();
        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }
    }
}
