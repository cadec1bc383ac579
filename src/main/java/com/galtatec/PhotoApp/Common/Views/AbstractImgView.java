/*
 * Extends Fresco's SimpleDraweeView to load images from URI strings, local files, raw resources
 * and assets. With GIF handling on and a ".gif" suffix, a source gets an auto-playing animated
 * controller. Any other source gets an ImageRequest with auto-rotation, resized to the layout size
 * when that size is known. Each new controller is handed the previous one through
 * setOldController. The placeholder and failure drawables are static, so every instance shares
 * them. Subclasses set up the drawee hierarchy, fade and scaling, and the constructor calls
 * buildHierarchy once its fields are assigned.
 */
package com.galtatec.PhotoApp.Common.Views;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.ads.conversiontracking.R;

import java.io.File;

public abstract class AbstractImgView extends SimpleDraweeView {
    /**
     * The first constructor loads these static drawables, and every later instance reuses them.
     */
    protected static Drawable failureDrawable = null;
    protected static Drawable placeholderDrawable = null;
    public int backgroundDrawable = -1;
    public int overlayDrawable = -1;
    protected GenericDraweeHierarchyBuilder mHierarchyBuilder;
    protected boolean isGifEnabled = true;
    protected final ToolKit toolKit;

    /**
     * The background and overlay ids are stored before buildHierarchy runs, so the subclass can
     * read them there. The value -1 is the field default.
     */
    public AbstractImgView(ToolKit toolKit, int backgroundDrawable, int overlayDrawable) {
        super(toolKit.context);
        this.toolKit = toolKit;
        this.backgroundDrawable = backgroundDrawable;
        this.overlayDrawable = overlayDrawable;
        // The drawables load only while still null, so they come from the resources of the first
        // ToolKit used.
        if(placeholderDrawable == null)
            placeholderDrawable = toolKit.resources.getDrawable(R.drawable.common_signin_btn_icon_normal_dark);
        if(failureDrawable == null)
            failureDrawable = toolKit.resources.getDrawable(R.drawable.common_signin_btn_icon_normal_light);

        // Because this call runs inside the superclass constructor, field initializers declared in
        // a subclass have not run yet when its buildHierarchy executes.
        buildHierarchy();
    }

    @Override
    public void setAspectRatio(float aspectRatio) {
        super.setAspectRatio(aspectRatio);

    }

    public void setData(String uri) {
        if (StringUtil.isGoodString(uri)) {
            // The GIF test runs on the raw string, so a URI with text after ".gif", such as a
            // query string, takes the still-image path.
            if (isGifEnabled && isGIf(uri))
                setGif(Uri.parse(uri));
            else {
                ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                        .setAutoRotateEnabled(true);
                // Layout params must already be set, because their width and height are read
                // directly. MATCH_PARENT and WRAP_CONTENT are negative, so they skip resizing,
                // while 300 by 200 requests a decode sized for 300 by 200.
                if (getLayoutParams().width > 0 && getLayoutParams().height > 0)
                    imageRequestBuilder.setResizeOptions(new ResizeOptions(getLayoutParams().width, getLayoutParams().height));
                DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequestBuilder.build())
                        .setOldController(getController())
                        .build();
                setController(draweeController);
            }
        }

    }

    public void setData(File imgFile) {
        // imgFile must not be null, because its path is read before any check.
        String filePath = imgFile.getPath();
        if (StringUtil.isGoodString(filePath)) {

            if (isGifEnabled && isGIf(filePath)) {
                setGif(setLocalImageUri(filePath));
            } else {
                ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(setLocalImageUri(filePath))
                        .setAutoRotateEnabled(true);
                if (getLayoutParams().width > 0 && getLayoutParams().height > 0)
                    imageRequestBuilder.setResizeOptions(new ResizeOptions(getLayoutParams().width, getLayoutParams().height));
                DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequestBuilder.build())
                        .setOldController(getController())
                        .build();
                setController(draweeController);
            }
        }
    }

    public void setDataNoCache(File imgFile) {
        String filePath = imgFile.getPath();
        if (StringUtil.isGoodString(filePath)) {
            // The file's URI is evicted first, so a file rewritten at the same path is read again
            // instead of served from cache.
            purgeFromCache(filePath);
            if (isGifEnabled && isGIf(filePath)) {
                setGif(setLocalImageUri(filePath));
            } else {
                ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(setLocalImageUri(filePath))
                        .setAutoRotateEnabled(true);
                if (getLayoutParams().width > 0 && getLayoutParams().height > 0)
                    imageRequestBuilder.setResizeOptions(new ResizeOptions(getLayoutParams().width, getLayoutParams().height));
                DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequestBuilder.build())
                        .setOldController(getController())
                        .build();
                setController(draweeController);
            }
        }
    }


    public void setGif(String uri) {
        if (StringUtil.isGoodString(uri))
            setGif(Uri.parse(uri));
    }

    private void setGif(Uri uri) {
        Log.d(".Photo.Debug.FrescoImg", "Set Gif URI: " + uri);
        DraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                .setOldController(getController())
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        setController(mDraweeController);
    }

    public Uri setLocalImageUri(String filePath) {
        return Uri.parse(String.format("file://%s", filePath));
    }

    public void purgeFromCache(String filePath) {
        // Fresco's evictFromCache removes the URI from both its memory and disk caches.
        Fresco.getImagePipeline().evictFromCache(setLocalImageUri(filePath));
    }

    public void setAsset(String assetName) {

    }

    public void setAssetGif(String assetName) {
        setGif(setAssetImageUri(assetName));
    }

    /**
     * Unlike setData, this path has no GIF check and no resize options.
     */
    public void setResourceImage(int resourceImage) {
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(setResourceImageUri(resourceImage))
                .setAutoRotateEnabled(true);

        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequestBuilder.build())
                .setOldController(getController())
                .build();
        setController(draweeController);
    }

    public void setResourceGif(int resourceGif) {
        setGif(setResourceImageUri(resourceGif));
    }

    public Uri setResourceImageUri(int resourceImage) {
        return Uri.parse(String.format("res:///%d", resourceImage));
    }

    public Uri setAssetImageUri(String assetName) {
        return Uri.parse(String.format("asset:///%s", assetName));
    }


    private boolean isGIf(String uri) {
        // Only a lowercase ".gif" suffix matches, so "a.gif" matches and "a.GIF" does not.
        return uri.substring(uri.length() - 4, uri.length()).equals(".gif");
    }

    public void setGifEnabled(boolean enabled) {
        // This affects only later load calls; a controller that is already set keeps playing or
        // stays static.
        isGifEnabled = enabled;
    }

    /**
     * This is called from the constructor, so implementations must rely only on the fields that
     * constructor has assigned.
     */
    public abstract void buildHierarchy();

    public abstract void setFadeDuration(int milliseconds);

    public abstract void setScaleType(ScalingUtils.ScaleType scaleType);


}
