package com.galtatec.Library.File;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Debug.Timer;
import com.galtatec.Library.File.Media.BucketV2;
import com.galtatec.Library.File.Media.ImageFile;
import com.galtatec.Library.File.Media.MediaCollection;
import com.galtatec.Library.File.Media.MediaFileV2;
import com.galtatec.Library.File.Media.VideoFile;
import com.galtatec.Library.Utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Loads image and video files and their buckets from MediaStore, then validates them and gives
 * duplicate bucket names distinct display names. All members are static and work on a caller-owned
 * MediaCollection.
 */
public class DirectoryManagerV2 {

    public static final String[] PROJECTION_IMAGE_API_16;
    public static final String[] PROJECTION_IMAGE_API_15;
    public static final String[] PROJECTION_VIDEO_API_16;
    public static final String[] PROJECTION_VIDEO_API_15;
    static {

        // normal media store projection
        PROJECTION_IMAGE_API_16 = new String[]{MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns.MIME_TYPE,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.WIDTH, MediaStore.Images.ImageColumns.HEIGHT,
                MediaStore.Images.ImageColumns.LATITUDE, MediaStore.Images.ImageColumns.LONGITUDE, MediaStore.Images.ImageColumns.ORIENTATION};

        PROJECTION_IMAGE_API_15 = new String[]{MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns.MIME_TYPE,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.LATITUDE,
                MediaStore.Images.ImageColumns.LONGITUDE, MediaStore.Images.ImageColumns.ORIENTATION};

        // normal media store projection
        PROJECTION_VIDEO_API_16 = new String[]{MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.BUCKET_ID, MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.DATE_TAKEN, MediaStore.Video.VideoColumns.DATE_MODIFIED,
                MediaStore.Video.VideoColumns.DATE_ADDED, MediaStore.Video.VideoColumns.MIME_TYPE,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.WIDTH, MediaStore.Video.VideoColumns.HEIGHT,
                MediaStore.Video.VideoColumns.LATITUDE, MediaStore.Video.VideoColumns.LONGITUDE};

        PROJECTION_VIDEO_API_15 = new String[]{MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.BUCKET_ID, MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.DATE_TAKEN, MediaStore.Video.VideoColumns.DATE_MODIFIED,
                MediaStore.Video.VideoColumns.DATE_ADDED, MediaStore.Video.VideoColumns.MIME_TYPE,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.LATITUDE, MediaStore.Video.VideoColumns.LONGITUDE};

    }

