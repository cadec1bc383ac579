/*
 * Shows one pending upload from an upload session for a final review before publishing. The whole
 * screen is built in code: a preview of the item as an image or video view, a caption field, an
 * album label, and rows that open the filter, thumbnail-frame and trim screens for a result. The
 * session is found in UploadService's session registry by the id passed in the intent, and only
 * its first potential upload is edited. Publishing saves the caption, starts the session, launches
 * UploadService with the session id, waits until the service reports the session handled, then
 * finishes with result 200007. Cancel or back opens a dialog whose "Go Back" choice empties the
 * session and finishes with 200008.
 */
package com.galtatec.PhotoApp.Features.Publish.V1.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.Push.GoToModel;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NotificationType;
import com.galtatec.PhotoApp.Common.Models.PendingNotificationSession;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Util.Filters;
import com.galtatec.PhotoApp.Common.Util.Tracking;
import com.galtatec.PhotoApp.Common.Views.Dialogs.PhotoConfirmDialog;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Common.Views.SimpleSquareAsyncImageView;
import com.galtatec.PhotoApp.Features.Publish.V1.Views.PublishVideoView;
import com.galtatec.PhotoApp.Features.Upload.Models.PotentialUpload;
import com.galtatec.PhotoApp.Features.Upload.Models.UploadSession;
import com.galtatec.PhotoApp.Features.Upload.UploadService;
import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Keeps the session and its chosen upload in fields so that every click listener, lifecycle
 * callback and result handler works on the same objects; the listeners read these fields at click
 * time, after onCreate has set them.
 */
public class PublishSinglePublishActivity extends AbstractActivity {

    protected FrameLayout flMain, flMediaContainer;
    protected LinearLayout llContent, llThumbSelect, llTrimVideo, llCaption, llAlbum, llFilter, llCancel, llPublish;
    protected EditText etCaption;
    protected View captionLine;
    private SharedPreferences prefs;

    protected Icon editThumb, editFilter, editTrim, publishIcon, cancelArrow;
    protected TextView tvAlbum, tvFilter, tvThumbSelect, tvCancel, tvPublish, tvTrimVideo;

    /**
     * Only one of these is built: imgView for images and vidView for videos. vidView is also
     * dropped in onPause and rebuilt in onResume.
     */
    protected SimpleSquareAsyncImageView imgView;
    protected PublishVideoView vidView;

    /**
     * Set in onCreate from UploadService's registry; its TIME_STAMP is the id handed to each child
     * screen and to the service.
     */
    protected UploadSession upload;
    /**
     * The first entry of upload.potentialUploads(); its TIME_STAMP identifies it to the filter and
     * frame screens.
     */
    protected PotentialUpload potentialUpload;
    private ScrollView scrollMain;

