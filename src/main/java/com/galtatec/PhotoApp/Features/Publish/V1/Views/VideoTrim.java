/*
 * Copies the audio and video samples of src that lie between startMs and endMs into a new MP4 at
 * dst. A MediaExtractor reads the samples and a MediaMuxer writes them, and the listener is then
 * told the outcome on the calling thread. Each audio or video track is selected in the extractor
 * and gets a matching muxer track before the muxer starts. The trim counts as done only once the
 * muxer has stopped without error. Any exception leaves it failed, and both objects are released
 * before the listener is called.
 */
package com.galtatec.PhotoApp.Features.Publish.V1.Views;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.galtatec.Library.Debug.Log;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Cuts a video file to a span by copying its audio and video samples into a new MP4, without
 * re-encoding. The copy starts at the last sync frame at or before the start, so the first frame
 * decodes.
 */
public class VideoTrim {

    public interface VideoTrimResultListener {
        void onVideoTrimmed();
        void onVideoTrimFailed();
    }

    /**
     * This is the starting size of the one sample buffer. It is raised to the largest
     * KEY_MAX_INPUT_SIZE that any selected track declares, so the largest sample fits.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;

    /**
     * Runs on the calling thread (callers call it from Run.now) and reports to the listener.
     */
    public static void startTrim(File src, File dst, int startMs, int endMs, VideoTrimResultListener listener) {
        // Set only after muxer.stop() returns, and it alone decides which listener method runs.
        boolean trimmed = false;
        MediaExtractor extractor = new MediaExtractor();
        // Stays null if the extractor or the constructor throws first, which is why finally checks
        // it before releasing.
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(src.getPath());
            muxer = new MediaMuxer(dst.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            int trackCount = extractor.getTrackCount();
            // Maps the extractor's track index to the muxer's track index. Slots for skipped
            // tracks stay 0 but are never read, because only selected tracks yield samples.
            int[] muxerTracks = new int[trackCount];
            int bufferSize = DEFAULT_BUFFER_SIZE;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Tracks with no mime, or of any kind other than audio or video, are neither
                // selected nor added to the muxer.
                if (mime == null || !(mime.startsWith("video/") || mime.startsWith("audio/")))
                    continue;
                extractor.selectTrack(i);
                muxerTracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE))
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                // The rotation is carried into the output so it plays upright. If several tracks
                // declare one, the last track's value is kept.
                if (format.containsKey(MediaFormat.KEY_ROTATION))
                    muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
            }

            // Milliseconds become microseconds here, so startMs 2500 seeks to 2,500,000 µs.
            // SEEK_TO_PREVIOUS_SYNC moves back to the last sync sample at or before that time.
            extractor.seekTo(startMs * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // The muxer must start after every addTrack and setOrientationHint call, since
            // MediaMuxer accepts neither once started.
            muxer.start();

            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                info.offset = 0;
                // readSampleData returns a negative size once no samples remain, which ends the
                // copy at the end of the file.
                info.size = extractor.readSampleData(buffer, 0);
                if (info.size < 0)
                    break;
                // Presentation times are copied unchanged from the source, not shifted to begin at
                // zero.
                info.presentationTimeUs = extractor.getSampleTime();
                // With endMs 5000, the first sample of any track past 5,000,000 µs ends the loop,
                // and a sample at exactly 5,000,000 µs is still written.
                if (info.presentationTimeUs > endMs * 1000L)
                    break;
                // Only the sync flag is carried over, as the key-frame flag. All other extractor
                // flags become 0.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(muxerTracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            // stop() finishes the file. If it throws, trimmed stays false and the failure path is
            // taken.
            muxer.stop();
            trimmed = true;
        } catch (Exception e) {
            Log.printStackTrace(e);
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    // release() is wrapped on its own so that a throw here still lets the listener
                    // be told the result.
                    muxer.release();
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }
        }

        Log.v("Photo.Debug.VideoTrim", "Trim " + startMs + " - " + endMs + " ms of " + src.getPath() + " trimmed: " + trimmed);
        // The listener is called after both objects are released, so dst is complete and closed
        // when onVideoTrimmed runs.
        if (trimmed)
            listener.onVideoTrimmed();
        else
            listener.onVideoTrimFailed();
    }
}
