/*
 * Trims the first pending video of an upload session to at most 60 seconds before it is uploaded.
 * onCreate finds the session from the intent extra and builds a black full-screen layout in code:
 * a VideoTrimFrame player, a VideoTrimTimeBar along the bottom, and a header with a title and
 * Next. The player reports its duration through VIDEO_LISTENER, which sets up the time bar once.
 * Handle drags on the bar come back through TRIM_LISTENER, which moves the player to the changed
 * handle and stores startTime and endTime. Next checks the length, waits on a Runnable until the
 * upload is ready, then calls VideoTrim.startTrim; its callbacks finish with 200005 or show an
 * error, and back finishes with 200006.
 */
package com.galtatec.PhotoApp.Features.Publish.V1.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Features.Publish.V1.Views.TimeBar;
import com.galtatec.PhotoApp.Features.Publish.V1.Views.VideoTrim;
import com.galtatec.PhotoApp.Features.Publish.V1.Views.VideoTrimFrame;
import com.galtatec.PhotoApp.Features.Publish.V1.Views.VideoTrimTimeBar;
import com.galtatec.PhotoApp.Features.Upload.Models.PotentialUpload;
import com.galtatec.PhotoApp.Features.Upload.Models.UploadSession;
import com.galtatec.PhotoApp.Features.Upload.UploadService;

public class PublishTrimVideoActivity extends AbstractActivity implements VideoTrim.VideoTrimResultListener {

    private RelativeLayout rlMain;
    private RelativeLayout rlHeader;
    private TextView tvHeader;
    private TextView tvNext;
    private VideoTrimFrame frameView;
    private VideoTrimTimeBar timeBar;
    private FrameLayout flTime;


    /**
     * Session found from the intent; potentialUpload is its first pending upload, which is the
     * video that gets trimmed.
     */
    private UploadSession upload;
    private PotentialUpload potentialUpload;

    private boolean isPlaying = false;
    /**
     * Positions are compared against 60000 as a 60-second limit, so times here are in
     * milliseconds.
     */
    private int videoDuration = -1;
    private long frameTime = 0;

    /**
     * Trim bounds; the initial values are replaced by the time bar's values in onScrubbingEnd or
     * by the player's positions when Next is tapped.
     */
    private int startTime = 0;
    private int endTime = 59;
    /**
     * Makes sure the time bar's range is set only on the first onVideoReady call.
     */
    private boolean isTimeBarInit = false;

    @Override
    protected void onResume() {
        super.onResume();

        // The player content is set on every resume because onPause releases the player. If
        // onCreate exited early, potentialUpload is null and the activity goes back through the
        // parent's handler, which skips the 200006 result set in this class's override.
        if (potentialUpload != null) {
            frameView.setContent(potentialUpload.getOriginalFile().getPath());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // frameView is null when onCreate returned before building views.
        if (frameView != null) {
            frameView.releasePlayer();
        }
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();

        // A missing extras bundle, or no session for the ID (0 if absent), goes back with 200006
        // before any view is built.
        if (b == null) {
            onBackPressed();
            return;
        }

        upload = UploadService.uploadSessions().getSession(b.getLong("tag_upload_session_id", 0));

        if (upload == null) {
            onBackPressed();
            return;
        }

        // Only the first potential upload is used, so the session must hold at least one.
        potentialUpload = upload.potentialUploads().get(0);
        Log.d(".Photo.Debug.VideoTrim", "Video path: " + potentialUpload.getOriginalFile().getPath());

        //root view
        rlMain = new RelativeLayout(toolKit.context);
        rlMain.setBackgroundColor(Color.BLACK);
        rlMain.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));

        toolKit.contentView.getContentView().addView(rlMain);

