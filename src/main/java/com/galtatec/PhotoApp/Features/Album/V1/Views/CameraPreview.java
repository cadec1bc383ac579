/*
 * Drives one camera on a SurfaceView. Surface callbacks start the preview once the holder exists,
 * and the preview's rotation, which it computes, is also used for JPEG rotation, the recorder's
 * orientation hint and the stitched video. Each record() call toggles between recording and
 * stopping, and the camera is unlocked to the MediaRecorder while recording and locked again after
 * it. Finished parts collect in videoFiles in recording order, and finalizeVideo muxes them back
 * to back into one MP4 before handing it to the upload session. Touches pass through a pinch
 * detector first, then through a tap and fling detector, which call focus() and zoom().
 */
package com.galtatec.PhotoApp.Features.Album.V1.Views;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.File.Media.MediaType;
import com.galtatec.Library.Utils.Run;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Features.Upload.Models.UploadSession;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera preview of the capture screens. Shows the open camera, takes JPEGs into the photo capture
 * directory, records video parts into the session's video parts directory and stitches them into
 * one video. Tap focuses, pinch zooms, a left fling is reported as a swipe.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public interface CameraListener {
        void onPreviewReady();
        void onSettingsReady();
        void onZoomed(float zoomRatio);
        void onPictureTaken(File picture);
        void onStartPreviewFailed();
        void onStartRecording();
        void onStopRecording(File videoFile);
        void onSwipeLeft();
        void onFocus(float x, float y);
        void onFocusCompleted();
        void onVideoStitchCompleted(boolean isSuccess);
    }

    //<editor-fold desc="Variables">
    private final UploadSession uploadSession;
    private final CameraListener listener;
    private final SurfaceHolder holder;

    private Camera camera;
    private MediaRecorder recorder;
    private int cameraId;
    /**
     * Clockwise rotation in degrees, 0 to 270, set by setCameraDisplayOrientation. It is applied
     * to pictures, the recorder hint and the muxer hint.
     */
    private int orientation = 0;
    /**
     * When true, the preview is not restarted after a picture, so it stays frozen on the captured
     * frame.
     */
    private boolean oneShot = false;
    /**
     * Volatile so that a value set from another thread is seen by the surface callbacks.
     */
    private volatile boolean isFinishing = false;
    private boolean isRecording = false;
    /**
     * File of the part currently being recorded. It only becomes a kept part once stop succeeds.
     */
    private File currentPart;
    /**
     * Parts in the order they were recorded, which is also the order in which they are joined.
     */
    private final List<File> videoFiles = new ArrayList<>();
    //</editor-fold>

    public CameraPreview(Context context, Camera camera, MediaRecorder recorder, UploadSession uploadSession, int cameraId, CameraListener listener) {
        super(context);
        this.camera = camera;
        this.recorder = recorder;
        this.uploadSession = uploadSession;
        this.cameraId = cameraId;
        this.listener = listener;

        holder = getHolder();
        // Registers the callbacks, so the preview starts only once the surface has been created.
        holder.addCallback(this);
    }

    //<editor-fold desc="Camera">
    /**
     * Takes the camera and applies continuous focus and the largest picture size it offers.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        if (camera == null)
            return;
        try {
            Camera.Parameters parameters = camera.getParameters();
            // The mode is only set when the device lists it. Otherwise the camera keeps its
            // current focus mode.
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            Camera.Size largest = null;
            if (parameters.getSupportedPictureSizes() != null) {
                for (Camera.Size size : parameters.getSupportedPictureSizes()) {
                    // Compares by pixel area, so for example 4000x3000 (12,000,000) beats
                    // 4608x2176 (10,027,008) even though the second is wider.
                    if (largest == null || size.width * size.height > largest.width * largest.height)
                        largest = size;
                }
            }
            if (largest != null)
                parameters.setPictureSize(largest.width, largest.height);
            camera.setParameters(parameters);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        // Reported even when reading or applying the parameters failed and the camera kept its
        // defaults.
        listener.onSettingsReady();
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public SurfaceHolder getSurfaceHolder() {
        return holder;
    }

    public void setOneShot(boolean oneShot) {
        this.oneShot = oneShot;
    }

    public void setIsFinishing(boolean isFinishing) {
        this.isFinishing = isFinishing;
    }

    /**
     * Turns the preview to the screen's rotation and records the rotation for pictures and video.
     */
    public void setCameraDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // getRotation returns 0 to 3, for example ROTATION_270 = 3, so degrees becomes 270.
        int degrees = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;

        int display;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera example: sensor 270 and screen 90 give orientation 0 and display 0.
            // Sensor 270 and screen 0 give orientation 270 and display 90, which makes up for the
            // mirrored preview.
            orientation = (info.orientation + degrees) % 360;
            display = (360 - orientation) % 360;
        } else {
            // Back camera example: sensor 90 and screen 270 give (90 - 270 + 360) % 360 = 180,
            // used for both the picture and the display. Adding 360 keeps the value from going
            // negative.
            orientation = (info.orientation - degrees + 360) % 360;
            display = orientation;
        }
        camera.setDisplayOrientation(display);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(orientation);
        camera.setParameters(parameters);
    }

    public void startPreview() {
        try {
            // The holder must be attached before startPreview. Any failure in these steps is
            // reported through onStartPreviewFailed instead of being thrown.
            camera.setPreviewDisplay(holder);
            setCameraDisplayOrientation();
            camera.startPreview();
            listener.onPreviewReady();
        } catch (Exception e) {
            Log.printStackTrace(e);
            listener.onStartPreviewFailed();
        }
    }

    /**
     * Stops the preview and releases the camera for other applications.
     */
    public void releaseCamera() {
        if (camera != null) {
            // The preview is stopped before release, and the field is cleared so later calls see
            // that there is no camera.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The preview is not started while the screen is finishing or before a camera has been
        // supplied.
        if (!isFinishing && camera != null)
            startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview is left alone while a recording is running, and when there is no usable
        // surface.
        if (isFinishing || camera == null || isRecording || holder.getSurface() == null)
            return;
        try {
            // Stopping a preview that is not running may throw. That is ignored, because the
            // preview is started again right after.
            camera.stopPreview();
        } catch (Exception ignore) {
        }
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
    //</editor-fold>

    //<editor-fold desc="Picture">
    /**
     * Takes a JPEG, writes it off the UI thread and hands the file to the listener on the UI
     * thread. Unless one-shot, the preview starts again for the next picture.
     */
    public void capture() {
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {
                // takePicture stops the preview, so it is restarted here unless only one shot was
                // wanted.
                if (!oneShot)
                    camera.startPreview();

                Run.now(new Runnable() {
                    @Override
                    public void run() {
                        final File picture = new File(ToolKit.directories.PHOTO_CAPTURE_DIRECTORY, uploadSession.getImageCaptureFileName() + ".jpg");
                        try {
                            // Creates the capture directory if needed. If writing fails, the
                            // listener is never called for this picture.
                            picture.getParentFile().mkdirs();
                            FileOutputStream out = new FileOutputStream(picture);
                            out.write(data);
                            out.close();
                        } catch (Exception e) {
                            Log.printStackTrace(e);
                            return;
                        }
                        Run.ui(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPictureTaken(picture);
                            }
                        });
                    }
                });
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc="Video">
    /**
     * Starts recording a new part, or stops the part being recorded.
     */
    public void record() {
        if (isRecording) {
            stopRecording();
            return;
        }
        try {
            // The camera must be unlocked before the recorder can take it, and releaseRecorder
            // locks it again.
            camera.unlock();
            if (recorder == null)
                recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder requires the sources to be set before setProfile, and setProfile
            // before the output file and prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));
            // Parts are named by the current time in milliseconds, inside the session's parts
            // directory.
            currentPart = new File(uploadSession.getVideoPartsDir(), "part_" + System.currentTimeMillis() + ".mp4");
            recorder.setOutputFile(currentPart.getPath());
            recorder.setPreviewDisplay(holder.getSurface());
            recorder.setOrientationHint(orientation);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.printStackTrace(e);
            // On any failure the recorder is reset and the camera relocked, and isRecording stays
            // false.
            releaseRecorder();
            return;
        }
        isRecording = true;
        listener.onStartRecording();
    }

    /**
     * A part too short to hold any frame is dropped and reported as null.
     */
    private void stopRecording() {
        // The part is copied to a local first, so that it can be set to null when the part is
        // dropped.
        File part = currentPart;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded. In
            // that case the file is deleted and never added to videoFiles.
            recorder.stop();
            videoFiles.add(part);
        } catch (RuntimeException e) {
            Log.printStackTrace(e);
            part.delete();
            part = null;
        }
        releaseRecorder();
        isRecording = false;
        listener.onStopRecording(part);
    }

    private void releaseRecorder() {
        if (recorder != null) {
            // Reset comes before release, and the camera is locked back only if it has not already
            // been released.
            recorder.reset();
            recorder.release();
            recorder = null;
            if (camera != null)
                camera.lock();
        }
    }

    /**
     * Ends any recording and frees the recorder; the recorded parts are kept.
     */
    public void releaseVideo() {
        if (isRecording)
            stopRecording();
        else
            releaseRecorder();
    }

    public int getNumVideos() {
        return videoFiles.size();
    }

    public List<File> getVideoFiles() {
        // This is the live list, not a copy, so changes made through it affect what finalizeVideo
        // joins.
        return videoFiles;
    }

    /**
     * Deletes every recorded part file and empties the list, so the part count drops to zero.
     */
    public void removeFileParts() {
        for (File part : videoFiles)
            part.delete();
        videoFiles.clear();
    }

    /**
     * Joins the recorded parts, one after the other, into one video in the video capture directory
     * and adds it to the upload session.
     */
    public final Runnable finalizeVideo = new Runnable() {
        @Override
        public void run() {
            boolean isSuccess = false;
            try {
                // Runs on whatever thread executes the Runnable, and the listener is called on
                // that same thread. With no parts, stitch fails on the first part, and this is
                // reported as false.
                File video = new File(ToolKit.directories.VIDEO_CAPTURE_DIRECTORY, uploadSession.getVideoCaptureFileName() + ".mp4");
                video.getParentFile().mkdirs();
                // Stitches a snapshot of the list, so parts added while this runs are not joined.
                stitch(new ArrayList<>(videoFiles), video);
                uploadSession.addUpload(video, null, MediaType.VIDEO_MP4);
                isSuccess = true;
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
            listener.onVideoStitchCompleted(isSuccess);
        }
    };

    private void stitch(List<File> parts, File video) throws Exception {
        // The output tracks are taken only from the first part's formats, and later parts are
        // written into those same tracks.
        MediaMuxer muxer = new MediaMuxer(video.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        muxer.setOrientationHint(orientation);
        int videoTrack = -1, audioTrack = -1;

        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(parts.get(0).getPath());
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // Only the first video track and the first audio track are kept. Other tracks are
            // skipped here and again in the copy loop.
            if (mime.startsWith("video/") && videoTrack < 0)
                videoTrack = muxer.addTrack(format);
            else if (mime.startsWith("audio/") && audioTrack < 0)
                audioTrack = muxer.addTrack(format);
        }
        extractor.release();
        muxer.start();

        ByteBuffer buffer = ByteBuffer.allocate(4 * 1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long offsetUs = 0;
        for (File part : parts) {
            extractor = new MediaExtractor();
            extractor.setDataSource(part.getPath());
            // Starting endUs at the offset means a part with no samples still moves the next part
            // forward by one frame gap.
            long endUs = offsetUs;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                // Maps each input track to the output track of its kind. Other tracks map to -1
                // and are skipped.
                int track = mime.startsWith("video/") ? videoTrack : mime.startsWith("audio/") ? audioTrack : -1;
                if (track < 0)
                    continue;
                extractor.selectTrack(i);
                // readSampleData returns -1 at the end of the selected track, which ends this
                // loop.
                while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                    info.offset = 0;
                    // Shifts the part onto the shared timeline. Example: if the first part's last
                    // sample is at 4,966,667 µs, the second part starts at 5,000,000 µs.
                    info.presentationTimeUs = offsetUs + extractor.getSampleTime();
                    // Only the sync flag is carried over, translated into the muxer's key-frame
                    // flag.
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(track, buffer, info);
                    endUs = Math.max(endUs, info.presentationTimeUs);
                    extractor.advance();
                }
                // One track is selected at a time, so within each part all video is written before
                // all audio.
                extractor.unselectTrack(i);
            }
            extractor.release();
            // the next part starts one 30 fps frame after this one's last sample
            offsetUs = endUs + 33333;
        }
        // Stopping the muxer finishes the MP4, and the file is only complete after this call.
        muxer.stop();
        muxer.release();
    }
    //</editor-fold>

    //<editor-fold desc="Gestures">
    private final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector receive the rest of the gesture, including
            // taps and flings.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            focus(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Counts as a left swipe only when the leftward travel is greater than the vertical
            // travel. For example, 200 px left and 50 px down qualifies. e1 can be null, and such
            // a fling is ignored.
            if (e1 != null && e1.getX() - e2.getX() > Math.abs(e1.getY() - e2.getY()))
                listener.onSwipeLeft();
            return true;
        }
    });

    private final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoom(detector.getScaleFactor());
            return true;
        }
    });

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pinch detector always sees the event, while tap and fling detection are skipped
        // during a pinch, so a pinch does not also focus.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress())
            gestureDetector.onTouchEvent(event);
        return true;
    }

    private void focus(float x, float y) {
        // Focus is ignored while recording.
        if (camera == null || isRecording)
            return;
        listener.onFocus(x, y);
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    camera.cancelAutoFocus();
                    listener.onFocusCompleted();
                }
            });
        } catch (Exception e) {
            Log.printStackTrace(e);
            // If autoFocus throws, completion is still reported, so the focus indicator started by
            // onFocus is always closed.
            listener.onFocusCompleted();
        }
    }

    /**
     * Moves the zoom one step in the pinch's direction and reports the zoom ratio, e.g. 1.5.
     */
    private void zoom(float scaleFactor) {
        // A scale factor of exactly 1 means there was no pinch movement, so nothing is changed.
        if (camera == null || scaleFactor == 1f)
            return;
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported())
                return;
            // Each pinch event moves the zoom by one step, clamped to 0..getMaxZoom(). For
            // example, zoom 0 with a pinch in stays at 0.
            int zoom = Math.max(0, Math.min(parameters.getMaxZoom(), parameters.getZoom() + (scaleFactor > 1f ? 1 : -1)));
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
            // Zoom ratios are given in hundredths, so 250 is reported as 2.5.
            listener.onZoomed(parameters.getZoomRatios().get(zoom) / 100f);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }
    //</editor-fold>
}
