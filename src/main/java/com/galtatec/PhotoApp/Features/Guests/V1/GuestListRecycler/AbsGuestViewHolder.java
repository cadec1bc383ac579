/*
 * Holds either a guest card or a header row for the guest list. The two build overloads choose
 * which view is created, and the constructor stores it in one of two fields and leaves the other
 * null.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.GuestListRecycler;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;

@SuppressWarnings("FieldCanBeLocal")
public class AbsGuestViewHolder extends RecyclerView.ViewHolder {

    final GuestCardView view;
    final HeaderView llTitle;

    public AbsGuestViewHolder(ViewGroup itemView) {
        super(itemView);
        // CardView is a FrameLayout, not a LinearLayout, so a GuestCardView always takes the else
        // branch; any LinearLayout is cast to HeaderView.
        if (itemView instanceof LinearLayout) {
            this.llTitle = (HeaderView) itemView;
            this.view = null;
        } else {
            this.llTitle = null;
            this.view = (GuestCardView) itemView;
        }
    }

    public static AbsGuestViewHolder build(ToolKit toolKit, PhotoDimensions dim, GuestListRecyclerView.onGuestSelected listener) {
        return new AbsGuestViewHolder(new GuestCardView(toolKit, dim, listener));
    }

    public static AbsGuestViewHolder build(ToolKit toolKit, PhotoDimensions dim) {
        return new AbsGuestViewHolder(new HeaderView(toolKit, dim));
    }
}
