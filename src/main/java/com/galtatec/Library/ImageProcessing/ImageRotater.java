/*
 * Works out how many degrees an image must turn to display upright, and rotates bitmaps by that
 * amount. The File and String overloads build a file Uri and delegate to the Uri version. That
 * version reads the EXIF orientation tag, first resolving content Uris to a file path through the
 * media store. When the tag maps to no rotation value or cannot be read, the media store's
 * orientation column is used instead.
 */
package com.galtatec.Library.ImageProcessing;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.galtatec.Library.Debug.Log;

import java.io.File;
import java.io.IOException;

public final class ImageRotater
{
	
    public static int rotationForImage(Context context, String uriString)
    {
        return ImageRotater.rotationForImage(context, Uri.fromFile(new File(uriString)));
    }

    public static int rotationForImage(Context context, File uriString)
    {
        return ImageRotater.rotationForImage(context, Uri.fromFile(uriString));
    }
    
	public static int rotationForImage(Context context, Uri uri)
    {
        // Stays 0 for a null Uri.
        int rotation = 0;
        if(uri != null)
        {
            try
            {
                ExifInterface exif;
                // ExifInterface is opened by path, so content Uris are first resolved through the
                // media store.
                if(uri.toString().startsWith("content"))
                {
                    exif = new ExifInterface(getRealPathFromURI(context, uri));
                }
                else
                {
                    exif = new ExifInterface(uri.getPath());
                }
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                rotation = exifOrientationToDegrees(orientation);
                // Example: a missing tag gives orientation -1, exifOrientationToDegrees gives -1,
                // and the media store value is used instead. That value can itself be -1 when the
                // row has no orientation.
                if (rotation < 0) {
                    rotation = getOrientationFromMediaStore(context, uri);
                }
            }
            catch (IOException e)
            {
                Log.e(".Galtatec.Debug.Rotation", "Error checking exif", e);
                try
                {
                    // After an EXIF read failure the media store is tried, and any exception there
                    // gives 0.
                    rotation = getOrientationFromMediaStore(context, uri);
                }
                catch (Exception e2)
                {
                	Log.printStackTrace(e2);
                	rotation = 0;
                }
            }
        }
        return rotation;
    }

    private static int exifOrientationToDegrees(int exifOrientation)
    {
        int rotation;
        switch (exifOrientation)
        {
            // 0, the undefined orientation, is treated like ORIENTATION_NORMAL as no rotation.
            case 0:
            case ExifInterface.ORIENTATION_NORMAL:
                rotation = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            // Flipped and transposed orientations and unknown values give -1 so the caller falls
            // back to the media store.
            default:
                rotation = -1;
                break;
        }
        return rotation;
    }

    private static int getOrientationFromMediaStore(Context context, Uri imgPath)
    {
        int orientation = 0;
        if (imgPath != null)
        {
            String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
                    Cursor c = context.getContentResolver().query(imgPath, projection, null, null, null);
            // -1 means no usable row or column, as distinct from the 0 kept for a null Uri.
            orientation = -1;
            if(c != null && c.moveToFirst())
            {
                int columnIndex = c.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
                if(columnIndex >= 0)
                {
                    orientation = c.getInt(columnIndex);
                }
            }
            
            try
            {
            	c.close();
            }
            catch (Exception e)
            {
            	Log.printIgnore(e);
            }
        }

        return orientation;
    }

    /**
     * Returns the same bitmap when rotation is 0, and null for a null input or any failure.
     * Otherwise it returns a new rotated bitmap and recycles the input, which must not be used
     * afterwards.
     */
    public static Bitmap rotate(float rotation, Bitmap bmp) {
        Bitmap result = null;
        if (bmp == null) {
            // nothing to rotate
        }
        else if(rotation == 0) {
            result = bmp;
        } else {
            try{
                int width = bmp.getWidth();
                int height = bmp.getHeight();
                Matrix rotationMatrix = new Matrix();
                rotationMatrix.preRotate(rotation);
                // With a rotation matrix, createBitmap sizes the output to the rotated bounds, so
                // 90 or 270 degrees swaps width and height. Filtering smooths the resampled
                // pixels.
                result = Bitmap.createBitmap(bmp, 0, 0, width, height, rotationMatrix, true);
                bmp.recycle();
            }catch (Throwable e){
                // Catches Throwable, including OutOfMemoryError; the input is not recycled when
                // createBitmap fails.
                result = null;
            }
        }
        return result;
    }

    
    /**
     * Looks up the DATA column for the Uri; if the query or lookup fails, the Uri's own string is
     * returned as the path.
     */
    private static String getRealPathFromURI(Context c, Uri contentUri)
    {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = null;
        String result;
        try
        {
            cursor = c.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // On an empty result getString throws, which sends control to the fallback.
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        }
        catch (Exception e)
        {
        	Log.printIgnore(e);
            result = contentUri.toString();
        }
        finally
        {
            try
            {
                cursor.close();
            }
            catch (Exception e)
            {
            	Log.printIgnore(e);
            }
        }

        return result;
    }



}
