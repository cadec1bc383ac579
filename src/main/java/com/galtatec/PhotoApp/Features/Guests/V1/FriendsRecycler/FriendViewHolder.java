/*
 * Builds one tappable friend row: a square picture on the left, the name to its right and a check
 * box on the right that shows an icon when the row is selected. setData fills the row from a
 * FacebookFriendItem and styles it by that item's isSelected flag. A tap flips the flag on the
 * same item object, restyles the row at once and then reports the item to the listener. Because
 * the flag lives on the shared item and not in the view, a recycled row shows the right state when
 * the item is bound again.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.FriendsRecycler;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Common.Views.SimpleSquareAsyncImageView;

@SuppressLint("ViewConstructor")
@SuppressWarnings({"FieldCanBeLocal", "AccessStaticViaInstance"})
public class FriendViewHolder extends RelativeLayout{
    // Square picture view; its id is the anchor for the name's RIGHT_OF rule.
    protected SimpleSquareAsyncImageView imgView;
    private TextView tvName;
    // Item from the latest non-null setData call; the click handler reads and changes this object.
    private FacebookFriendItem friend;
    // When this is null, taps do nothing: the flag is not flipped and the row is not restyled.
    private final FriendsRecyclerView.FriendSelectedListener listener;
    private FrameLayout flCheck;
    private Icon icon;

    public FriendViewHolder(ToolKit toolKit, FriendsRecyclerView.FriendSelectedListener listener) {
        super(toolKit.context);
        this.listener = listener;

        this.setLayoutParams(LayoutHelper.paramsL(LayoutParams.MATCH_PARENT, toolKit.size(50),0, toolKit.size(5),0, toolKit.size(5)));

        this.setOnClickListener(ON_CLICK);
        this.setPadding(toolKit.size(10),0,toolKit.size(10),0);

        imgView = new SimpleSquareAsyncImageView(toolKit);
        imgView.setAspectRatio(1.0f);
        // RelativeLayout rules point at views by id, so the picture needs an id before tvName can
        // be placed RIGHT_OF it.
        imgView.setId(200);
        imgView.setLayoutParams(LayoutHelper.paramsR(toolKit.size(40), toolKit.size(40), new int[]{ALIGN_PARENT_LEFT, CENTER_VERTICAL}));
        this.addView(imgView);

        tvName = new TextView(toolKit.context);
        tvName.setGravity(Gravity.CENTER_VERTICAL);
        // The size is passed in pixels, so the value from toolKit.size is used as is and not
        // scaled again.
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(19));
        tvName.setTypeface(Font.LIGHT.get(toolKit.context));
        tvName.setTextColor(Color.WHITE);
        tvName.setLayoutParams(LayoutHelper.paramsR(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, toolKit.size(8), 0, 0, 0, null, new int[][]{
                {RIGHT_OF, imgView.getId()}
        }));
        this.addView(tvName);

        // Check box container whose background switches between two drawables as the selection
        // changes.
        flCheck = new FrameLayout(toolKit.context);
        flCheck.setBackgroundResource(2130837645);
        flCheck.setLayoutParams(LayoutHelper.paramsR(toolKit.size(350), toolKit.size(35)));
        flCheck.setLayoutParams(LayoutHelper.paramsR(toolKit.size(30),toolKit.size(30),new int[]{ALIGN_PARENT_RIGHT, CENTER_VERTICAL}));
        this.addView(flCheck);

        icon = new Icon(toolKit.context, 2131165390, Color.parseColor("#FF325285"));
        icon.setLayoutParams(LayoutHelper.paramsF(toolKit.size(18),toolKit.size(18), Gravity.CENTER));
        // Starts hidden because an unbound or unselected row shows no check icon.
        icon.setVisibility(GONE);
        flCheck.addView(icon);

    }

    public void setData(FacebookFriendItem friend){
        // A null item is ignored, so the row keeps whatever it showed before.
        if (friend != null){
            this.friend = friend;
            imgView.setData(this.friend.friend.getPicture());
            tvName.setText(this.friend.friend.getName());
            // Each bind sets all three pieces of selection styling in both branches, so a recycled
            // row never keeps the look of the item it showed before; the click handler must apply
            // the same three changes.
            if (friend.isSelected){
                this.setBackgroundColor(Color.parseColor("#40000000"));
                flCheck.setBackgroundResource(2130837646);
                icon.setVisibility(VISIBLE);
            } else {
                this.setBackgroundColor(Color.TRANSPARENT);
                flCheck.setBackgroundResource(2130837645);
                icon.setVisibility(GONE);
            }

        }
    }

    // Toggles the bound item's flag and restyles the row directly, without waiting for the adapter
    // to rebind it.
    private OnClickListener ON_CLICK = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null){
                friend.isSelected = !friend.isSelected;
                if (friend.isSelected){
                    FriendViewHolder.this.setBackgroundColor(Color.parseColor("#40000000"));
                    flCheck.setBackgroundResource(2130837646);
                    icon.setVisibility(VISIBLE);
                } else {
                    FriendViewHolder.this.setBackgroundColor(Color.TRANSPARENT);
                    flCheck.setBackgroundResource(2130837645);
                    icon.setVisibility(GONE);
                }
                // Called after the flag has flipped, so the listener receives the item already in
                // its new state.
                listener.onFriendSelected(friend);
            }
        }
    };
}