    //region Public Static Functions
    public static void generateBucketDisplayNames(MediaCollection media) {
        // Timing is logged under the class tag in milliseconds.
        Timer t = new Timer();
        t.setLogTag("DirectoryManagerV2");
        t.useMilliseconds();
        t.start("generateBucketDisplayNames");

        // for all image buckets
        for (Map.Entry<String, BucketV2> imageBucket : media.imageBuckets.entrySet()) {

            // collect the display names of all other image buckets
            ArrayList<String> otherBuckets = new ArrayList<>();
            String bucket_name = imageBucket.getValue().BUCKET_DISPLAY_NAME;
            for (Map.Entry<String, BucketV2> imageBucket2 : media.imageBuckets.entrySet()) {
                // Keys are compared ignoring case so that the bucket itself is left out of the
                // list it is checked against.
                if (!imageBucket2.getKey().equalsIgnoreCase(imageBucket.getKey())) {
                    otherBuckets.add(imageBucket2.getValue().BUCKET_DISPLAY_NAME);
                }
            }

            // if we find a duplicate display name
            for (String bucketName : otherBuckets) {

                // append image_dir to bucketName if one of the buckets contains this name
                if (bucket_name.equalsIgnoreCase(bucketName)) {

                    // extract parent to append to display name
                    String image_dir = null;
                    try {
                        // The grandparent folder name is used as the suffix: for
                        // /sdcard/DCIM/Camera/a.jpg, getParentFile() is the Camera folder and
                        // getParent() of that is "/sdcard/DCIM", so the last segment "DCIM" turns
                        // the name into "Camera (DCIM)".
                        String[] dir = imageBucket.getValue().getDisplayFile().file.getParentFile().getParent().split(File.separator);
                        image_dir = (dir != null && dir.length > 0) ? dir[dir.length - 1] : null;
                    } catch (Exception ex) {
                        Log.printStackTrace(ex);
                        image_dir = null;
                    }

                    // If the parent folder could not be read, the name stays as it is and no
                    // fallback suffix is tried.
                    if (StringUtil.isGoodString(image_dir))
                        imageBucket.getValue().setDisplayName(bucket_name + " (" + image_dir + ")");

                    // Only the first matching name matters; one match is enough to decide whether
                    // to add the suffix.
                    break;
                }
            }
        }

        // for all video buckets
        for (Map.Entry<String, BucketV2> videoBucket : media.videoBuckets.entrySet()) {

            String bucket_name;

            // make sure that image buckets don't overlap
            if (!media.imageBuckets.containsKey(videoBucket.getKey())) {
                ArrayList<String> imageBuckets = new ArrayList<>();

                // for all image buckets
                for (Map.Entry<String, BucketV2> imageBucket : media.imageBuckets.entrySet()) {
                    if (!imageBucket.getKey().equalsIgnoreCase(videoBucket.getKey())) {
                        imageBuckets.add(imageBucket.getValue().BUCKET_DISPLAY_NAME);
                    }
                }

                // for all other video buckets
                ArrayList<String> otherBuckets = new ArrayList<>();
                bucket_name = videoBucket.getValue().BUCKET_DISPLAY_NAME;
                for (Map.Entry<String, BucketV2> videoBucket2 : media.videoBuckets.entrySet()) {
                    if (!videoBucket2.getKey().equalsIgnoreCase(videoBucket.getKey())) {
                        otherBuckets.add(videoBucket2.getValue().BUCKET_DISPLAY_NAME);
                    }
                }

                // look through other buckets names to see if we find a duplicate display name
                boolean foundDuplicate = false;
                for (String bucketName : otherBuckets) {

                    // if we find a duplicate, we append the parent
                    if (bucket_name.equalsIgnoreCase(bucketName)) {

                        // extract parent to append to display name
                        String video_dir = null;
                        try {
                            String[] dir = videoBucket.getValue().getDisplayFile().file.getParentFile().getParent().split(File.separator);
                            video_dir = (dir != null && dir.length > 0) ? dir[dir.length - 1] : null;
                        } catch (Exception ex) {
                            Log.printStackTrace(ex);
                            video_dir = null;
                        }

                        if (StringUtil.isGoodString(video_dir)) {
                            videoBucket.getValue().setDisplayName(bucket_name + " (" + video_dir + ")");
                            foundDuplicate = true;
                        }

                        break;
                    }
                }

                // if we didn't find a duplicate in the other video buckets we check the image buckets
                if (!foundDuplicate) {

                    // check if the duplicate exists in the image buckets
                    for (String bucketName : imageBuckets) {

                        // if we find a duplicate, we append 'Video' to the display name
                        if (bucket_name.equalsIgnoreCase(bucketName)) {
                            videoBucket.getValue().setDisplayName(bucket_name + " (Video)");
                            break;
                        }
                    }

                }

            }


        }

        t.stop();
    }

    /**
     * <p>Validates media files and removes files that are invalid but not corrupt</p>
     */
    public static void validateMedia(Context context, List<MediaFileV2> media, String[] invalidDirs, MediaCollection collection) {
        Timer t = new Timer();
        t.useMilliseconds();
        t.setLogTag("DirectoryManagerV2");

        // Files are collected here and removed after the loop, because removing while iterating
        // over media would break the iteration.
        ArrayList<MediaFileV2> fileToSkip = new ArrayList<>();

        // validate files and only keep files that are valid
        t.start("validateMedia");
        for (MediaFileV2 file : media) {

            // validate file against the invalid directories
            file.validate(context, invalidDirs);

            // files that are invalid but not corrupt are removed
            if (!file.isValid() && !file.isCorrupt())
                fileToSkip.add(file);

        }

        // have to remove so that we don't have invalid files in list and can easily skip them
        media.removeAll(fileToSkip);
        // The same objects are also removed from the collection's flat lists, so those lists agree
        // with media.
        collection.imageFiles.removeAll(fileToSkip);
        collection.videoFiles.removeAll(fileToSkip);
        t.stop();

    }

