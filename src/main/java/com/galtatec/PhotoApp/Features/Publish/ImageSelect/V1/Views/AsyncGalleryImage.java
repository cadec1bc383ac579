/*
 * A square Fresco drawee view that loads a local image file, center-cropped and auto-rotated,
 * fading in over a black background. The placeholder and failure drawables are loaded once into
 * static fields and shared by every instance. setCornerRadius can round the corners at any time.
 * Each setData call builds a new controller and passes it the previous one.
 */
package com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.ads.conversiontracking.R;

import java.io.File;

public class AsyncGalleryImage extends SimpleDraweeView {

    /**
     * These static caches are filled by the first constructor call. Later instances reuse the same
     * Drawable objects, even when they are built with a different Context.
     */
    protected static Drawable placeholderDrawable = null;
    protected static Drawable failureDrawable = null;

    public AsyncGalleryImage(Context context) {
        this(context, null);
    }

    public AsyncGalleryImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AsyncGalleryImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // An aspect ratio of 1.0 makes the height equal the measured width.
        super.setAspectRatio(1.0f);

        if (placeholderDrawable == null) {
            placeholderDrawable = context.getResources().getDrawable(R.drawable.common_signin_btn_icon_normal_dark);
        }

        if (failureDrawable == null) {
            failureDrawable = context.getResources().getDrawable(R.drawable.common_signin_btn_icon_normal_light);
        }

        GenericDraweeHierarchyBuilder mHierarchyBuilder = new GenericDraweeHierarchyBuilder(context.getResources());
        mHierarchyBuilder.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        mHierarchyBuilder.setFadeDuration(300);
        mHierarchyBuilder.setPlaceholderImage(placeholderDrawable, ScalingUtils.ScaleType.FIT_CENTER);
        mHierarchyBuilder.setFailureImage(failureDrawable, ScalingUtils.ScaleType.FIT_CENTER);
        mHierarchyBuilder.setBackground(new ColorDrawable(0xff000000));

        setHierarchy(mHierarchyBuilder.build());
    }

    public void setCornerRadius(float radius) {
        // Replaces any earlier rounding on the hierarchy with the same radius on all four corners.
        RoundingParams params = RoundingParams.fromCornersRadius(radius);
        getHierarchy().setRoundingParams(params);
    }

    public void setData(File file) {
        String uri = String.format("file://%s", file.getPath());
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .setAutoRotateEnabled(true);

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequestBuilder.build())
                .setOldController(getController())
                .build();

        setController(controller);
    }
}
