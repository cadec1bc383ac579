/*
 * Shows a local file, a remote URL, a bitmap or a drawable resource in an inner ImageView, with an
 * animated overlay view stacked above it while an asynchronous Ion load runs. Each setData call
 * first cancels the pending future and resets the loaded state. It then records the requested
 * source in lastSet, so a repeated request for the same source only re-notifies the listener
 * instead of loading again. Most setters only store values that the next URL or file load reads to
 * choose resizing, scaling and at most one bitmap transform. Ion reports each result to a
 * callback, which hides the overlay, applies the tint color and passes the outcome to the
 * ImageLoadedListener.
 */
package com.galtatec.PhotoApp.Common.Views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Debug.Timer;
import com.galtatec.Library.ImageProcessing.ImageScaler;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Styling.BitmapFilter;
import com.galtatec.PhotoApp.Common.Util.Util;
import com.google.ads.conversiontracking.R;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.ImageViewBitmapInfo;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.bitmap.Transform;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.UnknownHostException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncImageView extends FrameLayout {
    /**
     * SRC_ATOP draws the tint color only over the drawable's opaque pixels, so the tinted image
     * keeps its alpha shape.
     */
    private static final PorterDuff.Mode MODE = PorterDuff.Mode.SRC_ATOP;

    /**
     * Sets which drawable the loading overlay shows; each constant carries its resource id in RES.
     */
    public enum Spinner {
        BOLT(R.drawable.common_signin_btn_icon_normal_dark);

        public final int RES;
        Spinner(int res) {
            RES = res;
        }
    }


    /**
     * Listeners receive the load error, or null on success. A repeated request for an already
     * loaded source reports null with time 0. onUrlLoaded is always given 0 as the time.
     * onFileLoaded is given the timer's measured value, or -1 when a retry could not find a cache
     * key.
     */
    public interface ImageLoadedListener {
        public void onFileLoaded(Exception e,  float loadTimeMS, File file);
        public void onUrlLoaded(Exception e,  float loadTimeMS, String url);
    }



    private final ImageView imgMedia;
    private final BoltLoadingImageView loadingImageView;



    /**
     * Pending Ion request for the current URL or file; it is replaced on each load, and cancel()
     * cancels it if it has not finished.
     */
    private Future<ImageViewBitmapInfo> future;
    /**
     * Copied from the last layout params, so these can hold the negative MATCH_PARENT or
     * WRAP_CONTENT constants rather than pixel sizes.
     */
    private int width;
    private int height;
    /**
     * Size passed to Ion's resize. It stays -1 until setLayoutParams runs and is reduced by
     * setPadding: width 200 with left and right padding of 10 gives 180.
     */
    private int paddedWidth = -1;
    private int paddedHeight = -1;
    /**
     * Set when the current source has finished loading, or when a null URL is set; a repeated
     * request checks it before re-notifying the listener.
     */
    private AtomicBoolean imageLoaded = new AtomicBoolean(false);

    private ImageLoadedListener listener;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    private float cornerRadius = 0f;
    /**
     * Key handed to each transform, set to the current URL or file path; Ion uses a transform's
     * key() to tell transformed results apart.
     */
    private String transformKey = null;
    private boolean loadingSpinnerEnabled = true;
    private int errorResource = R.drawable.common_signin_btn_icon_normal_light;
    private boolean resize = true;
    private boolean deepZoom = false;
    private boolean circleCrop = false;
    private float blurRadius = 23f;

    private boolean blurImage = false;
    private boolean noCache = false;
    /**
     * -1 means no tint; any other value is applied as a color filter once an image is set.
     */
    private int color = -1;
    private Spinner spinner = Spinner.BOLT;

    /**
     * Current source, either a String URL or a File; it is cleared on cancel and on failure, so
     * the next request for that source loads again.
     */
    private Object lastSet;
    /**
     * Records whether the overlay was started for the current load; each stop path checks and
     * clears it before hiding the overlay.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(false);

    private void startLoading() {
        setLoading(true);
    }

    private void stopLoading() {
        setLoading(false);
    }

    /**
     * Shows the overlay and starts its animation, or hides it and stops the animation;
     * startLoading and stopLoading are its only callers.
     */
    private synchronized void setLoading(boolean loading) {
        if (loading) {
            loadingImageView.startAnimation();
            loadingImageView.setVisibility(View.VISIBLE);
        } else {
            loadingImageView.setVisibility(View.GONE);
            loadingImageView.clearAnimation();
        }
    }

    public AsyncImageView(Context context) {
        this(context, null);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * imgMedia is added first and the overlay second, so the overlay draws on top. Edit-mode
     * previews skip the spinner drawable, and the overlay starts hidden.
     */
    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        imgMedia = new ImageView(context);
        loadingImageView = new BoltLoadingImageView(context);
        if (!isInEditMode()) {
            loadingImageView.setImageResource(spinner.RES);
        }
        addView(imgMedia);
        addView(loadingImageView);
        loadingImageView.setVisibility(View.GONE);
    }

    /**
     * Gives both children the full requested size and resets the padded size, so earlier padding
     * no longer shrinks the children until setPadding runs again.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        if (!isInEditMode()) {
            width = params.width;
            height = params.height;
            paddedWidth = width;
            paddedHeight = height;
            imgMedia.setLayoutParams(LayoutHelper.paramsF(paddedWidth, paddedHeight));
            loadingImageView.setLayoutParams(LayoutHelper.paramsF(paddedWidth, paddedHeight));
        }
        super.requestLayout();
    }


    /**
     * Call after setLayoutParams, because the padded size is computed from the width and height
     * that call stored. Both children are then centered inside the padding.
     */
    public void setPadding(int left, int top, int right, int bottom) {

        if (!isInEditMode()) {
            paddedWidth = width - left - right;
            paddedHeight = height - top - bottom;
            try {
                imgMedia.setLayoutParams(LayoutHelper.paramsF(paddedWidth, paddedHeight, Gravity.CENTER));
                loadingImageView.setLayoutParams(LayoutHelper.paramsF(paddedWidth, paddedHeight, Gravity.CENTER));
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }

        super.setPadding(left, top, right, bottom);
        super.requestLayout();
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
    public void setErrorResource(int errorResource) {
        this.errorResource = errorResource;
    }
    public void setCircleCrop(boolean circleCrop) {
        this.circleCrop = circleCrop;
    }

    /**
     * Blur stays off below API 17, the level that BlurImageTransform's transform targets.
     */
    public void setBlur(boolean blur) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            blurImage = blur;
        } else {
            blurImage = false;
        }
    }

    /**
     * Unlike the other setters, this takes effect at once by swapping the overlay's drawable.
     */
    public void setSpinner(Spinner spinner) {
        this.spinner = spinner;
        loadingImageView.setImageResource(spinner.RES);
    }

    public void setNoCache(boolean noCache) {
        this.noCache = noCache;
    }

    /**
     * Clears lastSet and imageLoaded so the next setData reloads. It also reapplies the configured
     * scale type, which undoes the FIT_CENTER set for resources. Exceptions are swallowed, and the
     * overlay is left as it is.
     */
    public void cancel() {

        try {
            if (future != null && !future.isDone()) {
                future.cancel(true);
            }

            lastSet = null;
            imageLoaded.set(false);
            imgMedia.setScaleType(scaleType);
        } catch (Exception e) {

        }
    }

    /**
     * Full reset for reuse: cancels the load, hides the overlay if a load started it, drops the
     * tint and removes the drawable.
     */
    public void recycle() {
        cancel();
        try {
            if (isLoading.get()) {
                isLoading.set(false);
                stopLoading();
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        color = -1;
        imgMedia.setImageDrawable(null);
    }

    public void setImageLoadedListener(ImageLoadedListener listener) {
        this.listener = listener;
    }

    /**
     * A null scale type falls back to CENTER_CROP, which loads then handle through their
     * centerCrop branch.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType == null ? ImageView.ScaleType.CENTER_CROP : scaleType;
    }

    public void setColor(int color) {
        this.color = color;
    }


    public void setLoadingSpinnerEnabled(boolean loadingSpinnerEnabled) {
        this.loadingSpinnerEnabled = loadingSpinnerEnabled;
    }

    public void setResize(boolean resize) {
        this.resize = resize;
    }

    public void setDeepZoom(boolean deepZoom) {
        this.deepZoom = deepZoom;
    }

    /**
     * Shows the bitmap directly with no Ion load. A null bitmap leaves the current drawable in
     * place, and the overlay is not stopped here.
     */
    public void setData(Bitmap bm) {
        cancel();
        transformKey = null;
        if (bm != null) {
            imgMedia.setImageBitmap(bm);
            if (color != -1) {
                imgMedia.getDrawable().setColorFilter(color, MODE);
            }
        }
    }

    /**
     * Shows a resource fitted inside the view, stops the overlay of any earlier load and applies
     * the tint at once.
     */
    public void setData(int res) {
        cancel();
        transformKey = null;
        if (isLoading.get()) {
            isLoading.set(false);
            stopLoading();
        }
        imgMedia.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgMedia.setImageResource(res);
        if (color != -1) {
            imgMedia.getDrawable().setColorFilter(color, MODE);
        }
    }

    /**
     * A null URL clears the image and counts as loaded. If the URL is the same String object as
     * the current request, the listener is only re-notified, and only when that request already
     * loaded. Any other URL starts a new Ion load.
     */
    public void setData(final String url) {
        if (url == null) {
            cancel();
            if (isLoading.get()) {
                isLoading.set(false);
                stopLoading();
            }
            lastSet = null;
            imgMedia.setImageDrawable(null);
            imageLoaded.set(true);
        } else if (lastSet != null && lastSet == url) {
            if (imageLoaded.get() && listener != null) {
                listener.onUrlLoaded(null, 0f, url);
            }
        } else {
            cancel();

            transformKey = url;
            lastSet = url;
            if (loadingSpinnerEnabled) {
                isLoading.set(true);
                startLoading();
            }
            Ion.getDefault(getContext());
            Builders.IV.F<? extends Builders.IV.F<?>> builder = Ion.with(imgMedia);

            if (resize) {
                builder.resize(paddedWidth, paddedHeight);
            }
            if (deepZoom) {
                builder.deepZoom();
            }
            // Maps the scale type onto Ion's options; every other type, including the default
            // CENTER_CROP, takes the centerCrop path.
            switch (scaleType) {
                case FIT_XY: {
                    if (resize) {
                        builder.fitXY();
                    } else {
                        builder.fitXY();
                    }
                    break;
                }
                case FIT_CENTER: {
                    if (resize) {
                        builder.fitCenter();
                    } else {
                        builder.fitCenter();
                    }
                    break;
                }
                case CENTER_INSIDE: {
                    if (resize) {
                        builder.centerInside();
                    } else {
                        builder.centerInside();
                    }
                    break;
                }
                default: {
                    if (resize) {
                        builder.centerCrop().resize(paddedWidth, paddedHeight);
                    } else {
                        builder.centerCrop();
                    }
                }
            }
            // At most one transform is applied, checked in this order: circle crop, rounded
            // corners, blur. For example, a circle-cropped view that also has a corner radius gets
            // only the circle crop.
            if (circleCrop) {
                builder.transform(new CircleTransform(transformKey));
            } else if (cornerRadius > 0) {
                builder.transform(new RoundedCornerTransform(cornerRadius, transformKey));
            } else if (blurImage) {
                builder.transform(new BlurImageTransform(blurRadius, transformKey, getContext()));
            }
            // errorResource is shown in the ImageView if the load fails; the callback runs on
            // completion with either an error or the bitmap info.
            future = builder.fadeIn(true)
                    .error(errorResource)
                    .load(url)
                    .withBitmapInfo()
                    .setCallback(new FutureCallback<ImageViewBitmapInfo>() {

                        @Override
                        public void onCompleted(Exception e, ImageViewBitmapInfo background) {
                            // Errors carried in the bitmap info are logged, and an unknown-host
                            // error also clears the app's DNS cache through Util.
                            Exception backgroundException = background.getException();
                            if (backgroundException != null) {
                                Log.printStackTrace(backgroundException);
                                if (backgroundException instanceof UnknownHostException) {
                                    Util.clearDnsCache();
                                }
                            }
                            if (isLoading.get()) {
                                isLoading.set(false);
                                stopLoading();
                            }
                            // On failure lastSet is cleared, so setting this URL again reloads it.
                            // On success the tint is applied to the new drawable.
                            if (e != null) {
                                lastSet = null;
                            } else {
                                imageLoaded.set(true);
                                if (color != -1) {
                                    imgMedia.getDrawable().setColorFilter(color, MODE);
                                }
                            }

                            if (listener != null) {
                                listener.onUrlLoaded(e, 0f, url);
                            }
                        }
                    });
        }
    }

    /**
     * A null file fully recycles the view. A file equal to the current one only re-notifies the
     * listener. Any other file starts a timed load with a fresh retry counter that all retries of
     * this request share.
     */
    public void setData(final File file) {
        if (file == null) {
            recycle();
        } else if (lastSet != null && file.equals(lastSet)) {
            if (imageLoaded.get() && listener != null) {
                listener.onFileLoaded(null, 0f, file);
            }
        } else {
            cancel();
            transformKey = file.getPath();
            lastSet = file;
            // The timer spans the whole request, retries included; the callback stops it when it
            // reports a result.
            final Timer timer = new Timer("AsyncImageViewV3", 1000000f);
            if (loadingSpinnerEnabled) {
                isLoading.set(true);
                startLoading();
            }

            final AtomicInteger retryCount = new AtomicInteger(0);
            setFile(timer, file, retryCount);
        }
    }

    /**
     * Issues one Ion load for the file with the current options. The callback calls this method
     * again for each retry, reusing the same timer and counter. Unlike URL loads, file loads never
     * apply CircleTransform.
     */
    public void setFile(final Timer timer, final File file, final AtomicInteger retryCount) {
        Builders.IV.F<? extends Builders.IV.F<?>> builder = Ion.with(imgMedia);

        if (resize) {
            builder.resize(paddedWidth, paddedHeight);
        }
        if (deepZoom) {
            builder.deepZoom();
        }
        switch (scaleType) {
            case FIT_XY: {
                builder.fitXY();
                break;
            }
            case FIT_CENTER: {
                builder.fitCenter();
                break;
            }
            case CENTER_INSIDE: {
                builder.centerInside();
                break;
            }
            default: {
                builder.centerCrop();
            }
        }
        if (cornerRadius > 0) {
            builder.transform(new RoundedCornerTransform(cornerRadius, transformKey));
        } else if (blurImage) {
            builder.transform(new BlurImageTransform(blurRadius, transformKey, getContext()));
        }
        future = builder.fadeIn(true)
                .error(errorResource)
                .load(file.getPath())
                .withBitmapInfo()
                .setCallback(new FutureCallback<ImageViewBitmapInfo>() {
                    @Override
                    public void onCompleted(Exception e, ImageViewBitmapInfo bitmapInfo) {
                        if (e != null) {
                            Log.printStackTrace(e);
                            // Only a missing file or Ion's bitmap-failed message is retried. The
                            // counter is incremented before the check, so the first load plus five
                            // retries run before the error is reported.
                            if (e instanceof FileNotFoundException || "Bitmap failed to load".equalsIgnoreCase(e.getMessage())) {
                                // Evict the cached bitmap and retry a limited number of times
                                if (retryCount.incrementAndGet() <= 5) {
                                    // Eviction needs the failed entry's cache key; without bitmap
                                    // info the load is reported as failed with time -1.
                                    if (bitmapInfo.getBitmapInfo() != null) {
                                        Ion.getDefault(getContext()).getBitmapCache().remove(bitmapInfo.getBitmapInfo().key);
                                        Log.w("DirectoryManagerV2", "Retrying file load " + (file != null ? file.getPath() : "null" + " " + retryCount.get()));
                                        setFile(timer, file, retryCount);
                                    } else {
                                        lastSet = null;
                                        if (isLoading.get()) {
                                            isLoading.set(false);
                                            stopLoading();
                                        }
                                        if (listener != null) {
                                            listener.onFileLoaded(e, -1f, file);
                                        }
                                    }
                                } else {
                                    // Retries are used up, so the error is reported with the
                                    // elapsed time.
                                    float time = timer.stop();
                                    lastSet = null;
                                    if (listener != null) {
                                        listener.onFileLoaded(e, time, file);
                                    }
                                }
                            } else {
                                // Cancellations are left out of the warning; every other error
                                // here is reported at once without retrying.
                                if (!(e instanceof CancellationException)) {
                                    Log.w("DirectoryManagerV2", "FutureCallback Exception " + e.getMessage());
                                }
                                float time = timer.stop();
                                lastSet = null;
                                if (listener != null) {
                                    listener.onFileLoaded(e, time, file);
                                }
                            }

                        } else {
                            // Stops the timer, hides the overlay and tints before marking the file
                            // loaded, so a later setData with the same file only re-notifies.
                            float time = timer.stop();
                            if (isLoading.get()) {
                                isLoading.set(false);
                                stopLoading();
                            }
                            if (color != -1) {
                                imgMedia.getDrawable().setColorFilter(color, MODE);
                            }
                            imageLoaded.set(true);
                            if (listener != null) {
                                
                                listener.onFileLoaded(e, time, file);
                            }
                        }
                    }
                });
    }

    public ImageView getImageView() {
        return imgMedia;
    }

    /**
     * Rounds the bitmap's corners to the given radius through ImageScaler; key() returns the
     * source URL or path.
     */
    static class RoundedCornerTransform implements Transform {

        final float radius;
        final String key;
        RoundedCornerTransform(float radius, String key) {
            this.radius = radius;
            this.key = key;
        }

        @Override
        public String key() {
            return key;
        }

        public Bitmap transform(Bitmap b) {
            Timer timer = new Timer("LoadTime", 1000000f);
            timer.start("Transform Bitmap");

            Bitmap toReturn = ImageScaler.getRoundedCornerBitmap(b, radius, true);
            timer.stop();
            return toReturn;
        }
    }


    /**
     * If circle cropping throws anything, including an Error, the original bitmap is returned
     * uncropped.
     */
    static class CircleTransform implements Transform {
        final String key;
        CircleTransform(String key) {
            this.key = key;
        }

        @Override
        public Bitmap transform(Bitmap bitmap) {
            try {
                Bitmap newBitmap = ImageScaler.circleCropBitmap(bitmap, true);
                bitmap = newBitmap;
            } catch (Throwable e) {
            }
            return bitmap;
        }

        @Override
        public String key() {
            return key;
        }
    }

    /**
     * Blurs the bitmap with RenderScript through BitmapFilter, using the view's blurRadius of 23,
     * and keeps the Context that this call needs.
     */
    static class BlurImageTransform implements Transform {
        final float blurRadius;
        final String key;
        final Context context;

        BlurImageTransform(float blurRadius, String key, Context context) {
            this.blurRadius = blurRadius;
            this.key = key;
            this.context = context;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public Bitmap transform(Bitmap bitmap) {
            return BitmapFilter.renderScriptBlur(context, bitmap, blurRadius);
        }

        @Override
        public String key() {
            return key;
        }
    }

}
