/*
 * Builds the fixed-height header row of an album item. A left group holds a square profile image
 * and the owner's name, and a right group holds an elapsed-time icon and label. An overlay can
 * also cover the row when the item is deleted. One of three setData overloads binds a Media with
 * its Profile, a LegacyMedia, or a PotentialUpload with its User. Each stores the bound object in
 * data, which the left group's click handler passes to the AlbumActionListener, and each falls
 * back to recycle when input is missing. ViewDimensions computes sizes and colors once so many
 * headers can share them.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.R;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Media.V1.LegacyMedia;
import com.galtatec.PhotoApp.Common.Models.Media.V1.Media;
import com.galtatec.PhotoApp.Common.Models.Profile.V1.Profile;
import com.galtatec.PhotoApp.Common.Models.Users.V1.User;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Common.Views.SimpleSquareAsyncImageView;
import com.galtatec.PhotoApp.Features.Upload.Models.PotentialUpload;

import java.io.File;

public class AlbumItemHeader extends FrameLayout {

    public final SimpleSquareAsyncImageView imgProfile;
    public final TextView lblProfile;
    /**
     * The object last passed to setData, or null after recycle. It is read at click time, so a
     * reused header reports the item it currently shows.
     */
    protected Object data;

    LinearLayout llLeft;
    LinearLayout llRight;
    TextView lblElapsedTime;
    Icon iconElapsed;

    /**
     * Created once in the constructor but attached only by displayDeleted. It is detached again at
     * the start of every setData call that gets valid input.
     */
    View deletedOverlay;

    public AlbumItemHeader(ToolKit tk, ViewDimensions dim, final AlbumActionListener listener) {
        super(tk.context);

        // The same headerParams instance is reused for deletedOverlay below, so the overlay gets
        // the header's full width and height.
        this.setLayoutParams(dim.headerParams);

        llLeft = tk.newLinearLayout();
        llRight = tk.newLinearLayout();
        lblElapsedTime = tk.newTextView();

        llLeft.setOrientation(LinearLayout.HORIZONTAL);
        llLeft.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        llRight.setOrientation(LinearLayout.HORIZONTAL);
        llRight.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        imgProfile = new SimpleSquareAsyncImageView(tk);
        imgProfile.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgProfile.setLayoutParams(dim.imageParams);
        imgProfile.setFadeDuration(0);

        lblProfile = tk.newTextView();
        lblProfile.setTypeface(tk.fontRegular());
        lblProfile.setTextColor(dim.textColor);
        lblProfile.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim.textSize);

        lblElapsedTime.setTypeface(tk.fontRegular());
        lblElapsedTime.setTextColor(dim.textColor);
        lblElapsedTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim.timeSize);

        lblElapsedTime.setPadding(0, 0, dim.padding, 0);
        lblElapsedTime.setGravity(Gravity.CENTER);

        llLeft.addView(imgProfile);
        llLeft.addView(lblProfile);

        iconElapsed = tk.newIcon();
        iconElapsed.setLayoutParams(dim.elapsedParams);
        iconElapsed.setTextColor(dim.textColor);

        llRight.addView(iconElapsed);
        llRight.addView(lblElapsedTime);

        addView(llLeft);
        addView(llRight);

        deletedOverlay = tk.newView();
        deletedOverlay.setLayoutParams(dim.headerParams);
        deletedOverlay.setBackgroundColor(dim.overlayColor);
        // The empty listener makes the overlay clickable. While it lies on top it takes taps that
        // would otherwise reach llLeft's profile click.
        deletedOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing...
            }
        });

        // Without a listener the profile group gets no click handler at all.
        if (listener != null) {
            llLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // data is read when the tap happens, not captured at construction. The action
                    // therefore carries the currently bound item, or null after recycle.
                    listener.onAction(AlbumAction.GO_TO_PROFILE, data);
                }
            });
        }
    }

    /**
     * Adds the overlay as the last child, so it is drawn above both groups and blocks their
     * clicks. It stays until the next setData call with valid input removes it.
     */
    public void displayDeleted() {

        // add the overlay
        addView(deletedOverlay);
    }

    /**
     * Binds a Media with its Profile, and recycles the header if either is null, which also resets
     * data to null. The local picture file is used only when the profile is marked dirty, its
     * local path passes StringUtil.isGoodString and the file exists. In every other case the
     * remote profile_picture is used, and the local file is loaded through setDataNoCache.
     */
    public void setData(Media data, Profile profile) {
        this.data = data;

        if (this.data == null || profile == null) {
            recycle();
        } else {
            // Undoes any earlier displayDeleted on this reused view, and ignores any exception
            // from the removal.
            try { this.removeView(deletedOverlay); } catch (Exception ex) { }

            if (profile.isProfilePicDirty() && StringUtil.isGoodString(profile.getLocalProfilePicPath())) {
                File file = new File(profile.getLocalProfilePicPath());
                if (file.exists()) {
                    imgProfile.setDataNoCache(file);
                }
                else {
                    imgProfile.setData(profile.getProfile_picture());
                }
            }
            else {
                imgProfile.setData(profile.getProfile_picture());
            }
            lblProfile.setText(profile.getFullName());
        }
    }

    /**
     * Binds a LegacyMedia alone, with no local-file check: the picture and name come straight from
     * the media object. A null argument recycles the header.
     */
    public void setData(LegacyMedia data) {
        this.data = data;

        if (this.data == null) {
            recycle();
        } else {
            try { this.removeView(deletedOverlay); } catch (Exception ex) { }

            imgProfile.setData(data.getUserProfile());
            lblProfile.setText(data.getFullName());
        }
    }

    /**
     * Binds a pending upload with the uploading User, using the same dirty-flag, path and
     * file-exists test as the Media overload. Unlike that overload, it loads a local file through
     * setData. Null in either argument recycles the header.
     */
    public void setData(PotentialUpload potentialUpload, User user) {
        this.data = potentialUpload;

        if (this.data == null || user == null) {
            recycle();
        } else {
            try { this.removeView(deletedOverlay); } catch (Exception ex) { }

            if (user.isProfilePicDirty() && StringUtil.isGoodString(user.getLocalProfilePicPath())) {
                File file = new File(user.getLocalProfilePicPath());
                if (file.exists()) {
                    imgProfile.setData(file);
                }
                else {
                    imgProfile.setData(user.getProfile_picture());
                }
            }
            else {
                imgProfile.setData(user.getProfile_picture());
            }
            lblProfile.setText(user.getFullName());
        }
    }

    /**
     * Clears both labels and the bound data, so a later profile tap sends null.
     */
    public void recycle() {
        lblProfile.setText("");
        data = null;
        lblElapsedTime.setText("");
    }

    /**
     * One instance can serve many headers. Its LayoutParams objects are then shared, so changing
     * one affects every view that uses it.
     */
    public static class ViewDimensions {
        public final LinearLayout.LayoutParams headerParams;
        public final LinearLayout.LayoutParams imageParams;
        public final int padding;
        public final int textSize;
        public final int timeSize;
        public final int textColor;
        public final int overlayColor;
        public final LinearLayout.LayoutParams elapsedParams;

        public ViewDimensions(ToolKit tk) {

            padding = tk.size(6);
            int imageDim = tk.size(28);
            headerParams = LayoutHelper.paramsL(LinearLayout.LayoutParams.MATCH_PARENT, tk.size(40));
            // Square profile image, imageDim on each side, with padding and an eight-unit tk.size
            // as margins.
            imageParams = LayoutHelper.paramsL(imageDim, imageDim, padding, 0, tk.size(8), 0);
            textSize = tk.size(16);
            timeSize = tk.size(11);
            textColor = tk.getColor(R.color.blackText);
            overlayColor = tk.getColor(R.color.deletedOverlay);

            // Ten-unit square for the elapsed-time icon, with a one-unit margin.
            elapsedParams = LayoutHelper.paramsL(tk.size(10), tk.size(10), 0, 0, tk.size(1), 0);
        }
    }
}
