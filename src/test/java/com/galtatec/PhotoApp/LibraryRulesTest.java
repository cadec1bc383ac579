/*
 * Checks two Library rules on a Robolectric device. The first registers three image rows with
 * Host.provide under the MediaStore images URI, then has DirectoryManagerV2 group them by bucket
 * id and name the buckets. The second checks that TimeUtil.photoTimeMS turns ISO UTC strings into
 * the same epoch millis as Instant.parse.
 */
package com.galtatec.PhotoApp;

import static org.junit.Assert.assertEquals;

import android.provider.MediaStore;

import com.galtatec.Library.File.DirectoryManagerV2;
import com.galtatec.Library.File.Media.BucketV2;
import com.galtatec.Library.File.Media.MediaCollection;
import com.galtatec.Library.Utils.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Rules of the Library that the gallery screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {
    /**
     * Writes a real 4x4 JPEG so that the row's _data path points at an existing file. The returned
     * map has one entry for each column the provider can serve. datetaken is id times 1000, so id
     * 2 gives 2000.
     */
    private static Map<String, Object> image(long id, String bucketId, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Map.of("_id", id, "bucket_id", bucketId, "_data", file.getPath(), "datetaken", id * 1000,
                "mime_type", "image/jpeg", "bucket_display_name", file.getParentFile().getName(), "_display_name", file.getName());
    }

    @Test
    public void galleryGroupsImagesIntoBucketsAndTellsSameNamedFoldersApart() throws Exception {
        File root = RuntimeEnvironment.getApplication().getFilesDir();
        Host.provide(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                image(1, "b1", new File(root, "DCIM/Camera/a.jpg")),
                image(2, "b1", new File(root, "DCIM/Camera/b.jpg")),
                image(3, "b2", new File(root, "Other/Camera/c.jpg")));
        // Bucket display names are generated only after the media is read and validated, in this
        // order.
        MediaCollection media = DirectoryManagerV2.getAll(RuntimeEnvironment.getApplication());
        DirectoryManagerV2.validateImageBuckets(RuntimeEnvironment.getApplication(), media, new String[0]);
        DirectoryManagerV2.generateBucketDisplayNames(media);
        // Bucket b1 holds a.jpg and b.jpg.
        assertEquals(2, media.images.get("b1").size());
        List<String> names = new ArrayList<>();
        for (BucketV2 b : media.imageBuckets.values()) names.add(b.getDisplayName());
        // Sorting keeps the check independent of the map's iteration order.
        names.sort(null);
        // Both folders are named Camera, so the name of each parent folder is added in parentheses
        // to tell them apart.
        assertEquals(List.of("Camera (DCIM)", "Camera (Other)"), names);
    }

    @Test
    public void postTimesAtMidnightAndNoonKeepTheirHour() {
        // At 00:30 and 12:30, a 12-hour reading would confuse the two times, which are twelve
        // hours apart.
        assertEquals(Instant.parse("2020-01-01T00:30:00Z").toEpochMilli(), TimeUtil.photoTimeMS("2020-01-01T00:30:00Z"));
        assertEquals(Instant.parse("2020-01-01T12:30:00Z").toEpochMilli(), TimeUtil.photoTimeMS("2020-01-01T12:30:00Z"));
    }
}
