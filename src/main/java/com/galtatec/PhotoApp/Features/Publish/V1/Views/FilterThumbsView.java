package com.galtatec.PhotoApp.Features.Publish.V1.Views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Styling.BitmapFilter;

/**
 * Builds nine filtered thumbnails of one image file and hands them to the listener; it is not
 * itself given an image to show.
 */
public class FilterThumbsView extends ImageView {

    private final ToolKit toolKit;
    private final FilteredBitmapReadyListener listener;

    private final String imagePath;
    private final BitmapFactory.Options thumbOpts;

    private final int originalWidth;
    private final int originalHeight;

    private int scaledWidth;
    private int scaledHeight;

    private int thumbWidth;
    private int thumbHeight;

    private Bitmap thumbBitmap;

    private final Bitmap[] thumbs = new Bitmap[9];


    /**
     * Reads only the image bounds here, then picks a 60 px long side and a matching short side, so
     * a 4000x3000 photo gives a 60x45 thumb.
     */
    public FilterThumbsView(ToolKit tool, String path, FilteredBitmapReadyListener mListener){
        super(tool.context);

        this.toolKit = tool;

        setScaleType(ScaleType.CENTER_CROP);

        listener = mListener;
        imagePath = path;

        thumbOpts = new BitmapFactory.Options();
        thumbOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, thumbOpts);



        /**
         * Get Dimensions to set default bitmap size
         * Resize Bitmap to Maintain Aspect Ratio
         */

        originalWidth = thumbOpts.outWidth;
        originalHeight = thumbOpts.outHeight;

        // A square image, or one whose bounds could not be read (both sizes 0), falls through to
        // the 60x60 branch.
        if(originalWidth > originalHeight){

            // set target thumb size
            thumbWidth = 60;

            // Adjust height to maintain ratio

            float mul = (float)originalHeight / (float)originalWidth;

            //used to generate base thumb for scaling

            scaledHeight = (int)((float)scaledWidth * mul);

            //used to generate actual small thumbnail bitmaps

            thumbHeight = (int)((float)thumbWidth * mul);

            Log.d(".Photo.Debug.BitmapFilter", "Adjust Height: Original Width: "+originalWidth+" Original Height: "+originalHeight+" New Dimensions: "+
            scaledWidth+"x"+scaledHeight);

        }
        else if(originalHeight > originalWidth){
            // set target thumb size
            thumbHeight = 60;

            // Adjust width to maintain ratio

            float mul = (float)originalWidth / (float)originalHeight;
            Log.d(".Photo.Debug.BitmapFilter", "mul: "+mul);

            //used to generate base thumb for scaling

            scaledWidth = (int)((float)scaledHeight * mul);

            //used to generate actual small thumbnail bitmaps

            thumbWidth = (int)((float)thumbHeight * mul);

            Log.d(".Photo.Debug.BitmapFilter", "Adjust Width: Original Width: "+originalWidth+" Original Height: "+originalHeight+" New Dimensions: "+
                    scaledWidth+"x"+scaledHeight);
        }
        else{
            thumbWidth = 60;
            thumbHeight = 60;
        }




        // Sample size is chosen against the thumb size, so the later decode is already close to 60
        // px before the exact scale.
        thumbOpts.inSampleSize = calcSampleSize(thumbOpts, thumbWidth, thumbHeight);
        // Must be cleared before decoding, or the next decode returns bounds only and no bitmap.
        thumbOpts.inJustDecodeBounds = false;

        /*
         * Halve original bitmap dimensions,
         * until set size is reached
         * This will speed up process
         * while minimizing damage to image quality.
         * then we'll scale using set size during processing.
         */



