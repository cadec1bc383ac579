/*
 * Tracks one captured image or video from capture to upload. The constructor hands a task to
 * Run.now that waits for the session's init flag and for free disk space, makes a directory named
 * by TIME_STAMP under the session directory, assigns the working file paths, sets isInitialized
 * and then copies the original, ending in isCopied or copyFailed. prepare blocks until that copy
 * ends, then chooses which files serve as the low-quality image, thumbnail and video, and records
 * their sizes in uploadInfo. The status starts at -1 and is moved by prepare, start and
 * overrideUploadStatus.
 */
package com.galtatec.PhotoApp.Features.Upload.Models;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.File.FileUtil;
import com.galtatec.Library.File.Media.MediaType;
import com.galtatec.Library.ImageProcessing.ImageRotater;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.TimeUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Media.V1.Media;
import com.galtatec.PhotoApp.Common.Util.DiskUtil;
import com.galtatec.PhotoApp.Features.Album.V1.Main.DisplayableMedia;
import com.galtatec.PhotoApp.Features.Upload.Util.ImageSizingUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PotentialUpload implements DisplayableMedia
{
    @Override
    public long getUniqueIdFeed()
    {
        // The same value drives equals, hashCode and UploadSession.getUpload, so it doubles as the
        // upload's identity.
        return TIME_STAMP;
    }

    @Override
    public long getCreatedAtMSFeed()
    {
        // While no backing Media is set, the time taken in the constructor is used.
        return backingMedia == null ? createdAtMs : backingMedia.getCreatedAtMSFeed();
    }

    public final MediaType mediaType;
    public final UploadInfo uploadInfo;

    /**
     * Taken from TimeUtil.nowSync at construction; it also names this upload's directory.
     */
    public final long TIME_STAMP;
    /**
     * The owning session's TIME_STAMP, passed in by UploadSession.addUpload.
     */
    public final long SESSION_ID;

    private static final String TAG = "Photo.Debug.Upload";

    /**
     * Set by the constructor's task once the file paths are assigned and before copying; delete
     * waits on it.
     */
    protected final AtomicBoolean isInitialized = new AtomicBoolean(false);

    /**
     * When the copy ends, the task sets exactly one of isCopied and copyFailed; prepare spins
     * until one is true.
     */
    protected final AtomicBoolean isCopied = new AtomicBoolean(false);
    protected final AtomicBoolean copyFailed = new AtomicBoolean(false);
    /**
     * Set by cancel and read only by start, which then leaves the status unchanged.
     */
    protected final AtomicBoolean awaitingCancel = new AtomicBoolean(false);

    protected final AtomicBoolean needsHQUpload = new AtomicBoolean(false);
    /**
     * -1 until start or an override; UploadSession.startedPotentialUploads counts any value above
     * -1 as started.
     */
    protected final AtomicInteger uploadStatus = new AtomicInteger(-1);

    protected double uploadPercent;

    /**
     * Last result passed to overrideUploadStatus; cleared when a plain int status is set.
     */
    protected UploadStepResult statusDetails;

    protected File uploadDir;

    protected final File originalFile;
    /**
     * The four working paths stay null until the constructor's task runs; prepare may repoint them
     * at the copied or original file.
     */
    protected File copiedFile;

    protected File filteredImageFile;
    protected File resizedImageFile;

    protected File trimmedVideoFile;

    protected File thumbnailFile;

    /**
     * Filled by setPreviewDimensions, already swapped for 90 or 270 degree rotation.
     */
    protected int thumbnailWidth;
    protected int thumbnailHeight;

    protected int thumbnailRotation;

    protected long createdAtMs;

    protected Media backingMedia;

    /**
     * Falls back to the resized, then copied, then original file when no thumbnail exists. Only
     * bounds are decoded, so no pixels are loaded; a 4000x3000 file with rotation 90 yields width
     * 3000 and height 4000. If decoding fails, BitmapFactory reports -1 for both sides.
     */
    protected static void setPreviewDimensions(Context context, PotentialUpload pu)
    {
        if (pu.thumbnailFile == null || !pu.thumbnailFile.exists()) pu.thumbnailFile = pu.resizedImageFile != null ? pu.resizedImageFile : pu.copiedFile != null ? pu.copiedFile : pu.originalFile;
        pu.thumbnailRotation = ImageRotater.rotationForImage(context, pu.thumbnailFile);
        boolean swap = pu.thumbnailRotation == 90 || pu.thumbnailRotation == 270;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pu.thumbnailFile.getAbsolutePath(), options);
        pu.thumbnailWidth = swap ? options.outHeight : options.outWidth;
        pu.thumbnailHeight = swap ? options.outWidth : options.outHeight;
    }

    /**
     * Static and synchronized, so at most one prepare runs at a time across all uploads. It sets
     * status 1600, polls every 50 ms until the copy ends, and sets 1500 when done.
     */
    public static synchronized void prepare(Context context, final PotentialUpload pu, boolean needsHq)
    {
        //this blocks here until the copy has finished or failed
        pu.uploadStatus.set(1600);

        // Blocks the caller until the copy has ended either way.
        while (!pu.isCopied() && !pu.copyFailed())
        {
            Run.sleep(50);
        }

        // After a failed copy, every file points at the original and no HQ part is sent; the image
        // or video branch below still runs.
        if (pu.copyFailed())
        {
            pu.copiedFile = pu.originalFile;
            pu.resizedImageFile = pu.copiedFile;
            pu.thumbnailFile = pu.resizedImageFile;
            pu.uploadInfo.infoLQ.fileSize = pu.resizedImageFile.length();
            pu.needsHQUpload.set(false);
            if (pu.isImage()) pu.setPreviewDimensions(context, pu);
        }

        if (pu.mediaType.IS_IMAGE)
        {
            // A filtered image takes precedence over resizing.
            if (!pu.filteredImageFile.exists())
            {


                // Without HQ, the copied file itself is sent as the LQ image.
                if (!needsHq)
                {
                    pu.resizedImageFile = pu.copiedFile;
                    pu.uploadInfo.infoLQ.fileSize = pu.resizedImageFile.length();
                    pu.needsHQUpload.set(false);
                    pu.setPreviewDimensions(context, pu);
                }

                else
                {

                    try
                    {
                        boolean mainSuccess = false;

                        // The empty target is created before ImageSizingUtil.resizeImage writes to
                        // it.
                        pu.getResizedImageFile().createNewFile();

                        mainSuccess = ImageSizingUtil.resizeImage(pu.copiedFile, pu.getResizedImageFile());

                        // On success the resized file becomes both LQ and thumbnail, and the
                        // copied file remains the HQ part; on failure the copied file is the LQ
                        // part and HQ is dropped.
                        if (mainSuccess)
                        {
                            pu.thumbnailFile = pu.resizedImageFile;
                            pu.needsHQUpload.set(true);
                        }

                        else
                        {
                            pu.needsHQUpload.set(false);
                            pu.resizedImageFile = pu.copiedFile;
                        }
                        pu.uploadInfo.infoLQ.fileSize = pu.resizedImageFile.length();
                        pu.setPreviewDimensions(context, pu);
                    }
                    catch (Throwable tr)
                    {
                        // Any failure is only logged; prepare still finishes and sets the final
                        // status.
                        Log.printStackTrace(tr);
                    }
                }
            }

            else
            {
                try
                {
                    // The filtered file is the LQ image and thumbnail, and the copied file is sent
                    // as HQ.
                    pu.resizedImageFile = pu.filteredImageFile;
                    pu.thumbnailFile = pu.filteredImageFile;
                }
                catch (Exception e)
                {
                    Log.printStackTrace(e);
                }
                setPreviewDimensions(context, pu);
                pu.uploadInfo.infoLQ.fileSize = pu.resizedImageFile.length();
                pu.uploadInfo.infoHQ.fileSize = pu.copiedFile.length();
                pu.needsHQUpload.set(true);
            }
        }

        else
        {
            Log.d(TAG, "Upload is video");

            pu.needsHQUpload.set(false);

            pu.copiedFile = pu.copiedFile;

            // The video source is the trimmed file if it exists, else the copied file if it
            // exists, else the original.
            if (pu.trimmedVideoFile == null || !pu.trimmedVideoFile.exists())
            {
                pu.trimmedVideoFile = pu.copiedFile != null && pu.copiedFile.exists() ? pu.copiedFile : pu.originalFile;
            }

            pu.uploadInfo.infoVideo.fileSize = pu.trimmedVideoFile.length();
        }

        pu.uploadStatus.set(1500);
    }

    /**
     * Returns once the task is handed to Run.now; callers use isInitialized, isCopied or
     * copyFailed to learn how far it has got.
     */
    public PotentialUpload(File videoFile, File previewFile, AtomicBoolean isSessionInitialized, File uploadSessionDir, MediaType mediaType, UploadInfo uploadInfo, long sessionId)
    {
        this.isInitialized.set(false);

        this.copyFailed.set(false);
        this.isCopied.set(false);
        this.awaitingCancel.set(false);

        this.uploadStatus.set(-1);
        this.statusDetails = null;
        this.uploadPercent = 0.;
        TIME_STAMP = TimeUtil.nowSync();
        SESSION_ID = sessionId;
        this.createdAtMs = TimeUtil.photoTimeMS();

        this.originalFile = videoFile;
        this.thumbnailFile = previewFile;

        this.mediaType = mediaType;
        this.uploadInfo = uploadInfo;
        // HQ keeps the source's type, while LQ is always labelled JPG_2 and video always MP4.
        uploadInfo.infoHQ.mediaType = mediaType;
        uploadInfo.infoLQ.mediaType = MediaType.IMAGE_JPG_2;
        uploadInfo.infoVideo.mediaType = MediaType.VIDEO_MP4;

        Run.now(new Runnable()
        {
            @Override
            public void run()
            {
                Log.v("Debug.Video", "PotentialUpload checking session init");
                // The session directory must exist before this upload's directory is made inside
                // it.
                while (!isSessionInitialized.get())
                {
                    Run.sleep(50);
                }
                Log.v("Debug.Video", "PotentialUpload after checking session init");
                // wait until there is room for several copies of the original
                while (DiskUtil.freeDiskSpace() < 4l * originalFile.length())
                {
                    Run.sleep(5000);
                }

                Log.v("Debug.Video", "PotentialUpload after checking disk space");

                uploadDir = new File(uploadSessionDir, TIME_STAMP + File.separator);
                uploadDir.mkdirs();

                String extension;
                // Any other media type gets no file extension.
                switch (mediaType)
                {
                    case IMAGE_PNG:
                        extension = ".png";
                        break;
                    case IMAGE_JPG_1:
                    case IMAGE_JPG_2:
                    case IMAGE_JPG_3:
                        extension = ".jpg";
                        break;
                    case VIDEO_MP4:
                        extension = ".mp4";
                        break;
                    default:
                        extension = "";
                        break;
                }

                // Only copiedFile is created here; the other three names are paths that later
                // steps may write.
                copiedFile = new File(uploadDir, "copiedFile" + extension);

                filteredImageFile = new File(uploadDir, "filteredImageFile" + extension);

                resizedImageFile = new File(uploadDir, "resizedImageFile" + extension);
                trimmedVideoFile = new File(uploadDir, "trimmedVideoFile" + extension);

                // Set before the copy starts, so delete may continue while the copy is still
                // running.
                isInitialized.set(true);

                try
                {
                    copiedFile.createNewFile();
                    FileUtil.copyFile(originalFile, copiedFile);
                    isCopied.set(true);
                }
                catch (Exception e)
                {
                    Log.printStackTrace(e);
                    // The partial copy is removed, and prepare then falls back to the original
                    // file.
                    copiedFile.delete();

                    copyFailed.set(true);
                }
            }
        });
    }

    public void setCaption(String caption)
    {
        uploadInfo.caption = caption;
    }

    public File getOriginalFile()
    {
        return originalFile;
    }

    public File getCopiedFile()
    {
        return copiedFile;
    }

    public File getFilteredFile()
    {
        return filteredImageFile;
    }

    public File getTrimmedVideoFile()
    {
        return trimmedVideoFile;
    }

    public File getResizedImageFile()
    {
        return resizedImageFile;
    }

    public File getThumbnailFile()
    {
        return thumbnailFile;
    }

    public boolean isInitialized()
    {
        return isInitialized.get();
    }

    public boolean isCopied()
    {
        return isCopied.get();
    }

    public boolean copyFailed()
    {
        return copyFailed.get();
    }

    public void cancel()
    {
        awaitingCancel.set(true);
    }

    /**
     * Polls every 50 ms until the upload's paths are set or the copy has ended, so uploadDir is
     * assigned before deletion.
     */
    public void delete(ToolKit toolKit)
    {
        while (!isInitialized() && !isCopied() && !copyFailed()) Run.sleep(50);

        toolKit.directories.deleteFiles(uploadDir);
    }

    public int getUploadStatus()
    {
        return uploadStatus.get();
    }

    /**
     * Synchronized with the other override so status and details change together.
     */
    public synchronized void overrideUploadStatus(int newStatus)
    {
        uploadStatus.set(newStatus);
        statusDetails = null;
    }

    public synchronized void overrideUploadStatus(UploadStepResult newStatus)
    {
        // A null result is ignored and leaves status and details unchanged.
        if (newStatus != null)
        {
            uploadStatus.set(newStatus.status);
            statusDetails = newStatus;
        }
    }

    public UploadStepResult getStatusDetails()
    {
        return statusDetails;
    }

    public synchronized void start()
    {
        if (!awaitingCancel.get())
        {
            Log.v("Photo.Debug.Upload.Lost", "Potential Upload starting " + originalFile.getName());
            // compareAndSet from -1 keeps any status already set, so repeated calls do nothing.
            uploadStatus.compareAndSet(-1, 2000);
        }
    }

    public boolean isImage()
    {
        return mediaType != null && mediaType.IS_IMAGE;
    }

    public boolean isVideo()
    {
        // Any non-image type counts as video; a null type is neither.
        return mediaType != null && !mediaType.IS_IMAGE;
    }

    public boolean needsHQUpload()
    {
        return needsHQUpload.get();
    }

    public int getThumbnailHeight()
    {
        return thumbnailHeight;
    }

    public int getThumbnailWidth()
    {
        return thumbnailWidth;
    }

    public double getUploadPercent()
    {
        return uploadPercent;
    }

    public void setUploadPercent(double uploadPercent)
    {
        this.uploadPercent = uploadPercent;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PotentialUpload that = (PotentialUpload) o;

        // Only the exact class and TIME_STAMP decide equality, matching hashCode.
        return TIME_STAMP == that.TIME_STAMP;

    }

    @Override
    public int hashCode()
    {
        return (int) (TIME_STAMP ^ (TIME_STAMP >>> 32));
    }
}