    /**
     * <p>Validates image buckets, removing buckets for which no display file could be set</p>
     */
    public static void validateImageBuckets(Context context, MediaCollection collection, String[] invalidDirs) {

        // maintain list of ids to remove
        ArrayList<String> idsToRemove = new ArrayList<>();

        // iterate over image files and attempt to find a valid bucket
        for (Map.Entry<String, List<MediaFileV2>> entry : collection.images.entrySet()) {
            boolean validFileWasFound = false;

            for (MediaFileV2 file : entry.getValue()) {

                // validate file against the invalid directories
                file.validate(context, invalidDirs);

                // if file is valid let's use this sample if we can
                if (file.isValid()) {

                    // if this attempt was able to set the display file, we no longer care about this bucket
                    try {
                        // If the bucket ID has no entry, the null dereference is caught and the
                        // next valid file is tried.
                        collection.imageBuckets.get(file.BUCKET_ID).setDisplayFile(file);
                        validFileWasFound = true;
                        break;
                    } catch (Exception ex) {
                        Log.printStackTrace(ex);
                    }
                }

            }

            // if no valid file was found, this bucket should be removed
            if (!validFileWasFound) {
                // A bucket with no usable file, including one with an empty list, is marked for
                // removal.
                idsToRemove.add(entry.getKey());
            }

        }

        // remove the buckets that weren't able to produce a valid file
        collection.images.removeAll(idsToRemove);
        collection.imageBuckets.removeAll(idsToRemove);
    }

    /**
     * <p>Validates video buckets, removing buckets for which no display file could be set</p>
     */
    public static void validateVideoBuckets(Context context, MediaCollection collection, String[] invalidDirs) {

        // maintain list of ids to remove
        ArrayList<String> idsToRemove = new ArrayList<>();

        // iterate over video files and attempt to find a valid bucket
        for (Map.Entry<String, List<MediaFileV2>> entry : collection.videos.entrySet()) {
            boolean validFileWasFound = false;

            for (MediaFileV2 file : entry.getValue()) {

                // validate file against the invalid directories
                file.validate(context, invalidDirs);

                // if file is valid let's use this sample if we can
                if (file.isValid()) {

                    // if this attempt was able to set the display file, we no longer care about this bucket
                    try {
                        collection.videoBuckets.get(file.BUCKET_ID).setDisplayFile(file);

                        validFileWasFound = true;
                        break;

                    } catch (Exception ex) {
                        Log.printStackTrace(ex);
                    }
                }

            }

            // if no valid file was found, this bucket should be removed
            if (!validFileWasFound) {
                idsToRemove.add(entry.getKey());
            }

        }

        // remove the buckets that weren't able to produce a valid file
        collection.videos.removeAll(idsToRemove);
        // Both maps are trimmed with the same IDs, so videos and videoBuckets keep matching keys.
        collection.videoBuckets.removeAll(idsToRemove);
    }

