/*
 * A single sidebar menu row: a horizontal, full-width row 48 scaled units tall with 20 units of
 * left padding. One constructor builds an optional icon glyph and an optional title from resource
 * ids. The other builds an avatar image and an empty label, which setUser fills in later. Both
 * constructors wire a click that passes their AlbumAction, with a null second argument, to the
 * listener, but only when both are non-null.
 */
package com.galtatec.PhotoApp.Features.Album.V1.SideBar;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Users.V1.User;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Common.Views.SimpleSquareAsyncImageView;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumAction;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumActionListener;
import com.facebook.drawee.drawable.ScalingUtils;

import java.io.File;

public class SidebarView extends LinearLayout {

    /**
     * Set only by the first constructor, and only when iconResource is not negative; otherwise it
     * stays null.
     */
    Icon icon;
    TextView lbl;
    /**
     * Created only by the three-argument constructor; setUser depends on it.
     */
    SimpleSquareAsyncImageView imgView;

    public SidebarView(ToolKit toolKit, int titleRes, int iconResource, AlbumAction action, AlbumActionListener listener) {
        super(toolKit.context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.LEFT | Gravity.CENTER);
        setPadding(toolKit.size(20F), 0, 0, 0);
        // Width -1 is the platform MATCH_PARENT value, so the row spans its parent.
        setLayoutParams(LayoutHelper.paramsL(-1, toolKit.size(48F)));

        // If either the listener or the action is null, no click listener is attached here.
        if (listener != null && action != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAction(action, null);
                }
            });
        }

        // a negative resource id means no icon / no title
        if (iconResource > -1) {
            icon = toolKit.newIcon();
            // The fixed 26-unit width lines titles up across rows whatever the glyph's own width;
            // -2 is WRAP_CONTENT.
            icon.setLayoutParams(LayoutHelper.paramsL(toolKit.size(26F), -2, 0, 0, toolKit.size(10F), 0));
            // As an ARGB int, -1 is 0xFFFFFFFF, which is opaque white.
            icon.setTextColor(-1);
            icon.setText(iconResource);
            addView(icon);
        }


        if (titleRes > -1) {
            lbl = toolKit.newTextView();
            lbl.setText(titleRes);
            lbl.setTypeface(toolKit.fontLight());
            lbl.setTextColor(-1);
            // The size is given in raw pixels from toolKit.size rather than in scaled sp.
            lbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(19F));
            lbl.setSingleLine();

            addView(lbl);
        }
    }

    /**
     * Avatar variant: the label has no text until setUser supplies a name.
     */
    public SidebarView(ToolKit toolKit, AlbumAction action, AlbumActionListener listener) {
        super(toolKit.context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.LEFT | Gravity.CENTER);
        setPadding(toolKit.size(20F), 0, 0, 0);
        setLayoutParams(LayoutHelper.paramsL(-1, toolKit.size(48F)));

        if (listener != null && action != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAction(action, null);
                }
            });
        }

        imgView = new SimpleSquareAsyncImageView(toolKit);
        imgView.setLayoutParams(LayoutHelper.paramsL(toolKit.size(26F), toolKit.size(28F), 0, 0, toolKit.size(10F), 0));
        imgView.setScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        addView(imgView);

        lbl = toolKit.newTextView();
        lbl.setTypeface(toolKit.fontLight());
        lbl.setTextColor(-1);
        lbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(19F));
        lbl.setSingleLine();

        addView(lbl);

    }

    /**
     * Call this only on views built by the three-argument constructor, since the other one never
     * creates imgView.
     */
    public void setUser(User user){
        // An alpha of 0x33 is about 20 percent, so this is a faint black overlay behind the row.
        setBackgroundColor(Color.parseColor("#33000000"));
        // prefer a freshly changed local picture over the remote one
        if(user.isProfilePicDirty() && StringUtil.isGoodString(user.getLocalProfilePicPath())) {
            File file = new File(user.getLocalProfilePicPath());
            // If the dirty local file no longer exists, fall back to the user's profile picture.
            if(file.exists()) {
                imgView.setDataNoCache(file);
            } else {
                imgView.setData(user.getProfile_picture());
            }
        } else {
            imgView.setData(user.getProfile_picture());
        }

        // An unusable name leaves the label's earlier text unchanged.
        if (StringUtil.isGoodString(user.getFullName())) {
            lbl.setText(user.getFullName());
        }

        // A default picture gets an orange tint; otherwise any tint left by an earlier setUser
        // call is cleared.
        if(user.isHas_default_profile_pic()) {
            imgView.setColorFilter(Color.parseColor("#FFE7782A"));
        } else {
            imgView.clearColorFilter();
        }
    }

}
