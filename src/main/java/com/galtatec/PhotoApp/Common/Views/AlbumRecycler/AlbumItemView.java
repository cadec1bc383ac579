/*
 * Builds one album row in code and fills it from a UserEvent. The constructor lays out, left to
 * right, a column of edit and delete icons and a card. The card frames a cover image, with a title
 * block and a count bar stacked over it and a "new" badge pinned to its top right. Every size
 * passes through toolKit.size. setData swaps in the cover, texts and visibilities for the bound
 * event, and the single click handler reads the userEvent and isEdit fields that setData stored,
 * so a click reports the event currently bound to this recycled row.
 */
package com.galtatec.PhotoApp.Common.Views.AlbumRecycler;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Views.MinLineSpacingTextView;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Events.V1.UserEvent;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Common.Views.SimpleSquareAsyncImageView;
import com.galtatec.PhotoApp.R;
import com.facebook.drawee.drawable.ScalingUtils;

import java.io.File;

public class AlbumItemView extends LinearLayout {
  /**
   * Event currently shown, null until setData runs, so a click before binding hands null to the
   * listener.
   */
  protected UserEvent userEvent;
  /**
   * Mirrors the adapter's edit mode; while true, taps on the card are ignored and only the edit
   * and delete icons act.
   */
  protected boolean isEdit = false;

  protected LinearLayout llEdit;
  protected Icon iconEdit;
  protected Icon iconDelete;

  protected FrameLayout flAlbumMain;
  protected SimpleSquareAsyncImageView imgCover;
  protected TextView tvNewMedia;
  protected LinearLayout llAlbumContent;
  protected MinLineSpacingTextView lblAlbumName;
  protected FrameLayout flAlbumCounts;

  protected LinearLayout llLeft;
  protected Icon iconKey;
  protected TextView lblAlbumId;

  protected LinearLayout llRight;
  protected Icon iconGuest;
  protected TextView lblGuests;
  protected Icon iconMedia;
  protected TextView lblMedia;

  /**
   * Each size below passes through toolKit.size and is then used as a pixel value, as the
   * COMPLEX_UNIT_PX text sizes show.
   */
  public AlbumItemView(ToolKit toolKit, SwitchAlbumRecyclerView.onEventSelected listener) {
    super(toolKit.context);
    int width = toolKit.size(340.0f);
    int height = toolKit.size(170.0f);
    int padding = toolKit.size(10.0f);
    // The row is one padding taller than the card, and the card is top-aligned, so the spare strip
    // becomes the gap between rows in the vertical list.
    int viewHeight = height + padding;

    int iconWidth = toolKit.size(34.0f);
    // Each edit icon is 18 units taller than it is wide, which spaces the two stacked icons apart
    // in their column.
    int iconEditHeight = iconWidth + toolKit.size(18.0f);
    int sectionHeight = toolKit.size(36.0f);
    // Title and count bar together exactly cover the card height: 170 - 36 = 134 units of title
    // sit above a 36-unit bar.
    int imageSectionHeight = height - sectionHeight;
    int contentPadding = toolKit.size(8.0f);
    int titleFontSize = toolKit.size(35.0f);
    int countFontSize = toolKit.size(15.0f);
    int iconWidthKey = toolKit.size(26.0f);
    int iconWidthM = toolKit.size(19.0f);

    int colorMainBack = toolKit.getColor(R.color.cardBg);

    int colorEditIcon = Color.parseColor("#FF999999");

    int colorLblTitleBack = toolKit.getColor(R.color.albumTitle);
    int colorLblCounts = toolKit.getColor(R.color.albumCountBg);

    this.setOrientation(HORIZONTAL);
    this.setGravity(Gravity.TOP | Gravity.LEFT);
    // Width wraps the edit column plus the card, while the height is fixed so every row in the
    // list has the same height.
    this.setLayoutParams(new RecyclerView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, viewHeight));
    // Only left padding is set; together with the edit column's width of icon plus padding, it
    // sets the row's horizontal spacing.
    this.setPadding(padding, 0, 0, 0);

    /* Edit Icons */
    this.llEdit = toolKit.newLinearLayout();
    this.llEdit.setOrientation(VERTICAL);
    this.llEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    // The column is as tall as the card and centres its icons vertically beside it.
    this.llEdit.setLayoutParams(LayoutHelper.paramsL(iconWidth + padding, height));

    this.iconEdit = toolKit.newIcon();
    this.iconEdit.setLayoutParams(LayoutHelper.paramsL(iconWidth, iconEditHeight));
    this.iconEdit.setTextColor(colorEditIcon);
    this.iconEdit.setText(R.string.md_edit);

    this.iconDelete = toolKit.newIcon();
    this.iconDelete.setLayoutParams(LayoutHelper.paramsL(iconWidth, iconEditHeight));
    this.iconDelete.setTextColor(colorEditIcon);
    this.iconDelete.setText(R.string.md_delete);

