package com.galtatec.PhotoApp.Common.Views.Video;

import android.content.Context;
import android.view.TextureView;

/**
 * A {@link TextureView} that can be adjusted to a specified aspect ratio.
 */
public class VideoTextureView extends TextureView {

    private float videoAspectRatio;

    public VideoTextureView(Context context) {
        super(context);
    }

    /**
     * Sets the video's width/height ratio and rotation, then requests a new layout
     */
    public void setVideoWidthHeightRatio(float widthHeightRatio, int degrees) {
        // Rotation and layout are only updated when the ratio or the rotation changes.
        if (videoAspectRatio != widthHeightRatio || getRotationEx() != degrees) {
            videoAspectRatio = widthHeightRatio;
            setRotationEx(degrees);
            requestLayout();
        }
    }

    private void setRotationEx(int degrees) {
        setRotation(degrees);
    }

    private float getRotationEx() {
        return getRotation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Super will have results that are unspecified, but we use as a hint...
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // At 90 or 270 degrees the measured sides are swapped so the ratio is computed against the
        // rotated video.
        int rotation = (int) getRotation();

        int width = rotation == 90 || rotation == 270 ? getMeasuredHeight() : getMeasuredWidth();
        int height = rotation == 90 || rotation == 270 ? getMeasuredWidth() : getMeasuredHeight();

        if (videoAspectRatio != 0) {
            float viewAspectRatio = (float) width / height;
            // Differences within 1% are left alone to avoid resizing on rounding noise. Example: a
            // 1.78 video in a 1000x1000 view gives 0.78, so height becomes 561.
            float aspectDeformation = videoAspectRatio / viewAspectRatio - 1;
            if (aspectDeformation > .01f) {
                height = (int) (width / videoAspectRatio);
            } else if (aspectDeformation < -.01f) {
                width = (int) (height * videoAspectRatio);
            }
        }

        setMeasuredDimension(width, height);
    }

}
