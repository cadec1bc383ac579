package com.galtatec.Library.File.Media;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The media store's images and videos as DirectoryManagerV2.getAll fills them: the buckets by ID,
 * each bucket's files by bucket ID, and the flat file lists.
 */
public class MediaCollection {

    public enum FilterType { TYPE, ALBUM }

    public enum SortOrder { DATE_DESCENDING, DATE_ASCENDING }

    private static final String ALL_ALBUMS = "ALL_ALBUMS";
    /**
     * Codes taken by TYPE filters and by uniqueBuckets.
     */
    private static final int TYPE_PHOTO = 1, TYPE_VIDEO = 2, TYPE_GIF = 3;

    /**
     * TYPE takes a type code (1 photo, 2 video, 3 gif); ALBUM takes a bucket ID or "ALL_ALBUMS".
     */
    public static class Filter {
        public final FilterType type;
        public final Object value;

        public Filter(FilterType type, Object value) {
            this.type = type;
            this.value = value;
        }
    }

    /**
     * Newest modification first, the order the media store queries use.
     */
    public static final Comparator<MediaFileV2> DATE_DESCENDING = new Comparator<MediaFileV2>() {
        @Override
        public int compare(MediaFileV2 a, MediaFileV2 b) {
            // Equal modification times fall back to the higher ID first, so no two distinct rows
            // compare equal.
            int c = Long.compare(b.DATE_MODIFIED, a.DATE_MODIFIED);
            return c != 0 ? c : Long.compare(b.ID, a.ID);
        }
    };

    /**
     * By display file, newest first; buckets without one come last.
     */
    public static final Comparator<BucketV2> BUCKET_DATE_DESCENDING = new Comparator<BucketV2>() {
        @Override
        public int compare(BucketV2 a, BucketV2 b) {
            MediaFileV2 fa = a.getDisplayFile(), fb = b.getDisplayFile();
            if (fa == null || fb == null)
                return fa == fb ? 0 : (fa == null ? 1 : -1);
            return DATE_DESCENDING.compare(fa, fb);
        }
    };

    public final ArrayMap<String, BucketV2> imageBuckets = new ArrayMap<>();
    public final ArrayMap<String, BucketV2> videoBuckets = new ArrayMap<>();
    public final ArrayMap<String, List<MediaFileV2>> images = new ArrayMap<>();
    public final ArrayMap<String, List<MediaFileV2>> videos = new ArrayMap<>();
    public final List<MediaFileV2> imageFiles = new ArrayList<>();
    public final List<MediaFileV2> videoFiles = new ArrayList<>();

    public MediaCollection() {
    }

    /**
     * The files of the filtered types (all types when no TYPE filter is given) in the filtered
     * bucket, in the given order.
     */
    public List<MediaFileV2> getMedia(SortOrder sortOrder, Filter... filters) {
        boolean anyType = true, photos = false, videos = false, gifs = false;
        String album = null;
        for (Filter filter : filters) {
            if (filter.type == FilterType.TYPE) {
                // The value must be an Integer: anything else throws ClassCastException, and null
                // throws NullPointerException on unboxing.
                int code = (Integer) filter.value;
                // TYPE filters add up: codes 1 and 3 together give photos and gifs.
                anyType = false;
                photos |= code == TYPE_PHOTO;
                videos |= code == TYPE_VIDEO;
                gifs |= code == TYPE_GIF;
            } else if (!ALL_ALBUMS.equals(filter.value)) {
                album = (String) filter.value;
            }
        }

        List<MediaFileV2> result = new ArrayList<>();
        // Images split by claimed type: GIF_gif rows follow the gif filter, all other images
        // follow photos.
        for (MediaFileV2 file : imageFiles)
            if ((anyType || (file.type == MediaType.GIF_gif ? gifs : photos)) && inAlbum(file, album))
                result.add(file);
        if (anyType || videos)
            for (MediaFileV2 file : videoFiles)
                if (inAlbum(file, album))
                    result.add(file);

        // Ascending is the exact reverse, so equal dates come by ascending ID.
        Collections.sort(result, sortOrder == SortOrder.DATE_ASCENDING ? Collections.reverseOrder(DATE_DESCENDING) : DATE_DESCENDING);
        return result;
    }

    private static boolean inAlbum(MediaFileV2 file, String album) {
        // Bucket IDs match ignoring case; a null album matches every bucket.
        return album == null || album.equalsIgnoreCase(file.BUCKET_ID);
    }

    /**
     * One bucket per ID, holding files of the given types (all types when none are given); where
     * a folder has both images and videos, its image bucket stands for it.
     */
    public ArrayList<BucketV2> uniqueBuckets(Comparator<BucketV2> comparator, int... types) {
        // No type codes means all three kinds.
        boolean photos = types.length == 0, videos = types.length == 0, gifs = types.length == 0;
        for (int code : types) {
            photos |= code == TYPE_PHOTO;
            videos |= code == TYPE_VIDEO;
            gifs |= code == TYPE_GIF;
        }

        ArrayMap<String, BucketV2> unique = new ArrayMap<>();
        for (Map.Entry<String, List<MediaFileV2>> entry : images.entrySet()) {
            BucketV2 bucket = imageBuckets.get(entry.getKey());
            // Files whose bucket is missing from imageBuckets are skipped.
            if (bucket == null)
                continue;
            for (MediaFileV2 file : entry.getValue()) {
                // One matching file is enough to include the bucket.
                if (file.type == MediaType.GIF_gif ? gifs : photos) {
                    unique.put(entry.getKey(), bucket);
                    break;
                }
            }
        }
        // Video buckets join only under IDs no image bucket took, so the image bucket stands for
        // shared folders.
        if (videos)
            for (Map.Entry<String, BucketV2> entry : videoBuckets.entrySet())
                if (!unique.containsKey(entry.getKey()))
                    unique.put(entry.getKey(), entry.getValue());

        ArrayList<BucketV2> result = new ArrayList<>(unique.values());
        Collections.sort(result, comparator);
        return result;
    }
}