        Run.now(GENERATE_THUMBS);

    }

    //Called when thumbnails have been generated
    public interface FilteredBitmapReadyListener {
        /**
         * Receives the shared thumbs array itself; position is always 0 from this class.
         */
        void onThumbnailReady(Bitmap[] list, int position);
    }


    /**
     * If original bitmap dimensions exceed
     * requested dimensions, then calculate
     * what sample size we need to halve
     * the original dimensions by
     *
     * @param options BitmapFactory.Options object for original bitmap at uri
     * @param requestedWidth Target width
     * @param requestedHeight Target height
     * @return sample size, a power of two
     */
    private int calcSampleSize(BitmapFactory.Options options, int requestedWidth, int requestedHeight){

        // Raw width and height of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        // Stays at 1 when the image already fits, so small images are decoded at full size.
        if(height > requestedHeight || width > requestedWidth){

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Doubles only while both halved sides stay above the target, so neither decoded side
            // drops below it; 4000x3000 to 60x45 gives 32, decoding at 125x93.
            while((halfHeight / inSampleSize) > requestedHeight && (halfWidth / inSampleSize) > requestedWidth){
                inSampleSize *= 2;
            }
        }

        return inSampleSize;

    }


    /**
     * Runs on whatever thread Run.now uses; decoding and scaling happen there, while drawing is
     * posted to the UI thread.
     */
    public Runnable GENERATE_THUMBS = new Runnable() {
        @Override
        public void run() {

            // Make a bitmap at desired size
            Log.d(".Photo.Debug.BitmapFilter", "Gen Thumbs:  "+thumbWidth+"x"+thumbHeight);

            thumbBitmap = BitmapFactory.decodeFile(imagePath, thumbOpts);

            // Forces the exact thumb size, which may change the aspect slightly because both sides
            // were rounded down separately.
            thumbBitmap = Bitmap.createScaledBitmap(thumbBitmap, thumbWidth, thumbHeight, false);


            // Apply filters to thumbs

            for(int i = 0 ; i < 9 ; i++){
                thumbs[i] = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);

                final Canvas canvas = new Canvas(thumbs[i]);
                final Paint paint = new Paint();
                final Bitmap source = (i == 8) ? thumbBitmap.copy(Bitmap.Config.ARGB_8888, true) : thumbBitmap;

                switch (i){
                    case 0:
                        final ColorMatrixColorFilter cmFilter0 = new ColorMatrixColorFilter(BitmapFilter.sepiaFilter(0f));
                        paint.setColorFilter(cmFilter0);
                        break;

                    case 1:
                        final ColorMatrixColorFilter cmFilter1 = new ColorMatrixColorFilter(BitmapFilter.greyFilter());
                        paint.setColorFilter(cmFilter1);
                        break;

                    case 2:
                        final ColorMatrixColorFilter cmFilter2 = new ColorMatrixColorFilter(BitmapFilter.binaryFilter());
                        paint.setColorFilter(cmFilter2);
                        break;

                    case 3:
                        final ColorMatrixColorFilter cmFilter3 = new ColorMatrixColorFilter(BitmapFilter.invertFilter());
                        paint.setColorFilter(cmFilter3);
                        break;

                    case 4:
                        final ColorMatrixColorFilter cmFilter4 = new ColorMatrixColorFilter(BitmapFilter.alphaBlueFilter());
                        paint.setColorFilter(cmFilter4);
                        break;

                    case 5:
                        final ColorMatrixColorFilter cmFilter5 = new ColorMatrixColorFilter(BitmapFilter.alphaPinkFilter());
                        paint.setColorFilter(cmFilter5);
                        break;

                    case 6:
                        final LightingColorFilter f1 = new LightingColorFilter(0xFF00FF00, 0xFF0000FF);
                        paint.setColorFilter(f1);
                        break;

                    case 7:
                        final LightingColorFilter f2 = new LightingColorFilter(0xFFFFFF00, 0x000000);
                        paint.setColorFilter(f2);
                        break;

                    // Vignette is painted into a copy of the source bitmap, so only this thumb
                    // includes it.
                    case 8:
                        paint.setColorFilter(null);
                        createVignette(source);
                        break;

                    default:
                        final ColorMatrixColorFilter cmFilterDef = new ColorMatrixColorFilter(BitmapFilter.greyFilter());
                        break;

                }

                // Must draw on ui thread
                Run.ui(new Runnable() {
                    @Override
                    public void run() {
                        // Set the bitmap background to solid black before
                        // drawing the image on each bitmap to avoid
                        // transparent empty space from binary filter
                        canvas.drawColor(Color.BLACK);

                        // Draw bitmap
                        canvas.drawBitmap(source, 0, 0, paint);
                    }
                });
            }

            Log.d(".Photo.Debug.BitmapFilter", "THUMBS GENERATED!");

            Run.ui(new Runnable() {
                @Override
                public void run() {
                    listener.onThumbnailReady(thumbs, 0);
                }
            });
        }
    };

    private void createVignette(Bitmap bmp){
        int colors[] = {
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                Color.parseColor("#7F000000") };

        float stops[] = {
                0.0f,
                0.7f,
                1.0f
        };

        // Oval gradient: squash the y-axis by 0.7
        float centerX = bmp.getWidth()/2, centerY = bmp.getHeight()/2 ;
        // The center y is divided by 0.7 because the local matrix below scales y by 0.7, putting
        // the center back mid-height.
        RadialGradient rg = new RadialGradient(centerX, centerY/0.7f, centerX*1.3f, colors, stops, Shader.TileMode.CLAMP);

        Matrix rgmat = new Matrix();
        rgmat.setScale(1.0f, 0.7f);
        rg.setLocalMatrix(rgmat);
        Canvas newCanvas = new Canvas(bmp);
        newCanvas.drawARGB(1, 0, 0, 0);
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setShader(rg);

        Rect mRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        RectF mRectF = new RectF(mRect);

        newCanvas.drawRect(mRectF, mPaint);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps the already drawn gradient only where the bitmap has alpha, drawing the
        // bitmap onto itself.
        newCanvas.drawBitmap(bmp, mRect, mRect, mPaint);
    }
}