    /**
     * <p>Gets all media files as well as media buckets</p>
     *
     * @param context  context to get content resolver if necessary
     */
    public static MediaCollection getAll(Context context) {
        // This runs several MediaStore queries and loops over every file for each bucket, so it
        // can be slow and belongs off the UI thread.
        Log.i("DirectoryManagerV2", "DirectoryManagerV2 getAll");

        // create galtatec media to fill in
        MediaCollection toReturn = new MediaCollection();

        Timer t = new Timer();
        t.useMilliseconds();
        t.setLogTag("DirectoryManagerV2");

        //region: Get all the image buckets from MediaStore
        t.start("getImageBuckets");

        // get all the image buckets
        getImageBuckets(context, MediaStore.Images.Media.INTERNAL_CONTENT_URI, toReturn.imageBuckets);
        // Internal storage is queried first and external second; if both report the same bucket
        // ID, the external entry replaces the internal one.
        getImageBuckets(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, toReturn.imageBuckets);

        t.stop();
        //endregion

        // create image map parallel to image bucket to fill in later. fill with ID and empty file list
        t.start("create image map");
        // Every bucket gets a list even if no file matches it, so the keys of images always mirror
        // the keys of imageBuckets.
        for (String ID : toReturn.imageBuckets.keySet()) toReturn.images.put(ID, new ArrayList<MediaFileV2>());
        t.stop();

        // Get all the images from MediaStore
        t.start("getImageFiles");
        // Results from both storages are appended to one list. The sort below is needed because
        // each query's DESC order holds only within its own storage.
        getImages(context, MediaStore.Images.Media.INTERNAL_CONTENT_URI, toReturn.imageFiles);
        getImages(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, toReturn.imageFiles);
        Collections.sort(toReturn.imageFiles, MediaCollection.DATE_DESCENDING);
        t.stop();

        Log.v("DirectoryManagerV2", "number of images: " + toReturn.imageFiles.size());

        // for each image, add to list that we can later sort buckets on
        t.start("sort image Files");
        // This scans every file once per bucket. Files whose BUCKET_ID matches no bucket key are
        // not placed in any per-bucket list.
        for (Map.Entry<String, List<MediaFileV2>> entry : toReturn.images.entrySet()) {
            for (MediaFileV2 file : toReturn.imageFiles) {
                if (entry.getKey().equalsIgnoreCase(file.BUCKET_ID)) entry.getValue().add(file);
            }

            // sort the bucket's image list
            Collections.sort(entry.getValue(), MediaCollection.DATE_DESCENDING);
        }
        t.stop();

        // get all the video buckets
        t.start("getVideoBuckets");
        getVideoBuckets(context, MediaStore.Video.Media.INTERNAL_CONTENT_URI, toReturn.videoBuckets);
        getVideoBuckets(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, toReturn.videoBuckets);
        t.stop();

        // create video map parallel to video bucket to fill in later. fill with ID and empty file list
        t.start("create video map");
        // Same as for images: each video bucket gets an empty list, so the keys of videos mirror
        // the keys of videoBuckets.
        for (String ID : toReturn.videoBuckets.keySet()) toReturn.videos.put(ID, new ArrayList<MediaFileV2>());
        t.stop();

        // Get all the videos from MediaStore
        t.start("getVideoFiles");
        getVideos(context, MediaStore.Video.Media.INTERNAL_CONTENT_URI, toReturn.videoFiles);
        getVideos(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, toReturn.videoFiles);
        Collections.sort(toReturn.videoFiles, MediaCollection.DATE_DESCENDING);
        t.stop();

        Log.v("DirectoryManagerV2", "number of videos: " + toReturn.videoFiles.size());

        // for each video, add to list that we can later sort buckets on
        t.start("sort video Files");
        for (Map.Entry<String, List<MediaFileV2>> entry : toReturn.videos.entrySet()) {
            for (MediaFileV2 file : toReturn.videoFiles) {
                if (entry.getKey().equalsIgnoreCase(file.BUCKET_ID)) entry.getValue().add(file);
            }

            // sort the bucket's video list
            Collections.sort(entry.getValue(), MediaCollection.DATE_DESCENDING);
        }
        t.stop();

        return toReturn;
    }