    /**
     * Opens the filter screen with request code 100001. The session and upload timestamps travel
     * inside a nested Bundle under the "bundle" extra, and onActivityResult handles the answer
     * under the same code.
     */
    private View.OnClickListener FILTER_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putLong("tag_upload_session_id", upload.TIME_STAMP);
            bundle.putLong("tag_upload_id", potentialUpload.TIME_STAMP);
            Intent intent = new Intent(toolKit.context, PublishFilterImageActivity.class);
            intent.putExtra("bundle", bundle);
            startActivityForResult(intent, 100001);
        }
    };

    private View.OnClickListener CANCEL_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hides the soft keyboard for the caption field before the dialog appears, so the
            // dialog is not covered by it.
            Run.ui(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((InputMethodManager) toolKit.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etCaption.getWindowToken(), 0);
                    } catch (Exception ex) {
                        Log.printStackTrace(ex);
                    }
                }
            });

            // The same two-button dialog as onBackPressed: "Go Back" runs DELETE_MEDIA and
            // "Publish" runs PUBLISH.
            photoConfirmDialog.show("Do you want to publish media first?",
                    new PhotoConfirmDialog.ConfirmButton(toolKit, "Go Back", toolKit.getColor(2131296322), DELETE_MEDIA, 0, null),
                    new PhotoConfirmDialog.ConfirmButton(toolKit, "Publish", toolKit.getColor(2131296324), PUBLISH, 0, null));
        }
    };

    /**
     * Discards the media by clearing the potential-upload list and calling removeAllUploads, then
     * finishes with 200008. onCreate sets the same code when no usable session is found.
     */
    private PhotoConfirmDialog.ConfirmListener DELETE_MEDIA = new PhotoConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm(int id, Object data) {
            upload.potentialUploads().clear();
            upload.removeAllUploads();

            // do delete
            setResult(200008);
            finish();
        }
    };

    /**
     * Routes the dialog's publish choice through performClick on the publish row, so the dialog
     * and the button run exactly the same steps in PUBLISH_CLICK.
     */
    private PhotoConfirmDialog.ConfirmListener PUBLISH = new PhotoConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm(int id, Object data) {
            llPublish.performClick();
        }
    };

    /**
     * Publishes the session. It hides the keyboard, shows loading, stores the caption, starts the
     * session, tracks the event and starts UploadService. It then waits for the service to take
     * the session and closes with result 200007.
     */
    private View.OnClickListener PUBLISH_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Run.ui(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((InputMethodManager) toolKit.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etCaption.getWindowToken(), 0);
                    } catch (Exception ex) {
                        Log.printStackTrace(ex);
                    }
                }
            });

            // Paired with stopLoad in the final UI runnable; the loading state covers the whole
            // wait for the service.
            startLoad();

            // Leading and trailing blanks are removed, so "  beach day " is stored as "beach day".
            String caption = etCaption.getText().toString().trim();

            // setCaption is called only when StringUtil.isGoodString accepts the trimmed text;
            // otherwise this click leaves the upload's caption as it was.
            if (StringUtil.isGoodString(caption)) {
                Log.d(".Photo.Debug.PublishSingle", "Caption: " + caption);
                potentialUpload.setCaption(caption);
            }

            // The caption is written before start() and before the service receives the session
            // id, so the service picks up the session with the caption already on it.
            upload.start();

            Tracking.track(getApplicationContext(), "media_published", "1");

            // This intent is also returned as the result data, so the caller gets the session id
            // under "tag_upload_session_id".
            final Intent uploadIntent = new Intent(toolKit.context, UploadService.class);
            uploadIntent.putExtra("tag_upload_session_id", upload.TIME_STAMP);
            startService(uploadIntent);

            // Wait until the upload service has taken over the session, then close
            Run.now(new Runnable() {
                @Override
                public void run() {
                    // The loop ends only when the thread is interrupted or isSessionHandled
                    // returns true for this session's TIME_STAMP. Each pass sleeps 100 ms, so the
                    // screen closes at most about one interval after the hand-over.
                    while (true) {
                        if (Thread.currentThread().isInterrupted()) break;

                        if (UploadService.isSessionHandled(upload.TIME_STAMP)) break;
                        else Run.sleep(100);
                    }

                    // Stopping the loading state, setting the result and finishing all go through
                    // Run.ui. The wait has ended by this point in either exit case.
                    Run.ui(new Runnable() {
                        @Override
                        public void run() {
                            stopLoad();
                            setResult(200007, uploadIntent);
                            finish();
                        }
                    });
                }
            });
        }
    };

    /**
     * Opens the video frame picker with request code 100002, using the same nested "bundle" layout
     * as the filter screen.
     */
    private View.OnClickListener THUMB_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(".Photo.Debug.PublishSingle", "Make Thumb");
            Bundle bundle = new Bundle();
            bundle.putLong("tag_upload_session_id", upload.TIME_STAMP);
            bundle.putLong("tag_upload_id", potentialUpload.TIME_STAMP);
            Intent intent = new Intent(toolKit.context, PublishVideoFrameActivity.class);
            intent.putExtra("bundle", bundle);
            startActivityForResult(intent, 100002);
        }
    };

    /**
     * Opens the trim screen through the startForResult helper with code 100004, passing only the
     * session id. onActivityResult has no case for 100004, so that result reaches only super.
     */
    private View.OnClickListener TRIM_VIDEO = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putLong("tag_upload_session_id", upload.TIME_STAMP);
            startForResult(PublishTrimVideoActivity.class, bundle, 100004);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The session is looked up by the id in the extras; a missing key falls back to 0.
        Bundle params = getIntent().getExtras();
        if (params != null) {
            upload = UploadService.uploadSessions().getSession(params.getLong("tag_upload_session_id", 0));
            // The return is needed because finish() does not end onCreate. Without it, the code
            // below would use a null session or read from an empty list.
            if (upload == null) {
                setResult(200008);
                finish();
                return;
            }

            if (upload.potentialUploads().isEmpty()) {
                setResult(200008);
                finish();
                return;
            }
            // Only the first potential upload is shown and edited; any further entries in the
            // session are left untouched here.
            potentialUpload = upload.potentialUploads().get(0);
        } else {
            upload = null;
            potentialUpload = null;
        }

        // Created before any listener or back press can show it.
        photoConfirmDialog = new PhotoConfirmDialog(toolKit, true);

        prefs = getSharedPreferences("com.galtatec.PhotoApp", MODE_PRIVATE);

        /* Scroll Main */
        scrollMain = new ScrollView(toolKit.context);
        scrollMain.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // fillViewport stretches flMain to at least the screen height. The bottom-gravity cancel
        // and publish rows therefore sit at the screen bottom even when the content is short.
        scrollMain.setFillViewport(true);
        toolKit.contentView.getContentView().addView(scrollMain);

        /* Activity Content */
        flMain = new FrameLayout(toolKit.context);
        flMain.setBackgroundColor(Color.BLACK);
        flMain.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        flMain.setPadding(0, toolKit.size(7), 0, 0);
        scrollMain.addView(flMain);

        /* Main Content Layout */
        FrameLayout.LayoutParams flContentParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The content column wraps its height and sits at the top of flMain. The cancel and
        // publish rows are added to flMain later, so they are drawn over its lower part.
        flContentParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        llContent = new LinearLayout(toolKit.context);
        llContent.setOrientation(LinearLayout.VERTICAL);
        llContent.setLayoutParams(flContentParams);
        flMain.addView(llContent);

        /* Preview Media */
        LinearLayout.LayoutParams llMediaParams = new LinearLayout.LayoutParams(toolKit.size(251), toolKit.size(303));
        llMediaParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        flMediaContainer = new FrameLayout(toolKit.context);
        flMediaContainer.setLayoutParams(llMediaParams);
        llContent.addView(flMediaContainer);

        // isVideo must be set here, before the thumb and trim rows further down read it for their
        // visibility. Moving those rows above this branch would always hide them.
        if (!potentialUpload.isVideo()) {
            Log.d(".Photo.Debug.PublishSingle", "Is not Video");
            isVideo = false;
            initImage();
        } else {
            Log.d(".Photo.Debug.PublishSingle", "Is Video path: ");
            isVideo = true;
            // For video the container is widened to the full width, keeping the 303 height.
            flMediaContainer.setLayoutParams(LayoutHelper.paramsL(RelativeLayout.LayoutParams.MATCH_PARENT, toolKit.size(303)));
            initVideo();
        }

        /* Caption */
        LinearLayout.LayoutParams llCaptionParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, toolKit.size(36));
        llCaptionParams.gravity = Gravity.CENTER_HORIZONTAL;
        llCaptionParams.topMargin = toolKit.size(27);
        llCaptionParams.bottomMargin = toolKit.size(4);
        llCaption = new LinearLayout(toolKit.context);
        llCaption.setId(107);
        llCaption.setOrientation(LinearLayout.VERTICAL);
        llCaption.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        llCaption.setLayoutParams(llCaptionParams);
        llCaption.setPadding(toolKit.size(7), 0, toolKit.size(7), 0);
        llContent.addView(llCaption);

        etCaption = new EditText(toolKit.context);
        etCaption.setBackground(null);
        etCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(18));
        etCaption.setTextColor(Color.WHITE);
        etCaption.setHintTextColor(Color.parseColor("#66FFFFFF"));
        etCaption.setHint("Caption");
        // A single line keeps the caption inside its fixed 36-high row, with the underline view
        // directly below it.
        etCaption.setSingleLine();
        etCaption.setTypeface(Font.REGULAR.get(toolKit.context));
        etCaption.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        etCaption.setFilters(Filters.mediaCaption);
        llCaption.addView(etCaption);

        LinearLayout.LayoutParams llCaptionLineParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, toolKit.size(1));
        captionLine = new View(toolKit.context);
        captionLine.setBackgroundColor(Color.WHITE);
        captionLine.setLayoutParams(llCaptionLineParams);
        llCaption.addView(captionLine);

        /* Album */
        LinearLayout.LayoutParams llAlbumParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llAlbumParams.gravity = Gravity.LEFT;
        llAlbumParams.leftMargin = toolKit.size(5);
        llAlbumParams.topMargin = toolKit.size(10);
        llAlbum = new LinearLayout(toolKit.context);
        llAlbum.setId(108);
        llAlbum.setOrientation(LinearLayout.HORIZONTAL);
        llAlbum.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        llAlbum.setLayoutParams(llAlbumParams);
        llAlbum.setPadding(toolKit.size(7), 0, 0, 0);
        llContent.addView(llAlbum);

        tvAlbum = new TextView(toolKit.context);
        tvAlbum.setGravity(Gravity.LEFT);
        tvAlbum.setTypeface(Font.REGULAR.get(toolKit.context));
        tvAlbum.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(18));
        tvAlbum.setTextColor(Color.WHITE);
        // getEvent is called twice, once to test the title and once to print it. "N/A" is shown
        // when the title is null.
        tvAlbum.setText("Album: " + (StaticData.eventData().getEvent(toolKit, null).getTitle() == null ? "N/A" : StaticData.eventData().getEvent(toolKit, null).getTitle()));
        llAlbum.addView(tvAlbum);

        /* Image Filter */
        LinearLayout.LayoutParams llFilterParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llFilterParams.leftMargin = toolKit.size(5);
        llFilterParams.topMargin = toolKit.size(7);
        llFilter = new LinearLayout(toolKit.context);
        llFilter.setId(109);
        llFilter.setOrientation(LinearLayout.HORIZONTAL);
        llFilter.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        llFilter.setLayoutParams(llFilterParams);
        llFilter.setOnClickListener(FILTER_CLICK);
        llFilter.setPadding(toolKit.size(7), 0, 0, 0);
        llFilter.setVisibility(View.GONE);
        llContent.addView(llFilter);

        LinearLayout.LayoutParams llEditFilterParams = new LinearLayout.LayoutParams(toolKit.size(20), toolKit.size(20));
        llEditFilterParams.rightMargin = toolKit.size(7);
        editFilter = new Icon(toolKit.context, 2131165486, Color.parseColor("#CCFFFFFF"));
        editFilter.setLayoutParams(llEditFilterParams);
        llFilter.addView(editFilter);

        tvFilter = new TextView(toolKit.context);
        tvFilter.setGravity(Gravity.CENTER);
        tvFilter.setTypeface(Font.REGULAR.get(toolKit.context));
        tvFilter.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(18));
        tvFilter.setTextColor(Color.WHITE);
        tvFilter.setText("Filter");
        llFilter.addView(tvFilter);

        /* Video Thumb Select */
        LinearLayout.LayoutParams llThumbSelectParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llThumbSelectParams.leftMargin = toolKit.size(5);
        llThumbSelectParams.rightMargin = toolKit.size(5);
        llThumbSelect = new LinearLayout(toolKit.context);
        llThumbSelect.setId(110);
        llThumbSelect.setOrientation(LinearLayout.HORIZONTAL);
        llThumbSelect.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        llThumbSelect.setLayoutParams(llThumbSelectParams);
        llThumbSelect.setOnClickListener(THUMB_CLICK);
        llThumbSelect.setPadding(toolKit.size(7), 0, 0, 0);
        // Thumbnail selection is offered only for video uploads.
        llThumbSelect.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        llContent.addView(llThumbSelect);

        LinearLayout.LayoutParams llEditThumbParams = new LinearLayout.LayoutParams(toolKit.size(20), toolKit.size(20));
        llEditThumbParams.rightMargin = toolKit.size(7);
        editThumb = new Icon(toolKit.context, 2131165486, Color.parseColor("#CCFFFFFF"));
        editThumb.setLayoutParams(llEditThumbParams);
        llThumbSelect.addView(editThumb);

        tvThumbSelect = new TextView(toolKit.context);
        tvThumbSelect.setGravity(Gravity.CENTER);
        tvThumbSelect.setTypeface(Font.REGULAR.get(toolKit.context));
        tvThumbSelect.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(18));
        tvThumbSelect.setTextColor(Color.WHITE);
        tvThumbSelect.setText("Select Thumbnail");
        llThumbSelect.addView(tvThumbSelect);

        /* Trim Video */
        LinearLayout.LayoutParams llTrimVideoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llTrimVideoParams.leftMargin = toolKit.size(5);
        llTrimVideoParams.rightMargin = toolKit.size(5);
        llTrimVideo = new LinearLayout(toolKit.context);
        llTrimVideo.setId(111);
        llTrimVideo.setOrientation(LinearLayout.HORIZONTAL);
        llTrimVideo.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        llTrimVideo.setLayoutParams(llTrimVideoParams);
        llTrimVideo.setOnClickListener(TRIM_VIDEO);
        llTrimVideo.setPadding(toolKit.size(7), 0, 0, 0);
        // Trimming is offered only for video uploads, like the thumbnail row above.
        llTrimVideo.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        llContent.addView(llTrimVideo);

        LinearLayout.LayoutParams llEditTrimParams = new LinearLayout.LayoutParams(toolKit.size(20), toolKit.size(20));
        llEditTrimParams.rightMargin = toolKit.size(7);
        editTrim = new Icon(toolKit.context, 2131165486, Color.parseColor("#CCFFFFFF"));
        editTrim.setLayoutParams(llEditTrimParams);
        llTrimVideo.addView(editTrim);

        tvTrimVideo = new TextView(toolKit.context);
        tvTrimVideo.setGravity(Gravity.CENTER);
        tvTrimVideo.setTypeface(Font.REGULAR.get(toolKit.context));
        tvTrimVideo.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(18));
        tvTrimVideo.setTextColor(Color.WHITE);
        tvTrimVideo.setText("Trim Video");
        llTrimVideo.addView(tvTrimVideo);

        /* Cancel Button */
        FrameLayout.LayoutParams llCancelParams = new FrameLayout.LayoutParams(toolKit.size(80), toolKit.size(46));
        // Cancel (80 wide) and Publish (280 wide) are both anchored to the bottom of flMain, left
        // and right, as a single bar.
        llCancelParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        llCancel = new LinearLayout(toolKit.context);
        llCancel.setOrientation(LinearLayout.HORIZONTAL);
        llCancel.setGravity(Gravity.CENTER);
        llCancel.setBackgroundColor(Color.parseColor("#FF296B67"));
        llCancel.setLayoutParams(llCancelParams);
        llCancel.setOnClickListener(CANCEL_CLICK);
        flMain.addView(llCancel);

        LinearLayout.LayoutParams llCancelArrowParams = new LinearLayout.LayoutParams(toolKit.size(15), toolKit.size(15));
        llCancelArrowParams.rightMargin = toolKit.size(3);
        cancelArrow = new Icon(toolKit.context, 2131165458, Color.WHITE);
        cancelArrow.setLayoutParams(llCancelArrowParams);
        llCancel.addView(cancelArrow);

        tvCancel = new TextView(toolKit.context);
        tvCancel.setGravity(Gravity.CENTER);
        tvCancel.setTextColor(Color.WHITE);
        tvCancel.setTypeface(Font.LIGHT.get(toolKit.context));
        tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(14));
        tvCancel.setText(2131165274);
        llCancel.addView(tvCancel);

        /* Publish Button */
        FrameLayout.LayoutParams llPublishParams = new FrameLayout.LayoutParams(toolKit.size(280), toolKit.size(46));
        llPublishParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        llPublish = new LinearLayout(toolKit.context);
        llPublish.setOrientation(LinearLayout.HORIZONTAL);
        llPublish.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        llPublish.setBackgroundColor(Color.parseColor("#FF319992"));
        llPublish.setLayoutParams(llPublishParams);
        llPublish.setOnClickListener(PUBLISH_CLICK);
        flMain.addView(llPublish);

        tvPublish = new TextView(toolKit.context);
        tvPublish.setGravity(Gravity.CENTER);
        tvPublish.setTextColor(Color.WHITE);
        tvPublish.setTypeface(Font.LIGHT.get(toolKit.context));
        tvPublish.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(20));
        tvPublish.setText("Publish");
        llPublish.addView(tvPublish);

        LinearLayout.LayoutParams llPublishIconParams = new LinearLayout.LayoutParams(toolKit.size(20), toolKit.size(20));
        llPublishIconParams.leftMargin = toolKit.size(8);
        publishIcon = new Icon(toolKit.context, 2131165508, Color.WHITE);
        publishIcon.setLayoutParams(llPublishIconParams);
        llPublish.addView(publishIcon);
    }

    @Override
    public void onBackPressed() {
        // While the dialog is up, further back presses do nothing instead of opening it again.
        // Otherwise it shows the same dialog as the cancel row, but without hiding the keyboard
        // first.
        if (photoConfirmDialog.isShowing()) return;

        photoConfirmDialog.show("Do you want to publish media first?",
                new PhotoConfirmDialog.ConfirmButton(toolKit, "Go Back", toolKit.getColor(2131296322), DELETE_MEDIA, 0, null),
                new PhotoConfirmDialog.ConfirmButton(toolKit, "Publish", toolKit.getColor(2131296324), PUBLISH, 0, null));
    }

    @Override
    public void handlePendingNotificationSession(PendingNotificationSession pendingNotificationSession) {

    }

    @Override
    public boolean canHandleNotificationType(NotificationType notificationType, String objectId) {
        return true;
    }

    @Override
    public boolean handlePushGoto(GoToModel model) {
        return true;
    }

    /**
     * The preview loads the thumbnail file; the original and filtered paths are only logged here.
     */
    private void initImage() {
        /* Main Image */
        FrameLayout.LayoutParams flImageParams = new FrameLayout.LayoutParams(toolKit.size(251), toolKit.size(303));
        flImageParams.gravity = Gravity.CENTER;
        Log.d(".Photo.Debug.PublishSingle", "upload files: " + potentialUpload.getOriginalFile() + ", " + (potentialUpload.getFilteredFile() != null ? potentialUpload.getFilteredFile() : "null"));
        imgView = new SimpleSquareAsyncImageView(toolKit);
        imgView.setScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        imgView.setLayoutParams(flImageParams);
        imgView.setData(potentialUpload.getThumbnailFile());
        flMediaContainer.addView(imgView);
    }

    /**
     * Defaults to false and is set once in onCreate. onResume reads it to decide whether a video
     * view must be rebuilt.
     */
    boolean isVideo = false;

    @Override
    public void onPause() {
        if (vidView != null) {
            vidView.releasePlayer();
        }
        flMediaContainer.removeView(vidView);
        vidView = null;

        super.onPause();
    }

    @Override
    public void onResume() {
        // onResume also runs right after onCreate. vidView is already set then, so no second view
        // is added. After a pause it is null and is rebuilt, which picks up any trimmed file
        // written in the meantime.
        super.onResume();

        if (isVideo && vidView == null) {
            initVideo();
        }
    }

    /**
     * Each call adds a new PublishVideoView to the container, so the previous one has to be
     * removed first, as onPause does.
     */
    public void initVideo() {
        FrameLayout.LayoutParams flVideoParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, toolKit.size(303));
        flVideoParams.gravity = Gravity.BOTTOM;

        Log.d(".Photo.Debug.PublishSingle", "Video Path: " + potentialUpload.getOriginalFile());
        vidView = new PublishVideoView(toolKit);
        vidView.setLayoutParams(flVideoParams);
        // The trimmed file is used only if it is set and still exists on disk; otherwise the
        // original plays. video_thumb_seconds is passed in both cases.
        if (potentialUpload.getTrimmedVideoFile() != null && potentialUpload.getTrimmedVideoFile().exists()) {
            Log.d(".Photo.Debug.PublishSingle", "Video File Path trimmed: " + potentialUpload.getTrimmedVideoFile());
            vidView.setData(potentialUpload.getTrimmedVideoFile().getPath(), potentialUpload.uploadInfo.video_thumb_seconds);
        } else {
            Log.d(".Photo.Debug.PublishSingle", "Video File Path Original: " + potentialUpload.getOriginalFile());
            vidView.setData(potentialUpload.getOriginalFile().getPath(), potentialUpload.uploadInfo.video_thumb_seconds);
        }
        flMediaContainer.addView(vidView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("Photo.Debug.Upload.Lost", "PublishSinglePublish onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
        switch (requestCode) {
            case 100001:
                if (resultCode == RESULT_OK) {
                    if (imgView != null) {
                        BitmapFactory.Options o = new BitmapFactory.Options();
                        // With inJustDecodeBounds set, decodeFile fills only outWidth and
                        // outHeight and allocates no pixels.
                        o.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(potentialUpload.getFilteredFile().getPath(), o);

                        int scale = 1;
                        // The limits are 1920 high and 1080 wide, checked on the halved size, and
                        // doubling continues only while both halved sides stay above them. For
                        // example, an 8000×6000 (height×width) image halves to 4000×3000. At scale
                        // 1 both exceed the limits, so scale becomes 2 (2000×1500), then 4. At 4,
                        // 1000 is no longer above 1920, so scale ends at 4.
                        if (o.outHeight > 1920 || o.outWidth > 1080) {
                            int imageWidth = o.outWidth / 2;
                            int imageHeight = o.outHeight / 2;

                            while ((imageHeight / scale) > 1920 && (imageWidth / scale) > 1080) {
                                scale *= 2;
                            }
                        }

                        o.inSampleSize = scale;
                        o.inJustDecodeBounds = false;
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // A cancelled filter screen resets the preview to the thumbnail file.
                    imgView.setData(potentialUpload.getThumbnailFile());
                }
                break;
            case 100002:
                if (resultCode == RESULT_OK) {
                    // Only logs the frame time read back from uploadInfo; this handler itself
                    // changes nothing for code 100002.
                    Log.d(".Photo.Debug.PublishSingle", "Selected Frame: " + potentialUpload.uploadInfo.video_thumb_seconds);
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
