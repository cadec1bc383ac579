/*
 * Draws one guest as a fixed-size card: a square picture on the left, the name beside it, and a
 * bottom bar with two action slots. One slot shows block, unblock, remove or the current user's
 * own label; the other shows promote, demote or a role label. The constructor builds the view tree
 * once. Because the card is reused for other guests, setData refills the text, picture, text size,
 * line count and slot visibility on each bind. A tap on a slot calls the matching listener method
 * with the guest from the latest setData call.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.GuestListRecycler;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.Library.Views.MinLineSpacingTextView;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Guests.Guest;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Common.Views.SimpleSquareAsyncImageView;

@SuppressLint("ViewConstructor")
@SuppressWarnings({"TryFinallyCanBeTryWithResources", "RedundantIfStatement"})
public class GuestCardView extends CardView {

    // Receives the five action callbacks; the click handlers call it without checking for null.
    private final GuestListRecyclerView.onGuestSelected listener;
    private RelativeLayout rlMain;
    // Guest from the latest non-null setData call; every click handler reports this field, so a
    // tap reports the guest the card shows now.
    private Guest guest;
    private SimpleSquareAsyncImageView imgView;
    private MinLineSpacingTextView name;
    private LinearLayout llContent, llButtons, llBlock, llPromote;

    private TextView tvBlock, tvPromote;

    private Icon blockIcon, promoteIcon;
    private final ToolKit toolKit;
    // Pixel text sizes worked out once from dim; setData switches the name between them for each
    // guest.
    private final int EMAILTEXTSIZE, NAMETEXTSIZE;

    public GuestCardView(ToolKit toolKit, PhotoDimensions dim, GuestListRecyclerView.onGuestSelected listener) {
        super(toolKit.context);
        this.toolKit = toolKit;
        this.setLayoutParams(new LinearLayout.LayoutParams(dim.size(300), dim.size(100)));

        // From Lollipop on, the card casts a real elevation shadow. On older versions, elevation
        // is set to zero and compat padding is turned on, so the card's content keeps consistent
        // insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setCardElevation(dim.sizePrecise(4));
            this.setMaxCardElevation(4);
        } else {
            this.setPreventCornerOverlap(false);
            this.setUseCompatPadding(true);
            this.setCardElevation(0);
            this.setMaxCardElevation(0);
        }
        this.listener = listener;

        EMAILTEXTSIZE = dim.size(14);
        NAMETEXTSIZE = dim.size(24);

        rlMain = new RelativeLayout(toolKit.context);
        rlMain.setGravity(Gravity.TOP | Gravity.LEFT);
        rlMain.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rlMain.setBackgroundColor(Color.parseColor("#FF272727"));
        this.addView(rlMain);

        // The picture is as tall as the card (size 100 on both) and pinned left, so it fills the
        // card's left edge as a square.
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(dim.size(100), dim.size(100));
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imgView = new SimpleSquareAsyncImageView(toolKit);
        imgView.setAspectRatio(1);
        imgView.setBackgroundColor(Color.parseColor("#FF3FAF8B"));
        // Id set so the content block and the button bar can both be placed RIGHT_OF the picture.
        imgView.setId(901);
        imgView.setLayoutParams(rlParams);
        rlMain.addView(imgView);

        // Name block 175 wide and 71 high beside the picture, which leaves room above the 27-high
        // bar pinned to the bottom of the 100-high card.
        RelativeLayout.LayoutParams rlParams1 = new RelativeLayout.LayoutParams(dim.size(175), dim.size(71));
        rlParams1.addRule(RelativeLayout.RIGHT_OF, imgView.getId());
        llContent = new LinearLayout(toolKit.context);
        llContent.setOrientation(LinearLayout.VERTICAL);
        llContent.setGravity(Gravity.LEFT);
        llContent.setLayoutParams(rlParams1);
        llContent.setPadding(dim.size(10), dim.size(8), 0, 0);
        rlMain.addView(llContent);

        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        name = new MinLineSpacingTextView(toolKit.context, NAMETEXTSIZE, dim.density);
        name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        name.setTypeface(Font.LIGHT.get(toolKit.context));
        name.setTextColor(Color.WHITE);
        // Adds 0.6 pixels of extra spacing with a multiplier of 1, keeping two-line names tight.
        name.setLineSpacing(0.6f, 1.0f);
        name.setIncludeFontPadding(true);
        name.setLayoutParams(llParams);
        name.setPadding(0, 0, 0, 0);
        name.setMaxLines(2);
        llContent.addView(name);

        // Black action bar across the bottom, right of the picture; it holds the block slot, then
        // the promote slot.
        RelativeLayout.LayoutParams rlParams2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dim.size(27));
        rlParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlParams2.addRule(RelativeLayout.RIGHT_OF, imgView.getId());
        llButtons = new LinearLayout(toolKit.context);
        llButtons.setBackgroundColor(Color.BLACK);
        llButtons.setOrientation(LinearLayout.HORIZONTAL);
        llButtons.setLayoutParams(rlParams2);
        llButtons.setPadding(dim.size(4), 0, 0, 0);
        rlMain.addView(llButtons);

        // Layout for the block slot: it wraps its content and has a 6-unit margin on each side.
        LinearLayout.LayoutParams llParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llParams1.gravity = Gravity.LEFT;
        llParams1.leftMargin = dim.size(6);
        llParams1.rightMargin = dim.size(6);

        llBlock = new LinearLayout(getContext());
        llBlock.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        llBlock.setOrientation(LinearLayout.HORIZONTAL);
        llBlock.setLayoutParams(llParams1);
        llButtons.addView(llBlock);

        // Block icon is 13 square with a 4-unit gap before its label.
        LinearLayout.LayoutParams llParams2 = new LinearLayout.LayoutParams(dim.size(13), dim.size(13));
        llParams2.rightMargin = dim.size(4);
        blockIcon = new Icon(toolKit.context, 2131165401, Color.WHITE);
        blockIcon.setLayoutParams(llParams2);
        llBlock.addView(blockIcon);

        tvBlock = new TextView(toolKit.context);
        tvBlock.setTextColor(Color.WHITE);
        tvBlock.setGravity(Gravity.CENTER);
        tvBlock.setTypeface(Font.LIGHT.get(getContext()));
        // Pixel unit, so the dim.size value is not scaled a second time.
        tvBlock.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim.size(12));
        llBlock.addView(tvBlock);

        LinearLayout.LayoutParams llParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llParams3.gravity = Gravity.RIGHT;

        llPromote = new LinearLayout(getContext());
        llPromote.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        llPromote.setOrientation(LinearLayout.HORIZONTAL);
        llPromote.setLayoutParams(llParams3);
        llButtons.addView(llPromote);

        // Promote icon is 15 square; its 15-unit left margin separates it from the block slot.
        LinearLayout.LayoutParams llParams4 = new LinearLayout.LayoutParams(dim.size(15), dim.size(15));
        llParams4.leftMargin = dim.size(15);
        llParams4.rightMargin = dim.size(4);
        promoteIcon = new Icon(toolKit.context, 2131165407, Color.WHITE);
        promoteIcon.setLayoutParams(llParams4);
        llPromote.addView(promoteIcon);

        tvPromote = new TextView(getContext());
        tvPromote.setGravity(Gravity.CENTER);
        tvPromote.setTypeface(Font.LIGHT.get(getContext()));
        tvPromote.setTextColor(Color.WHITE);
        tvPromote.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim.size(12));
        llPromote.addView(tvPromote);


    }

    // A null guest is ignored and the card keeps its previous content. toolKit is passed on to the
    // event lookup below.
    public void setData(Guest guest, ToolKit toolKit)  {
        if (guest != null) {
            this.guest = guest;
            if (guest.getName() != null) {
                String[] full_name = guest.getName().split(" ");
                if (full_name.length > 1) {
                    // Text size, line count and gravity are set again in every branch because a
                    // reused card may still carry an earlier guest's email styling.
                    name.setTextSize(TypedValue.COMPLEX_UNIT_PX, NAMETEXTSIZE);
                    name.setMaxLines(2);
                    name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    name.setText(guest.getName());
                } else {
                    name.setText(full_name[0]);
                    // A single part that passes StringUtil.validEmail is shown smaller and on one
                    // line; any other single word gets the normal name styling.
                    if (StringUtil.validEmail(full_name[0])) {
                        name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, EMAILTEXTSIZE);
                        name.setMaxLines(1);
                    } else {
                        name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, NAMETEXTSIZE);
                        name.setMaxLines(2);
                    }
                }
            } else {
                // Clears the text so a reused card does not keep the previous guest's name.
                name.setText("");
            }
            imgView.setData(guest.getProfilePicture());
            // If hasDefaultProfilePic throws, the error is logged and the picture keeps its
            // previous filter state.
            try {
                if (guest.hasDefaultProfilePic())
                    imgView.setColorFilter(Color.WHITE);
                else
                    imgView.clearColorFilter();
            } catch (Exception e) {
                Log.printStackTrace(e);
            }

            // Action slots appear only when the current user's access on the event is ADMIN or
            // SUPER_ADMIN, compared without case; everyone else gets both slots hidden. The
            // branches below are tested in order and the first match wins.
            if (StaticData.eventData().getEvent(toolKit, null).getUserAccess().equalsIgnoreCase("ADMIN") || StaticData.eventData().getEvent(toolKit, null).getUserAccess().equalsIgnoreCase("SUPER_ADMIN")) {
                // The current user's own card shows only a label in the block slot, even if the
                // guest's status would match a later branch.
                if (StaticData.userData().getUserId().equals(guest.getUserId())) {
                    llBlock.setVisibility(VISIBLE);
                    blockIcon.setText(2131165501);
                    tvBlock.setText(guest.getAdminStatus().equalsIgnoreCase("S") ? "You - Album Creator" : "You");
                    // Removes any handler left from an earlier guest, so tapping one's own label
                    // does nothing.
                    llBlock.setOnClickListener(null);
                    llPromote.setVisibility(GONE);
                } else if (guest.getAdminStatus().equalsIgnoreCase("S")) {
                    llBlock.setVisibility(GONE);
                    llPromote.setOnClickListener(null);
                    promoteIcon.setText(2131165407);
                    tvPromote.setText("Album Creator");
                    llPromote.setVisibility(VISIBLE);
                } else if ((guest.getAdminStatus().equalsIgnoreCase("A") || guest.getAdminStatus().equalsIgnoreCase("Y")) && guest.getIsEditable()) {
                    llBlock.setVisibility(GONE);
                    llPromote.setVisibility(VISIBLE);
                    tvPromote.setText("Demote");
                    promoteIcon.setText(2131165407);
                    llPromote.setOnClickListener(DEMOTE_CLICK);
                } else if ((guest.getAdminStatus().equalsIgnoreCase("A") || guest.getAdminStatus().equalsIgnoreCase("Y")) && !guest.getIsEditable()) {
                    llBlock.setVisibility(GONE);
                    llPromote.setVisibility(VISIBLE);
                    promoteIcon.setText(2131165407);
                    tvPromote.setText("Administrator");
                    llPromote.setOnClickListener(null);
                } else if (guest.isRegisteredGuest() && !guest.isBlocked()) {
                    llBlock.setVisibility(VISIBLE);
                    llBlock.setOnClickListener(BLOCK_CLICK);
                    blockIcon.setText(2131165401);
                    tvBlock.setText("Block");
                    promoteIcon.setText(2131165407);
                    tvPromote.setText("Promote");
                    llPromote.setVisibility(VISIBLE);
                    llPromote.setOnClickListener(PROMOTE_CLICK);
                } else if (guest.isRegisteredGuest() && guest.isBlocked()) {
                    llBlock.setVisibility(VISIBLE);
                    blockIcon.setText(2131165390);
                    llBlock.setOnClickListener(UNBLOCK_CLICK);
                    tvBlock.setText("Unblock");
                    llPromote.setVisibility(GONE);
                } else if (!guest.isRegisteredGuest() && guest.canBeDeleted()) {
                    llBlock.setVisibility(VISIBLE);
                    llBlock.setOnClickListener(REMOVE_CLICK);
                    tvBlock.setText("Remove");
                    blockIcon.setText(2131165401);
                    tvPromote.setText("Promote");
                    llPromote.setVisibility(VISIBLE);
                    llPromote.setOnClickListener(PROMOTE_CLICK);
                } else if (!guest.isRegisteredGuest() && !guest.canBeDeleted()) {
                    llBlock.setVisibility(GONE);
                    promoteIcon.setText(2131165407);
                    tvPromote.setText("Promote");
                    llPromote.setVisibility(VISIBLE);
                    llPromote.setOnClickListener(PROMOTE_CLICK);
                } else {
                    llBlock.setVisibility(GONE);
                    llPromote.setVisibility(GONE);
                }
            } else {
                llPromote.setVisibility(GONE);
                llBlock.setVisibility(GONE);
            }

        }
    }

    // All five handlers read the guest field when tapped, not at the time they were attached, so
    // they follow whichever guest was last bound.
    private OnClickListener BLOCK_CLICK = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onGuestBlocked(guest);
        }
    };

    // Attached to the promote slot for unblocked registered guests and for unregistered guests.
    private OnClickListener PROMOTE_CLICK = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onGuestPromoted(guest);
        }
    };

    // Attached only when the guest has status "A" or "Y" and is editable.
    private OnClickListener DEMOTE_CLICK = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onGuestDemoted(guest);
        }
    };

    // Attached only to blocked registered guests.
    private OnClickListener UNBLOCK_CLICK = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onGuestUnblocked(guest);
        }
    };

    // Attached only to unregistered guests whose canBeDeleted returns true.
    private OnClickListener REMOVE_CLICK = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onGuestRemoved(guest);
        }
    };

}