    //region MediaStore Queries
    public static void getVideos(Context context, Uri storage, List<MediaFileV2> video_files) {
        // WIDTH and HEIGHT are requested only on API 16 and up; older devices use the shorter
        // projection without them.
        final boolean isJB = Build.VERSION.SDK_INT >= 16;
        final String[] projection = isJB ? PROJECTION_VIDEO_API_16 : PROJECTION_VIDEO_API_15;
        Cursor cursor = null;

        try {

            cursor = context.getContentResolver().query(storage, projection,
                    MediaStore.Images.ImageColumns.MIME_TYPE + " LIKE 'video/mp4'", null,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");
            // moveToFirst() is false for an empty cursor, so an empty result adds nothing.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    video_files.add(new VideoFile(cursor));
                    cursor.moveToNext();
                }
            }

        } finally {
            // The cursor is closed even if building a file from a row throws; the exception itself
            // still reaches the caller.
            if (cursor != null) cursor.close();
        }

    }

    public static void getImages(Context context, Uri storage, List<MediaFileV2> image_files) {
        // The image projection depends on the API level in the same way as the video query.
        final boolean isJB = Build.VERSION.SDK_INT >= 16;
        final String[] projection = isJB ? PROJECTION_IMAGE_API_16 : PROJECTION_IMAGE_API_15;
        Cursor cursor = null;

        try {

            cursor = context.getContentResolver().query(storage, projection,
                    MediaStore.Images.ImageColumns.MIME_TYPE + " LIKE 'image/png' OR " +
                            MediaStore.Images.ImageColumns.MIME_TYPE + " LIKE 'image/pjpeg' OR " +
                            MediaStore.Images.ImageColumns.MIME_TYPE + " LIKE 'image/jpg' OR " +
                            MediaStore.Images.ImageColumns.MIME_TYPE + " LIKE 'image/jpeg' OR " +
                            MediaStore.Images.ImageColumns.MIME_TYPE + " LIKE 'image/gif'", null,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    image_files.add(new ImageFile(cursor));
                    cursor.moveToNext();
                }
            }

        } finally {
            if (cursor != null) cursor.close();
        }

    }

    public static void getVideoBuckets(Context context, Uri storage, ArrayMap<String, BucketV2> video_buckets) {
        // Prefixing "DISTINCT " to the first column makes the query select distinct rows over both
        // columns, so MediaStore returns one row per bucket ID and name pair rather than one row
        // per file.
        String[] PROJECTION = new String[]{"DISTINCT " + MediaStore.Video.VideoColumns.BUCKET_ID, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME};
        Cursor cursor = null;

        try {

            cursor = context.getContentResolver().query(storage,
                    PROJECTION, MediaStore.Images.ImageColumns.MIME_TYPE + " LIKE 'video/mp4'", null,
                    MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME + " ASC");
            if (cursor != null && cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    int bucket_id_index = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
                    int bucket_dis_index = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);

                    // If either column is missing from the result, that row is skipped instead of
                    // failing.
                    if (bucket_id_index != -1 && bucket_dis_index != -1) {
                        String ID = cursor.getString(bucket_id_index);
                        // put() replaces any bucket already stored under this ID, so a later row
                        // or a later storage wins.
                        video_buckets.put(ID, new BucketV2(ID, cursor.getString(bucket_dis_index)));
                    }

                    cursor.moveToNext();
                }

            }

        } finally {
            if (cursor != null) cursor.close();
        }

    }

    public static void getImageBuckets(Context context, Uri storage, ArrayMap<String, BucketV2> image_buckets) {
        // Same DISTINCT trick as the video query, giving one row per image bucket rather than per
        // image.
        String[] PROJECTION = new String[]{"DISTINCT " + MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        Cursor cursor = null;

        try {

            cursor = context.getContentResolver().query(storage,
                    PROJECTION,
                    MediaStore.Images.ImageColumns.MIME_TYPE + " LIKE 'image/png' OR " +
                            MediaStore.Images.ImageColumns.MIME_TYPE + " LIKE 'image/pjpeg' OR " +
                            MediaStore.Images.ImageColumns.MIME_TYPE + " LIKE 'image/jpg' OR " +
                            MediaStore.Images.ImageColumns.MIME_TYPE + " LIKE 'image/jpeg' OR " +
                            MediaStore.Images.ImageColumns.MIME_TYPE + " LIKE 'image/gif'", null,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " ASC");
            if (cursor != null && cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    int bucket_id_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
                    int bucket_dis_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);

                    if (bucket_id_index != -1 && bucket_dis_index != -1) {
                        String ID = cursor.getString(bucket_id_index);
                        image_buckets.put(ID, new BucketV2(ID, cursor.getString(bucket_dis_index)));
                    }

                    cursor.moveToNext();
                }

            }

        } finally {
            if (cursor != null) cursor.close();
        }

    }
    //endregion

}