    this.llEdit.addView(this.iconEdit);
    this.llEdit.addView(this.iconDelete);
    /* Main */
    this.flAlbumMain = toolKit.newFrameLayout();
    this.flAlbumMain.setLayoutParams(LayoutHelper.paramsL(width, height));
    this.flAlbumMain.setBackgroundColor(colorMainBack);

    this.imgCover = new SimpleSquareAsyncImageView(toolKit);
    this.imgCover.setLayoutParams(LayoutHelper.paramsF(width, height));
    this.imgCover.setScaleType(ScalingUtils.ScaleType.CENTER_CROP);
    // A fade of zero shows covers at once, replacing the 300 fade that
    // SimpleSquareAsyncImageView.buildHierarchy sets.
    this.imgCover.setFadeDuration(0);
    // Width-to-height ratio of 2, matching the 340 by 170 card.
    this.imgCover.setAspectRatio(2.0f);

    this.tvNewMedia = new TextView(getContext());
    this.tvNewMedia.setGravity(Gravity.CENTER);
    // Wraps its text and is pinned to the top right corner of the card frame.
    this.tvNewMedia.setLayoutParams(LayoutHelper.paramsF(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, toolKit.size(5.0f), 0, 0, Gravity.TOP | Gravity.RIGHT));
    this.tvNewMedia.setTypeface(Font.REGULAR.get(getContext()));
    this.tvNewMedia.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(15.0f));
    this.tvNewMedia.setBackgroundColor(Color.WHITE);
    this.tvNewMedia.setTextColor(Color.RED);
    this.tvNewMedia.setPadding(toolKit.size(3.0f), toolKit.size(3.0f), toolKit.size(3.0f), toolKit.size(3.0f));

    this.llAlbumContent = toolKit.newLinearLayout();
    this.llAlbumContent.setOrientation(VERTICAL);

    this.lblAlbumName = new MinLineSpacingTextView(toolKit.context, titleFontSize, toolKit.dim.density);
    this.lblAlbumName.setGravity(Gravity.CENTER);
    this.lblAlbumName.setTextColor(Color.WHITE);
    this.lblAlbumName.setTypeface(toolKit.fontLight());
    this.lblAlbumName.setPadding(contentPadding, 0, contentPadding, 0);
    this.lblAlbumName.setBackgroundColor(colorLblTitleBack);
    this.lblAlbumName.setLayoutParams(LayoutHelper.paramsL(width, imageSectionHeight));

    this.flAlbumCounts = toolKit.newFrameLayout();
    this.flAlbumCounts.setLayoutParams(LayoutHelper.paramsL(width, sectionHeight));
    this.flAlbumCounts.setBackgroundColor(colorLblCounts);

    this.llAlbumContent.addView(this.lblAlbumName);
    this.llAlbumContent.addView(this.flAlbumCounts);

    // Frame children draw in the order they are added: cover at the bottom, then title and counts,
    // then the badge on top.
    this.flAlbumMain.addView(this.imgCover);
    this.flAlbumMain.addView(this.llAlbumContent);
    this.flAlbumMain.addView(this.tvNewMedia);
    /* Left Counts */
    this.llLeft = toolKit.newLinearLayout();
    this.llLeft.setOrientation(HORIZONTAL);
    this.llLeft.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    // Both groups share the count-bar frame, with the left group pinned to its left edge and the
    // right group to its right edge.
    this.llLeft.setLayoutParams(LayoutHelper.paramsF(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));

    this.iconKey = toolKit.newIcon();
    this.iconKey.setLayoutParams(LayoutHelper.paramsL(iconWidthKey, LayoutParams.MATCH_PARENT, contentPadding, 0, contentPadding, 0));
    this.iconKey.setTextColor(Color.WHITE);
    this.iconKey.setText(R.string.md_key);

    this.lblAlbumId = toolKit.newTextView();
    this.lblAlbumId.setTextColor(Color.WHITE);
    this.lblAlbumId.setTypeface(toolKit.fontThin());
    this.lblAlbumId.setGravity(Gravity.CENTER);
    this.lblAlbumId.setTextSize(TypedValue.COMPLEX_UNIT_PX, countFontSize);

    this.llLeft.addView(this.iconKey);
    this.llLeft.addView(this.lblAlbumId);
    /* Right Counts */
    this.llRight = toolKit.newLinearLayout();
    this.llRight.setOrientation(HORIZONTAL);
    this.llRight.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
    this.llRight.setLayoutParams(LayoutHelper.paramsF(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));

    this.iconGuest = toolKit.newIcon();
    this.iconGuest.setText(R.string.md_account);
    this.iconGuest.setTextColor(Color.WHITE);
    this.iconGuest.setLayoutParams(LayoutHelper.paramsL(iconWidthM, LayoutParams.MATCH_PARENT));

    this.lblGuests = toolKit.newTextView();
    this.lblGuests.setTextColor(Color.WHITE);
    this.lblGuests.setTypeface(toolKit.fontThin());
    this.lblGuests.setGravity(Gravity.CENTER);
    this.lblGuests.setTextSize(TypedValue.COMPLEX_UNIT_PX, countFontSize);
    this.lblGuests.setPadding(0, 0, 0, 0);

    this.iconMedia = toolKit.newIcon();
    this.iconMedia.setText(R.string.md_image);
    this.iconMedia.setTextColor(Color.WHITE);
    this.iconMedia.setLayoutParams(LayoutHelper.paramsL(iconWidthM, LayoutParams.MATCH_PARENT, contentPadding, 0, contentPadding, 0));

    this.lblMedia = toolKit.newTextView();
    this.lblMedia.setTextColor(Color.WHITE);
    this.lblMedia.setTypeface(toolKit.fontThin());
    this.lblMedia.setGravity(Gravity.CENTER);
    this.lblMedia.setTextSize(TypedValue.COMPLEX_UNIT_PX, countFontSize);
    this.lblMedia.setPadding(0, 0, contentPadding, 0);

    this.llRight.addView(this.iconGuest);
    this.llRight.addView(this.lblGuests);
    this.llRight.addView(this.iconMedia);
    this.llRight.addView(this.lblMedia);

    // add lefts and rights to albumCountsFrameLayout
    this.flAlbumCounts.addView(this.llLeft);
    this.flAlbumCounts.addView(this.llRight);

    this.addView(llEdit);
    this.addView(flAlbumMain);

    // With no listener, no click handlers are attached and the row is display-only.
    if (listener != null) {
      final SwitchAlbumRecyclerView.onEventSelected selectedListener = listener;
      // One handler serves all three targets and tells them apart by view identity.
      View.OnClickListener ON_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (v == AlbumItemView.this.flAlbumMain) {
            // Tapping the card counts as a selection only outside edit mode.
            if (!isEdit) {
              selectedListener.onSelected(AlbumItemView.this.userEvent);
            }
          } else if (v == iconEdit) {
            selectedListener.onEdit(AlbumItemView.this.userEvent);
          } else if (v == iconDelete) {
            selectedListener.onDeleted(AlbumItemView.this.userEvent);
          }
        }
      };

      this.flAlbumMain.setOnClickListener(ON_CLICK);
      this.iconEdit.setOnClickListener(ON_CLICK);
      this.iconDelete.setOnClickListener(ON_CLICK);
    }
  }

  /**
   * With a null event, only the fields change; every view keeps whatever the previous binding of
   * this recycled row showed.
   */
  public void setData(UserEvent event, boolean canEdit) {
    // Both fields are stored before the null check because the click handler reads them later.
    this.isEdit = canEdit;
    this.userEvent = event;
    if (this.userEvent != null) {
      // A dirty profile picture prefers the local file, loaded without cache so a rewritten file
      // at the same path shows its new content. If the file is gone, it falls back to the remote
      // picture, as for a clean event.
      if (this.userEvent.isProfilePicDirty()) {
        File f = new File(this.userEvent.getLocalProfilePicPath());
        if (f.exists()) {
          this.imgCover.setDataNoCache(f);
        } else {
          if (event.getProfilePic() != null)
            this.imgCover.setData(event.getProfilePic());
          else
            this.imgCover.clear();
        }
      } else {
        // With no picture, the cover is cleared, so a recycled row does not keep the previous
        // album's image.
        if (event.getProfilePic() != null)
          this.imgCover.setData(event.getProfilePic());
        else
          this.imgCover.clear();
      }
      this.lblAlbumName.setSpannedText(event.getTitle());
      // Counts are capped to fit the bar: 1500 media shows "999+" and 42 shows "42"; guests cap at
      // 99, so 150 shows "99+".
      this.lblMedia.setText(event.getMediaCount() > 999 ? String.valueOf(999) + "+" : String.valueOf(event.getMediaCount()));
      this.lblGuests.setText(event.getGuestCount() > 99 ? String.valueOf(99) + "+" : String.valueOf(event.getGuestCount()));
      this.lblAlbumId.setText(event.getAccessCode());

      Log.d("Photo.Debug.Album", "User Access to Event: " + event.getTitle() + " = " + event.getUserAccess());

      // Only the two admin access levels, compared case-insensitively, get the edit icon; the
      // delete icon shows whenever the column does.
      if (event.getUserAccess().equalsIgnoreCase("SUPER_ADMIN") ||
              event.getUserAccess().equalsIgnoreCase("ADMIN")) {
        this.iconEdit.setVisibility(VISIBLE);
      } else {
        this.iconEdit.setVisibility(GONE);
      }
      // In non-edit mode the whole column hides, delete included, whatever the access level.
      this.llEdit.setVisibility(canEdit ? VISIBLE : GONE);

      // The badge hides for the event matching StaticData.eventID() and for counts of zero or
      // below; 5 new media on another event shows "5 New!".
      if(event.getId().equals(StaticData.eventID()) || event.getNewMediaCount() <= 0) {
        this.tvNewMedia.setVisibility(GONE);
      } else {
        this.tvNewMedia.setVisibility(VISIBLE);
        this.tvNewMedia.setText(String.format("%d New!", event.getNewMediaCount()));
      }
    }
  }


}
