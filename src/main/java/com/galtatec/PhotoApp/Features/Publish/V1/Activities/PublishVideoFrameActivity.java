/*
 * Lets the user pick one still frame of an upload's video as its thumbnail. onCreate finds the
 * PotentialUpload in the upload session named by the intent bundle and builds the whole screen in
 * code: a full-size preview, a top bar with Cancel and Save, and a bottom bar with a seek bar and
 * a seconds label. onResume opens a MediaMetadataRetriever on the video and runs getFrame, which
 * passes the bitmap to FRAME_LISTENER for display; onPause releases the retriever, so frames are
 * fetched only between resume and pause. Letting go of the seek bar snaps it to a whole second and
 * fetches that frame, and Save writes the second to the upload info before finishing with
 * RESULT_OK.
 */
package com.galtatec.PhotoApp.Features.Publish.V1.Activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.Run;
import com.galtatec.PhotoApp.R;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Views.AsyncImageView;
import com.galtatec.PhotoApp.Features.Upload.Models.PotentialUpload;
import com.galtatec.PhotoApp.Features.Upload.Models.UploadSession;
import com.galtatec.PhotoApp.Features.Upload.UploadService;

public class PublishVideoFrameActivity extends AbstractActivity{

    private AsyncImageView largePreview;
    private SeekBar seekBar;
    private TextView tvTimeStamp;
    private TextView tvCancel, tvSave;
    private MediaMetadataRetriever mRetriever;
    private PotentialUpload potentialUpload;
    private RelativeLayout rlMain, rlHeader;
    private FrameLayout flSeekBar;
    private UploadSession upload;

    /**
     * Set to FRAME_LISTENER in onCreate, which runs before onResume, so it is in place before
     * getFrame first calls it.
     */
    private FrameRetrievedListener listener;
    // frameTime is in microseconds, as expected by MediaMetadataRetriever.getFrameAtTime
    private long videoDuration = -1, frameTime = 0;
    /**
     * Last frame fetched by getFrame.
     */
    private Bitmap selectedBitmap;

    @Override
    protected void onResume() {
        super.onResume();
        if (potentialUpload != null){
            // A new retriever is needed on each resume because onPause releases the old one and
            // clears the field.
            mRetriever = new MediaMetadataRetriever();
            // The trimmed file is used when it exists; if setting it as the source throws a
            // RuntimeException, the original file is used instead, and a failure on the original
            // is not caught here.
            if (potentialUpload.getTrimmedVideoFile() != null && potentialUpload.getTrimmedVideoFile().exists()){
                try {
                    mRetriever.setDataSource(potentialUpload.getTrimmedVideoFile().getPath());
                }catch(RuntimeException e){
                    mRetriever.setDataSource(potentialUpload.getOriginalFile().getPath());
                }
            }
            else mRetriever.setDataSource(potentialUpload.getOriginalFile().getPath());
            // Each path through getFrame ends in stopLoad on the UI thread, on success through
            // FRAME_LISTENER and on failure in its catch block.
            startLoad();
            // frameTime keeps its value across pause and resume, so coming back reloads the frame
            // last chosen; it starts at 0, the first frame.
            Run.now(getFrame);
        }
        else super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mRetriever != null){
            try{
                // A failed release is only logged, and the finally block clears the field in every
                // case.
                mRetriever.release();
            }catch(Exception e){
                Log.printStackTrace(e);
            }finally {
                mRetriever = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // A missing session id reads as 0.
        upload = UploadService.uploadSessions().getSession(bundle.getLong("tag_upload_session_id", 0));
        long uploadID = bundle.getLong("tag_upload_id", 0);
        // An upload id of 0 means none was passed.
        if (uploadID == 0) onBackPressed();
        potentialUpload = upload.getUpload(uploadID);
        Log.d(".Photo.Debug.ChoseFrame", "Video path: " + potentialUpload.getOriginalFile().getPath());
        listener = FRAME_LISTENER;

        // create Layouts
        rlMain = new RelativeLayout(toolKit.context);
        rlMain.setBackgroundColor(Color.BLACK);
        rlMain.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // Children added later to a RelativeLayout draw above earlier ones, so the header and seek
        // bar bar are drawn over the preview.
        toolKit.contentView.getContentView().addView(rlMain);

        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        largePreview = new AsyncImageView(toolKit.context);
        // CENTER_CROP fills the screen and cuts off whatever part of the frame does not fit.
        largePreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        largePreview.setLayoutParams(rlParams);
        rlMain.addView(largePreview);

        RelativeLayout.LayoutParams rlBottomParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, toolKit.size(50));
        rlBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        flSeekBar = new FrameLayout(toolKit.context);
        flSeekBar.setLayoutParams(rlBottomParams);
        flSeekBar.setBackgroundColor(Color.BLACK);
        rlMain.addView(flSeekBar);
        // Must run after flSeekBar exists, since it adds the seek bar to it; the label added next
        // sits to the right of the centred bar.
        setSeekBar();

        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        flParams.rightMargin = toolKit.size(15);
        flParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        tvTimeStamp = new TextView(toolKit.context);
        tvTimeStamp.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(18));
        tvTimeStamp.setTextColor(Color.WHITE);
        tvTimeStamp.setGravity(Gravity.CENTER);
        tvTimeStamp.setTypeface(Font.REGULAR.get(toolKit.context));
        // The label shows whole seconds, and "0" matches the starting frameTime of 0.
        tvTimeStamp.setText("0");
        tvTimeStamp.setLayoutParams(flParams);
        flSeekBar.addView(tvTimeStamp);

