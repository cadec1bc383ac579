/*
 * Image view that remembers the last URL it loaded, so rebinding the same URL does nothing and
 * recycled rows do not reload their covers. Loading from a file or clearing forgets that URL, so
 * the next URL load always runs. buildHierarchy sets centre-crop scaling, a 300 ms fade,
 * placeholder and failure images, and optional background and overlay resources. setScaleType and
 * setFadeDuration then adjust the built hierarchy.
 */
package com.galtatec.PhotoApp.Common.Views;

import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

import java.io.File;

public class SimpleSquareAsyncImageView extends AbstractImgView {
  /**
   * Null after a file load or clear, so any URL load that follows goes through.
   */
  protected String lastUrl;

  /**
   * A value of -1 means no background or overlay drawable, since buildHierarchy applies them only
   * when greater than -1.
   */
  public SimpleSquareAsyncImageView(ToolKit tk) { this(tk, -1); }
  public SimpleSquareAsyncImageView(ToolKit tk, int backDrawable) { this(tk, backDrawable, -1); }
  public SimpleSquareAsyncImageView(ToolKit tk, int backDrawable, int overlayDrawable) {
    super(tk, backDrawable, overlayDrawable);
  }

  @Override
  public void setData(File imageFile) { this.lastUrl = null; super.setData(imageFile); }

  @Override
  public void setData(String imageUrl) {
    // A load is skipped only when a good string equals the last URL. Setting the same URL twice
    // loads once, while any string failing isGoodString is always passed on to the parent.
    if(!StringUtil.isGoodString(imageUrl) || !imageUrl.equals(this.lastUrl)) {
      this.lastUrl = imageUrl;
      super.setData(imageUrl);
    }
  }

  @Override
  public void setDataNoCache(File imageFile) { this.lastUrl = null; super.setDataNoCache(imageFile); }

  /** Shows no image, and forgets the last URL so that it loads again when it is set. */
  public void clear() { this.lastUrl = null; setController(null); }

  @Override
  public void buildHierarchy() {
    this.mHierarchyBuilder = new GenericDraweeHierarchyBuilder(this.toolKit.resources);
    this.mHierarchyBuilder.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
    this.mHierarchyBuilder.setFadeDuration(300);
    // Placeholder and failure images are fitted, not cropped, while the loaded image itself is
    // centre-cropped.
    this.mHierarchyBuilder.setPlaceholderImage(this.placeholderDrawable, ScalingUtils.ScaleType.FIT_CENTER);
    this.mHierarchyBuilder.setFailureImage(this.failureDrawable, ScalingUtils.ScaleType.FIT_CENTER);
    if(this.backgroundDrawable > -1) this.mHierarchyBuilder.setBackground(this.toolKit.resources.getDrawable(this.backgroundDrawable));
    if(this.overlayDrawable > -1) this.mHierarchyBuilder.setOverlay(this.toolKit.resources.getDrawable(this.overlayDrawable));
    setHierarchy(this.mHierarchyBuilder.build());
  }

  @Override
  public void setScaleType(ScalingUtils.ScaleType scaleType) {
    getHierarchy().setActualImageScaleType(scaleType);
  }

  @Override
  public void setFadeDuration(int duration) {
    // Negative durations are ignored and keep the current fade, while zero turns fading off.
    if (duration >= 0) { getHierarchy().setFadeDuration(duration); }
  }
}