        //header
        rlHeader = new RelativeLayout(toolKit.context);
        rlHeader.setBackgroundColor(Color.BLACK);
        rlHeader.setLayoutParams(new RelativeLayout.LayoutParams(-1, toolKit.size(50.0F)));

        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(-2, -2);
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        //header title
        tvHeader = new TextView(toolKit.context);
        tvHeader.setTextColor(Color.WHITE);
        tvHeader.setTypeface(Font.LIGHT.get(toolKit.context));
        tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(20.0F));
        tvHeader.setGravity(Gravity.CENTER);
        tvHeader.setText(toolKit.getString(2131165638));
        tvHeader.setLayoutParams(rlParams);

        rlHeader.addView(tvHeader);

        //header next
        RelativeLayout.LayoutParams rlNextParams = new RelativeLayout.LayoutParams(-2, -2);
        rlNextParams.rightMargin = toolKit.size(12.0F);
        rlNextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlNextParams.addRule(RelativeLayout.CENTER_VERTICAL);

        tvNext = new TextView(toolKit.context);
        tvNext.setGravity(Gravity.CENTER);
        tvNext.setTypeface(Font.LIGHT.get(toolKit.context));
        tvNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(20.0F));
        tvNext.setTextColor(Color.parseColor("#FFEEA848"));
        tvNext.setText(toolKit.getString(2131165275));
        tvNext.setLayoutParams(rlNextParams);

        tvNext.setOnClickListener(NEXT_CLICK);

        rlHeader.addView(tvNext);

        //video frame
        RelativeLayout.LayoutParams rlFFParams = new RelativeLayout.LayoutParams(-1, -1);
        rlFFParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // VIDEO_LISTENER and TRIM_LISTENER are field initializers, so they are already set when
        // onCreate runs.
        frameView = new VideoTrimFrame(toolKit, VIDEO_LISTENER);
        frameView.setLayoutParams(rlFFParams);

        rlMain.addView(frameView);

        //time bar frame
        RelativeLayout.LayoutParams rlTimeParams = new RelativeLayout.LayoutParams(-1, toolKit.size(60.0F));
        rlTimeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        flTime = new FrameLayout(toolKit.context);
        flTime.setBackgroundColor(Color.BLACK);
        flTime.setLayoutParams(rlTimeParams);

        rlMain.addView(flTime);

        FrameLayout.LayoutParams flTimeParams = new FrameLayout.LayoutParams(-1, toolKit.size(60.0F));
        flTimeParams.gravity = Gravity.CENTER;
        flTimeParams.leftMargin = toolKit.size(12.0F);
        flTimeParams.rightMargin = toolKit.size(12.0F);

        timeBar = new VideoTrimTimeBar(toolKit, TRIM_LISTENER);
        timeBar.setLayoutParams(flTimeParams);

        flTime.addView(timeBar);

        //add header last for Z
        rlMain.addView(rlHeader);
    }

    @Override
    public void onBackPressed() {
        // Set before super so the caller receives 200006; the early exits in onCreate also pass
        // through here.
        setResult(200006);
        super.onBackPressed();
    }

    private View.OnClickListener NEXT_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Reads the bounds from the player, not from the stored fields. A span over 60000,
            // such as 0 to 61000, only shows a toast.
            startTime = (int) frameView.getStartPosition();
            endTime = (int) frameView.getEndPosition();

            if(endTime-startTime > 60000) {

                toolKit.shortToast("Please trim your video to a maximum length of 60 seconds. " );

            } else {

                startLoad();

                // The Runnable polls every 50 ms until the upload is initialized or its copy has
                // failed, then starts the trim. Any UI work from it is posted back through
                // runOnUiThread.
                Run.now(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("Debug.Video", "PublishTrimVideoActivity checking init");

                        while (!potentialUpload.isInitialized() && !potentialUpload.copyFailed()) {
                            Run.sleep(50);
                        }

                        Log.v("Debug.Video", "PublishTrimVideoActivity after checking init");

                        Log.d(".Photo.Debug.VideoTrim", "Start position: " + startTime + " End position: " + endTime);
                        try {
                            // Passing this as the listener routes the result to onVideoTrimmed or
                            // onVideoTrimFailed; an exception thrown by the call is handled here
                            // instead.
                            VideoTrim.startTrim(potentialUpload.getOriginalFile(), potentialUpload.getTrimmedVideoFile(), startTime, endTime, PublishTrimVideoActivity.this);
                        } catch (Exception ex) {
                            Log.printStackTrace(ex);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopLoad();
                                    toolKit.shortToast("Unable to trim video");
                                }
                            });
                        }
                    }
                });
            }
        }
    };

    //listens to touch events in the time scrubber
    private TimeBar.VideoTrimListener TRIM_LISTENER = new TimeBar.VideoTrimListener() {
        //user has touched scrubber
        @Override
        public void onScrubbingStart() {

        }

        @Override
        public void onScrubbingMove(int time) {

        }

        // Compares the new bounds with the stored ones to find which handle moved; if both
        // changed, the start handle wins. For example, stored 0–59000 and new 5000–59000 move the
        // player to 5000. Both fields are then updated.
        @Override
        public void onScrubbingEnd(int time, int start, int end) {
            Log.d(".Photo.Debug.VideoTrim", "onScrubberEnd Time: " + time + " Start: " + start + " End: " + end);

            //move the frame to whichever trim handle changed
            if (startTime != start) {
                frameTime = start;
                frameView.setStartPosition(frameTime, true);
            } else if (endTime != end) {
                frameTime = end;
                frameView.setEndPosition(frameTime, true);
            }

            //update scrub times
            startTime = start;
            endTime = end;
        }

        @Override
        public void onStartTrimScrubberMoved(int time) {

        }

        @Override
        public void onEndTrimScrubberMoved(int time) {

        }
    };

    private VideoTrimFrame.VideoFrameTrimListener VIDEO_LISTENER = new VideoTrimFrame.VideoFrameTrimListener() {
        // On the first call the bar spans 0 to the duration. A span over 60000 places the end
        // handle at 60000, so a 90000 video starting at 0 gets handles at 0 and 60000. Later calls
        // only update videoDuration.
        @Override
        public void onVideoReady(long duration, long startPosition, long endPosition) {
            videoDuration = (int) duration;

            //only set the scale on the top end if greater than scrub delta, otherwise set both
            if (!isTimeBarInit && (endPosition - startPosition) > 60000) {
                timeBar.setTime(0, videoDuration, (int) startPosition, 60000);
            } else if (!isTimeBarInit && (endPosition - startPosition) <= 60000) {
                timeBar.setTime(0, videoDuration, (int) startPosition, (int) endPosition);
            }

            isTimeBarInit = true;
        }

        @Override
        public void onPlayStateChanged(boolean playWhenReady) {
            // Scrubbing is turned off while the video plays and turned back on when it stops.
            isPlaying = playWhenReady;
            timeBar.setCanScrub(!playWhenReady);
        }
    };

    /**
     * Stops the loader and finishes with 200005, posting this work to the UI thread through
     * runOnUiThread.
     */
    @Override
    public void onVideoTrimmed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopLoad();
                setResult(200005);
                finish();
            }
        });

    }

    @Override
    public void onVideoTrimFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopLoad();
                toolKit.shortToast("An error occured while trimming this video. Please try again.");
            }
        });


        Log.d(".Photo.Debug.VideoTrim", "Video Trim Failed");
    }

}
