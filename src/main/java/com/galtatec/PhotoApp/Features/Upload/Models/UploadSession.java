/*
 * Groups the uploads one user captures for one event. The constructor fixes TIME_STAMP, derives a
 * capture file name base and computes the session directory, then through Run.now creates it and
 * its video_parts subdirectory and sets isInitialized. Every PotentialUpload built by addUpload
 * shares that flag and waits on it before making its own directory. Removal drops uploads from the
 * list at once and deletes their files in tasks handed to Run.now; deleteSession also blocks
 * further adds.
 */
package com.galtatec.PhotoApp.Features.Upload.Models;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.File.Media.MediaType;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.TimeUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadSession
{


    /**
     * Kept in order of addition; removal matches by TIME_STAMP.
     */
    private final ArrayList<PotentialUpload> potentialUploads = new ArrayList<>();
    public final String user_id;
    public final String event_id;
    public final String oauth_token;
    public final long TIME_STAMP;

    /**
     * Passed to each PotentialUpload; removeAllUploads drops it to false until the video parts
     * directory is recreated, so uploads added meanwhile wait.
     */
    private final AtomicBoolean isInitialized = new AtomicBoolean(false);
    /**
     * Cleared by deleteSession and never set again, so addUpload then returns null.
     */
    private final AtomicBoolean canAdd = new AtomicBoolean(true);

    private final String baseCaptureFileName;
    private final AtomicInteger captureCount = new AtomicInteger();

    private final AtomicBoolean isStarted = new AtomicBoolean(false);

    final File sessionDir;

    protected File videoPartsDir;
    public static final String VIDEO_PARTS_DIR_FILE_NAME = "video_parts" + File.separator;

    final ToolKit toolKit;


    public UploadSession(String userId, String eventId, String oAuthToken, ToolKit toolKit)
    {
        TIME_STAMP = TimeUtil.nowSync();

        user_id = userId;
        event_id = eventId;
        oauth_token = oAuthToken;

        this.toolKit = toolKit;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(TIME_STAMP);
        // Calendar fields are joined without zero padding, so month 3 adds "3", not "03".
        baseCaptureFileName = "" + calendar.get(Calendar.YEAR) + (calendar.get(Calendar.MONTH) + 1)  + calendar.get(Calendar.DAY_OF_MONTH)  + calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND);

        sessionDir = ToolKit.directories.uploadSessionDir(userId, eventId, TIME_STAMP);

        Run.now(new Runnable()
        {
            @Override
            public void run()
            {
                Log.v("Debug.Video", "UploadSession runnable");
                sessionDir.mkdirs();
                videoPartsDir = new File(sessionDir, VIDEO_PARTS_DIR_FILE_NAME);
                videoPartsDir.mkdirs();

                isInitialized.set(true);
                Log.v("Debug.Video", "UploadSession runnable isInitialized");

            }
        });

    }

    public synchronized List<PotentialUpload> potentialUploads()
    {
        return potentialUploads;
    }

    public List<PotentialUpload> startedPotentialUploads()
    {
        List<PotentialUpload> toReturn = new ArrayList<>();

        for (PotentialUpload upload : potentialUploads)
        {
            // Any value above -1 means start or an override has run.
            if (upload.getUploadStatus() > -1)
            {
                toReturn.add(upload);
            }
        }

        return toReturn;
    }

    public PotentialUpload getUpload(long uploadId)
    {
        for (PotentialUpload upload: potentialUploads)
        {
            if (upload.TIME_STAMP == uploadId) return upload;
        }
        // First match by TIME_STAMP, or null.
        return null;
    }

    public String getImageCaptureFileName()
    {
        int count = captureCount.incrementAndGet();
        // The first call gives IMG_ plus the base; later calls append _2, _3 and so on.
        return count > 1 ? "IMG_" + baseCaptureFileName + "_" + count: "IMG_" + baseCaptureFileName;
    }

    public String getVideoCaptureFileName()
    {
        // No counter is added, so every call returns the same name.
        return "VID_" + baseCaptureFileName;
    }

    public PotentialUpload addUpload(File videoFile, File previewFile, MediaType mediaType)
    {

        Log.v("Debug.Video", "UploadSession addUpload");

        PotentialUpload toAdd = null;
        if (!canAdd.get())
        {
            Log.v("Debug.Video", "UploadSession addUpload can't add");
        }
        else
        {
            Log.v("Debug.Video", "UploadSession addUpload can add");
            // Each upload gets a fresh UploadInfo with the session's credentials, and the session
            // TIME_STAMP as its SESSION_ID.
            toAdd = new PotentialUpload(videoFile, previewFile, isInitialized, sessionDir, mediaType, new UploadInfo(user_id, event_id, oauth_token), TIME_STAMP);
            potentialUploads.add(toAdd);
        }

        return toAdd;
    }

    public void removeUpload(PotentialUpload upload)
    {
        PotentialUpload toDelete = null;

        for (PotentialUpload potentialUpload : potentialUploads)
        {
            // Matched by TIME_STAMP, not identity, so an equal upload from elsewhere removes this
            // session's entry.
            if (potentialUpload.TIME_STAMP == upload.TIME_STAMP)
            {
                toDelete = potentialUpload;
                break;
            }
        }

        if (toDelete != null)
        {
            Log.v("Photo.Debug.Upload", "UploadSession removeUpload matched upload ");
            potentialUploads.remove(toDelete);
            final PotentialUpload final_toDelete = toDelete;
            Run.now(new Runnable()
            {
                @Override
                public void run()
                {
                    final_toDelete.delete(toolKit);
                }
            });
        }
    }

    /**
     * Each upload's deletion is queued before the list is cleared, then the video parts directory
     * is emptied and recreated.
     */
    public void removeAllUploads()
    {
        for (final PotentialUpload upload : potentialUploads())
        {
            Run.now(new Runnable()
            {
                @Override
                public void run()
                {
                    upload.delete(toolKit);
                }
            });
        }
        potentialUploads().clear();
        isInitialized.set(false);

        Run.now(new Runnable()
        {
            @Override
            public void run()
            {
                toolKit.directories().deleteFiles(videoPartsDir);
                videoPartsDir.mkdirs();
                isInitialized.set(true);
            }
        });
    }

    public File getVideoPartsDir()
    {
        return videoPartsDir;
    }

    /**
     * Unlike removeAllUploads, neither recreates the directory nor touches isInitialized.
     */
    public void clearVideoParts()
    {
        Run.now(new Runnable()
        {
            @Override
            public void run()
            {
                toolKit.directories().deleteFiles(videoPartsDir);
            }
        });
    }

    public void deleteSession()
    {
        canAdd.set(false);
        // The list is copied before clearing, so the task deletes exactly the uploads present now.
        final ArrayList<PotentialUpload> toDelete = new ArrayList<>(potentialUploads);

        potentialUploads.clear();

        Run.now(new Runnable()
        {
            @Override
            public void run()
            {
                while (!isInitialized.get()) Run.sleep(100);

                for (PotentialUpload upload: toDelete)
                {
                    upload.delete(toolKit);
                }

                toolKit.directories.deleteFiles(sessionDir);

            }
        });
    }

    public void start()
    {
        // Only the first call starts uploads, in list order; uploads added afterwards are not
        // started here.
        if (!isStarted.get())
        {
            Log.v("Photo.Debug.Upload.Lost", "Upload Session starting " + potentialUploads.size() + " uploads" );


            for (PotentialUpload upload : potentialUploads)
            {
                upload.start();
            }

            isStarted.set(true);
        }
    }

    public boolean isStarted()
    {
        return isStarted.get();
    }
}