        // The same variable is reused for the header: 49 units high and aligned to the top of the
        // screen.
        rlBottomParams = LayoutHelper.paramsR(
                RelativeLayout.LayoutParams.MATCH_PARENT, toolKit.size(49), 0, 0, 0, 0, new int[]{RelativeLayout.ALIGN_PARENT_TOP});

        rlHeader = new RelativeLayout(toolKit.context);
        rlHeader.setLayoutParams(rlBottomParams);
        rlHeader.setBackgroundColor(Color.BLACK);
        rlMain.addView(rlHeader);

        RelativeLayout.LayoutParams rlCancelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlCancelParams.topMargin = toolKit.size(15);
        rlCancelParams.leftMargin = toolKit.size(15);
        rlCancelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rlCancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tvCancel = new TextView(toolKit.context);
        tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(20));
        tvCancel.setTextColor(Color.parseColor("#FF68D8B2"));
        tvCancel.setText(toolKit.getString(R.string.cancelText));
        tvCancel.setTypeface(Font.LIGHT.get(toolKit.context));
        tvCancel.setLayoutParams(rlCancelParams);
        tvCancel.setOnClickListener(CANCEL);
        rlHeader.addView(tvCancel);

        RelativeLayout.LayoutParams rlSaveParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlSaveParams.topMargin = toolKit.size(15);
        rlSaveParams.rightMargin = toolKit.size(15);
        rlSaveParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rlSaveParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tvSave = new TextView(toolKit.context);
        tvSave.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(20));
        tvSave.setTextColor(Color.parseColor("#FF68D8B2"));
        tvSave.setText(toolKit.getString(R.string.save));
        tvSave.setTypeface(Font.LIGHT.get(toolKit.context));
        tvSave.setLayoutParams(rlSaveParams);
        tvSave.setOnClickListener(SAVE);
        rlHeader.addView(tvSave);
    }

    /**
     * Takes the SeekBar out of the inflated frame_chooser layout, sizes and centres it, gives it a
     * two-layer track and a round white thumb, and adds it to flSeekBar.
     */
    private void setSeekBar() {
        LayoutInflater inflater = (LayoutInflater) toolKit.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View main = inflater.inflate(R.layout.frame_chooser, null);
        FrameLayout.LayoutParams seekBarParams = new FrameLayout.LayoutParams(
                toolKit.size(220), toolKit.size(25));
        seekBarParams.gravity = Gravity.CENTER;
        seekBar = (SeekBar) main.findViewById(R.id.seek_bar);
        seekBar.setMinimumHeight(toolKit.size(25));
        seekBar.setLayoutParams(seekBarParams);
        seekBar.setPadding(15, 0, 15, 0);
        seekBar.setThumbOffset(0);
        seekBar.setOnSeekBarChangeListener(SEEKER);

        // The progress and background lines come from the styled_seekbar layers by id, and each is
        // given a stroke 2 units wide.
        LayerDrawable layers = (LayerDrawable) getResources().getDrawable(R.drawable.styled_seekbar);
        GradientDrawable progressLine = (GradientDrawable) ((GradientDrawable)
                (layers.findDrawableByLayerId(R.id.progressLine)));
        progressLine.setStroke(toolKit.size(2), Color.parseColor("#FF68D8B2"));
        GradientDrawable backgroundLine = (GradientDrawable) ((GradientDrawable)
                (layers.findDrawableByLayerId(R.id.backgroundLine)));
        backgroundLine.setStroke(toolKit.size(2), Color.WHITE);
        // A ClipDrawable shows only the left part of the line in proportion to its level, so the
        // green progress line covers the white line only up to the thumb.
        final ClipDrawable clip = new ClipDrawable(
                progressLine, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        clip.setColorFilter(Color.parseColor("#FF68D8B2"), PorterDuff.Mode.MULTIPLY);
        LayerDrawable mLayer = new LayerDrawable(new Drawable[]{backgroundLine, clip});
        seekBar.setProgressDrawable(mLayer);
        // thumb
        GradientDrawable thumb = new GradientDrawable();
        thumb.setColor(0xFFFFFFFF);
        thumb.setSize(toolKit.size(15), toolKit.size(15));
        thumb.setShape(GradientDrawable.OVAL);
        seekBar.setThumb(thumb);
        flSeekBar.addView(seekBar);
    }

    /**
     * Reads the duration once, fetches the frame at frameTime and hands it to the listener.
     */
    private Runnable getFrame = new Runnable() {
        @Override
        public void run() {
            try{
                if (videoDuration < 0 ){
                    videoDuration = Long.parseLong(mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    Log.d(".Photo.Debug.ChoseFrame", "Video Duration from parsed Long: " + videoDuration);
                    // The bar's maximum is the duration in milliseconds, so its progress is in
                    // milliseconds too; a 12.5 s video gives a max of 12500.
                    seekBar.setMax((int)videoDuration);
                }
                Log.d(".Photo.Debug.ChoseFrame", "Video Frame at time: " + frameTime);
                // frameTime is in microseconds, and OPTION_CLOSEST_SYNC returns the sync frame
                // nearest to that time, so the image can come from a little before or after the
                // chosen second.
                selectedBitmap = mRetriever.getFrameAtTime(
                        frameTime, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                Log.d(".Photo.Debug.ChoseFrame", "Bitmap Size: " + selectedBitmap.getWidth() + "x" + selectedBitmap.getHeight());
                listener.onFrameRetrieved(selectedBitmap);
            }catch(Exception e){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoad();
                    }
                });
                Log.printStackTrace(e);
            }
        }
    };

    private View.OnClickListener CANCEL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Leaves the upload info unchanged.
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    private View.OnClickListener SAVE = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Microseconds to whole seconds: 3000000 gives 3. frameTime is always a whole number
            // of seconds, so the division drops nothing.
            potentialUpload.uploadInfo.video_thumb_seconds = (int)(frameTime/1000000);
            setResult(RESULT_OK);
            finish();
        }
    };

    private FrameRetrievedListener FRAME_LISTENER = new FrameRetrievedListener() {
        @Override
        public void onFrameRetrieved(final Bitmap bm) {
            // Views may only be changed on the UI thread, and the frame may be delivered from
            // another one.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopLoad();
                    largePreview.setData(bm);
                }
            });
        }
    };

    private SeekBar.OnSeekBarChangeListener SEEKER = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            // Every release of the thumb fetches a new frame, so loading starts here and getFrame
            // ends it.
            startLoad();
            // snap the progress to whole seconds
            long current = Math.round(((float)seekBar.getProgress())/1000) * 1000L;
            Log.d(".Photo.Debug.ChoseFrame", "Current time in millis: " + current);
            // Moves the thumb to the snapped position, so it matches the label and the frame
            // shown.
            seekBar.setProgress((int)current);
            tvTimeStamp.setText(current/1000 + "");
            // Milliseconds to the microseconds getFrameAtTime expects: 3000 becomes 3000000.
            frameTime = current * 1000;
            Run.now(getFrame);
        }
    };


    @Override
    public void onBackPressed() {
        // The back key gives the same RESULT_CANCELED as Cancel.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Lets getFrame hand off each fetched frame without touching any views itself.
     */
    private interface FrameRetrievedListener{
        public void onFrameRetrieved(Bitmap bm);
    }
}
