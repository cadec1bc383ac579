/*
 * Turns a media store image row into a MediaFileV2 whose column names come from MediaStore.Images
 * and whose content is judged by its first bytes. MediaFileV2.validate calls perfomValidation
 * once, only when the file exists. Only when it succeeds does validate call determinePreviewPath,
 * and then getMeasurements if the row gave no positive width or height. perfomValidation sets
 * actualType to the type the content shows, which may differ from the type the MIME type claims.
 */
package com.galtatec.Library.File.Media;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.galtatec.Library.File.MediaFileUtil;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * An image row from the media store. Its content must be a JPEG, a sound PNG or a GIF, whatever
 * the MIME type claims; the image itself is its preview.
 */
public class ImageFile extends MediaFileV2 {

    public ImageFile(Cursor cursor){
        super(cursor);
    }

    @Override
    protected boolean perfomValidation(Context c){
        // JPEG is tried first; a JPEG whose claimed type is already a JPEG variant keeps that
        // exact type, and any other claim becomes IMAGE_JPG_3.
        if (MediaFileUtil.isJPG(file)) {
            actualType = MediaType.isJPeg(type) ? type : MediaType.IMAGE_JPG_3;
            return true;
        }
        switch (MediaFileUtil.isValidPNG(file)) {
            case VALID_PNG:
                actualType = MediaType.IMAGE_PNG;
                return true;
            // A corrupt PNG fails at once without the GIF test; any other PNG result falls through
            // to it.
            case CORRUPT_PNG:
                return false;
        }
        if (isGIF(file)) {
            actualType = MediaType.GIF_gif;
            return true;
        }
        return false;
    }

    /**
     * A GIF starts with "GIF87a" or "GIF89a".
     */
    private static boolean isGIF(File f) {
        // Only four bytes are compared, so both GIF versions match; a file shorter than four bytes
        // makes readFully throw, which returns false.
        byte[] header = new byte[4];
        try {
            RandomAccessFile r = new RandomAccessFile(f, "r");
            try {
                r.readFully(header);
            } finally {
                r.close();
            }
        } catch (Exception e) {
            return false;
        }
        return header[0] == 'G' && header[1] == 'I' && header[2] == 'F' && header[3] == '8';
    }

    @Override
    protected void determinePreviewPath(Context c) {
        previewPath = FILE_PATH;
        previewFile = file;
    }

    @Override
    protected void getMeasurements(Context c){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Reads only the header, so no pixels are allocated for a size that the cursor could not
        // give.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(FILE_PATH, opt);
        width = opt.outWidth;
        height = opt.outHeight;
    }

    @Override
    protected String columnID() {
        return MediaStore.Images.ImageColumns._ID;
    }

    @Override
    protected String columnBUCKET_ID() {
        return MediaStore.Images.ImageColumns.BUCKET_ID;
    }

    @Override
    protected String columnBUCKET_DISPLAY_NAME() {
        return MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME;
    }

    @Override
    protected String columnFILE_PATH() {
        return MediaStore.Images.ImageColumns.DATA;
    }

    @Override
    protected String columnDATE_TAKEN() {
        return MediaStore.Images.ImageColumns.DATE_TAKEN;
    }

    @Override
    protected String columnDATE_MODIFIED() {
        return MediaStore.Images.ImageColumns.DATE_MODIFIED;
    }

    @Override
    protected String columnDATE_ADDED() {
        return MediaStore.Images.ImageColumns.DATE_ADDED;
    }

    @Override
    protected String columnMIME_TYPE() {
        return MediaStore.Images.ImageColumns.MIME_TYPE;
    }

    @Override
    protected String columnDISPLAY_NAME() {
        return MediaStore.Images.ImageColumns.DISPLAY_NAME;
    }

    @Override
    protected String columnFILE_SIZE() {
        return MediaStore.Images.ImageColumns.SIZE;
    }

    @Override
    protected String columnWIDTH() {
        // Below Jelly Bean the null column makes MediaFileV2 read 0 for width and height, so both
        // are measured from the file once its content passes the check.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN ? MediaStore.Images.ImageColumns.WIDTH: null;
    }

    @Override
    protected String columnHEIGHT() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN ? MediaStore.Images.ImageColumns.HEIGHT: null;
    }

    @Override
    protected String columnLATITUDE() {
        return MediaStore.Images.ImageColumns.LATITUDE;
    }

    @Override
    protected String columnLONGITUDE() {
        return MediaStore.Images.ImageColumns.LONGITUDE;
    }

}
