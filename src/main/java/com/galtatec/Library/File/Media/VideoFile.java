/*
 * Describes one video row from the media store, built from a cursor passed to MediaFileV2, which
 * these overrides supply with video column names and video-specific steps. Validation accepts only
 * files that MediaFileUtil.isMP4 approves. The preview is the video's mini thumbnail: it is looked
 * up in the thumbnails table and, if missing, requested from the system and looked up again.
 * getMeasurements reads the preview that determinePreviewPath stored, so without a preview file on
 * disk the dimensions stay unknown.
 */
package com.galtatec.Library.File.Media;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.galtatec.Library.File.MediaFileUtil;
import com.galtatec.Library.Utils.StringUtil;

import java.io.File;

public class VideoFile extends MediaFileV2 {

    public VideoFile(Cursor cursor){
        super(cursor);
    }

    @Override
    protected boolean perfomValidation(Context c){
        boolean valid = MediaFileUtil.isMP4(file);
        // The row's declared type becomes the actual type whether or not validation passed.
        actualType = type;
        return valid;
    }

    @Override
    protected void determinePreviewPath(Context c) {
        // A first lookup that finds an existing file skips the generation request.
        if (!queryThumbnail(c))
            fixThumbnail(c);
    }

    private void fixThumbnail(Context c) {
        //Requesting the thumbnail makes the system generate a mini thumbnail if none exists
        MediaStore.Video.Thumbnails.getThumbnail(c.getContentResolver(), ID, MediaStore.Video.Thumbnails.MINI_KIND, null);
        // The result is not checked: if this second lookup also misses, previewPath and
        // previewFile keep whatever they held before.
        queryThumbnail(c);
    }

    @Override
    protected void getMeasurements(Context c){
        if (previewFile != null && previewFile.exists()){
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the image header, so no pixel memory is allocated and
            // only outWidth and outHeight are filled.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(previewPath, opt);
            width = opt.outWidth;
            height = opt.outHeight;
        } else {
            // Long.MIN_VALUE marks unknown dimensions when no preview file exists.
            width = Long.MIN_VALUE;
            height = Long.MIN_VALUE;
        }
    }

    /**
     * Returns true and sets previewPath and previewFile together only when a mini thumbnail row
     * exists and its file is on disk; otherwise it leaves both untouched.
     */
    private boolean queryThumbnail(Context c){
        boolean good = false;
        Uri baseUri = MediaStore.Video.Thumbnails.getContentUri("external");
        String[] projection = new String[] { MediaStore.Video.Thumbnails.DATA };
        // Selects rows whose VIDEO_ID equals this item's ID and whose KIND is MINI_KIND, with both
        // values written into the clause as quoted literals.
        String selection = MediaStore.Video.Thumbnails.VIDEO_ID + " = '" + ID + "' AND " + MediaStore.Video.Thumbnails.KIND + " ='" + MediaStore.Video.Thumbnails.MINI_KIND + "'";
        Cursor c2 = null;
        try{
            c2 = c.getContentResolver().query(baseUri, projection, selection, null, null);
            // Only the first matching row is examined.
            if (c2 != null && c2.moveToFirst()){
                int index = c2.getColumnIndex(MediaStore.Video.Thumbnails.DATA);

                if (index != -1){
                    String path = c2.getString(index);
                    // A row pointing at a deleted file counts as a miss, the same as no row at
                    // all.
                    if (StringUtil.isGoodString(path)){
                        File f = new File(path);
                        if (f.exists()){
                            previewPath = path;
                            previewFile = f;
                            good = true;
                        }
                    }
                }
            }
        } finally {
            // The cursor is closed on every path, including when the query throws.
            if (c2 != null)
                c2.close();
        }
        return good;
    }

    @Override
    protected String columnID() {
        return MediaStore.Video.VideoColumns._ID;
    }

    @Override
    protected String columnBUCKET_ID() {
        return MediaStore.Video.VideoColumns.BUCKET_ID;
    }

    @Override
    protected String columnBUCKET_DISPLAY_NAME() {
        return MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME;
    }

    @Override
    protected String columnFILE_PATH() {
        return MediaStore.Video.VideoColumns.DATA;
    }

    @Override
    protected String columnDATE_TAKEN() {
        return MediaStore.Video.VideoColumns.DATE_TAKEN;
    }

    @Override
    protected String columnDATE_MODIFIED() {
        return MediaStore.Video.VideoColumns.DATE_MODIFIED;
    }

    @Override
    protected String columnDATE_ADDED() {
        return MediaStore.Video.VideoColumns.DATE_ADDED;
    }

    @Override
    protected String columnMIME_TYPE() {
        return MediaStore.Video.VideoColumns.MIME_TYPE;
    }

    @Override
    protected String columnDISPLAY_NAME() {
        return MediaStore.Video.VideoColumns.DISPLAY_NAME;
    }

    @Override
    protected String columnFILE_SIZE() {
        return MediaStore.Video.VideoColumns.SIZE;
    }

    @Override
    protected String columnWIDTH() {
        // The WIDTH and HEIGHT column names are returned only on API 16 (Jelly Bean) and above;
        // older versions get null.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN ? MediaStore.Video.VideoColumns.WIDTH: null;
    }

    @Override
    protected String columnHEIGHT() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN ? MediaStore.Video.VideoColumns.HEIGHT: null;
    }

    @Override
    protected String columnLATITUDE() {
        return MediaStore.Video.VideoColumns.LATITUDE;
    }

    @Override
    protected String columnLONGITUDE() {
        return MediaStore.Video.VideoColumns.LONGITUDE;
    }

}
