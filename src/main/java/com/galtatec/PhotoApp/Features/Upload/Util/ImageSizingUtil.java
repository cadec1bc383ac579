/*
 * Shrinks an image file and writes it to another file as JPEG at quality 90, or copies the
 * original file unchanged when shrinking can't be done. resizeImage first reads only the image
 * dimensions. It then picks a power-of-two sample ratio from the smaller side and hands the same
 * Options object to loadBitmap. loadBitmap decodes at that ratio and doubles it after each
 * OutOfMemoryError, up to 8.
 */
package com.galtatec.PhotoApp.Features.Upload.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.File.FileUtil;
import com.galtatec.Library.Memory.MemoryManager;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageSizingUtil {

    // smallest dimension the downsampled image should keep
    private static final int SIZE_MAX = 1224;

    public static boolean resizeImage(File fullSize, File saveTo) {
        boolean successful = true;
        Bitmap image = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels. If the
        // bounds can't be read, every division below falls under SIZE_MAX and the ratio stays 1.
        BitmapFactory.decodeFile(fullSize.getAbsolutePath(), options);
        int w = options.outWidth;
        int h = options.outHeight;

        int ratio;
        int curr_size = (w > h) ? h : w;
        // The largest ratio that keeps the smaller side at least SIZE_MAX wins. For example, with
        // 5000x3000, 3000/8 and 3000/4 are too small, but 3000/2=1500 passes, so the image decodes
        // at about 2500x1500.
        if (curr_size / 8 >= SIZE_MAX) {
            ratio = 8;
        } else if (curr_size / 4 >= SIZE_MAX) {
            ratio = 4;
        } else if (curr_size / 2 >= SIZE_MAX) {
            ratio = 2;
        } else {
            ratio = 1;
        }


        // Catching Throwable here leaves image null on any decode failure, which sends the flow to
        // the plain copy below.
        try {
            image = loadBitmap(fullSize, options, ratio);
        } catch (Throwable t) {
            Log.printStackTrace(t);
        }

        try {

            if ( image != null) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                if (image.compress(Bitmap.CompressFormat.JPEG, 90, buf)) {
                    FileUtil.writeBytesToDisk(buf, saveTo);
                } else {
                    // When compression fails, the bitmap is released before falling back to
                    // copying the full-size file.
                    try {
                        image.recycle();
                    } catch (Exception ex0) {
                        Log.printStackTrace(ex0);
                    }
                    successful = FileUtil.copyFileSafe(fullSize, saveTo);
                }
            } else {
                successful = FileUtil.copyFileSafe(fullSize, saveTo);
            }
        } catch (Throwable ex) { //need to catch throwable to not crash here
            Log.printStackTrace(ex);
            successful = false;
        }
        return successful;
    }

    /**
     * Reuses the Options from the bounds pass, so inJustDecodeBounds must be switched off here.
     * Retries go 2, 4, then 8, and a failure at 8 returns null.
     */
    private static Bitmap loadBitmap(File path, BitmapFactory.Options options, int size)  {
        Bitmap bitmap;
        try {
            options.inJustDecodeBounds = false;
            options.inSampleSize = size;
            bitmap = BitmapFactory.decodeFile(path.getAbsolutePath(), options);
        } catch(OutOfMemoryError ex){
            Log.printStackTrace(ex);
            MemoryManager.GC();
            if (size >= 8) {
                return null;
            }
            bitmap = loadBitmap(path, options, size * 2);
        }
        return bitmap;
    }
}
