/*
 * Shows an event's details in a dialog anchored to the bottom of the screen: a background picture,
 * title, creator, date, access code, a scrolling description and an edit bar for admins. onCreate
 * builds the view tree once with no content. show(Object) stores an Event or UserEvent in data and
 * shows the dialog, and onStart copies that object's fields into the views each time the dialog
 * starts. Plain show without data does nothing, and any other data type dismisses the dialog. The
 * edit bar passes taps to the listener given at construction.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Views;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.Library.Views.SafeDialog;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.galtatec.PhotoApp.Common.Models.Events.V1.UserEvent;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Common.Views.SimpleSquareAsyncImageView;
import com.google.ads.conversiontracking.R;

import java.io.File;
import java.text.DateFormatSymbols;

public class EventInfoDialog extends SafeDialog {

    private final PhotoDimensions dim;
    private final ToolKit toolKit;
    private final EventInfoDialogListener listener;

    public interface EventInfoDialogListener {
        public void onEditClick();
    }

    private RelativeLayout rlMain;
    private LinearLayout llContent, llCalendar, llAccessCode;
    private Icon calendarIcon, keyIcon;

    private TextView tvEventTitle;
    private TextView tvEventDesc;
    private TextView tvCreateBy;
    private TextView tvAccessCode;
    private TextView tvCalendar;
    private TextView tvEdit;

    private SimpleSquareAsyncImageView bgImg;

    public EventInfoDialog(ToolKit toolKit, EventInfoDialogListener listener) {
        super(toolKit.context);
        this.toolKit = toolKit;
        this.dim = toolKit.dim;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = toolKit.dim.width;
        // Target height is 490 scaled units, capped at the screen height minus the status bar. For
        // example, if 490 scales to 1100 px on a 1000 px screen with a 60 px status bar, the
        // height becomes 940.
        int lpHeight = toolKit.dim.size(490);
        if (toolKit.dim.height - toolKit.dim.statusbarHeight >= lpHeight) {
            lpHeight = lpHeight;
        } else {
            lpHeight = toolKit.dim.height - toolKit.dim.statusbarHeight;
        }
        lp.height = lpHeight;
        // Darkens the screen behind the dialog to 80%; this takes effect together with
        // FLAG_DIM_BEHIND, which is added below.
        lp.dimAmount = 0.8f;
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        getWindow().setAttributes(lp);
        // Clearing these flags lets the dialog take focus and lets the soft keyboard appear under
        // the resize mode set above.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().getAttributes().windowAnimations = R.style.BottomAnimation;

        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Leaves a 20-unit gap above the content inside the window.
        llParams.topMargin = dim.size(20);

        rlMain = new RelativeLayout(getContext());
        rlMain.setLayoutParams(llParams);
        setContentView(rlMain);

        bgImg = new SimpleSquareAsyncImageView(toolKit, Color.WHITE, com.google.ads.conversiontracking.R.drawable.common_signin_btn_icon_focus_dark);
        bgImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The picture takes the full width and the same height as the window, so it fills the
        // dialog behind the content; CENTER_CROP crops the image instead of stretching it.
        bgImg.setLayoutParams(new RelativeLayout.LayoutParams(dim.width, lpHeight));
        rlMain.addView(bgImg);

        llContent = new LinearLayout(getContext());
        llContent.setGravity(Gravity.TOP | Gravity.LEFT);
        llContent.setPadding(dim.size(20), dim.size(20), dim.size(20), 0);
        llContent.setOrientation(LinearLayout.VERTICAL);
        // Added after the picture, so this column is drawn over it and its children stack from the
        // top.
        llContent.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rlMain.addView(llContent);

        tvEventTitle = new TextView(getContext());
        tvEventTitle.setTypeface(Font.THIN.get(getContext()));
        tvEventTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim.size(33));
        tvEventTitle.setTextColor(Color.WHITE);
        tvEventTitle.setGravity(Gravity.LEFT);
        llContent.addView(tvEventTitle);

        LinearLayout.LayoutParams llParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParams1.bottomMargin = toolKit.size(18);

        tvCreateBy = new TextView(getContext());
        tvCreateBy.setTypeface(Font.LIGHT.get(getContext()));
        tvCreateBy.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim.size(16));
        tvCreateBy.setTextColor(Color.WHITE);
        tvCreateBy.setGravity(Gravity.LEFT);
        tvCreateBy.setLayoutParams(llParams1);
        llContent.addView(tvCreateBy);

        LinearLayout.LayoutParams llParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParams2.bottomMargin = toolKit.size(2);
        llCalendar = new LinearLayout(getContext());
        llCalendar.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        llCalendar.setOrientation(LinearLayout.HORIZONTAL);
        llCalendar.setLayoutParams(llParams2);
        llContent.addView(llCalendar);

        // The date row is a 16 by 16 icon, then a 6-unit gap, then the date text.
        LinearLayout.LayoutParams llParams3 = new LinearLayout.LayoutParams(dim.size(16), dim.size(16));
        llParams3.rightMargin = toolKit.size(6);
        calendarIcon = new Icon(getContext(), 2131165378, Color.WHITE);
        calendarIcon.setLayoutParams(llParams3);
        llCalendar.addView(calendarIcon);

        tvCalendar = new TextView(getContext());
        tvCalendar.setTextColor(Color.WHITE);
        tvCalendar.setTypeface(Font.MEDIUM.get(getContext()));
        tvCalendar.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim.size(18));
        tvCalendar.setGravity(Gravity.CENTER);
        llCalendar.addView(tvCalendar);

        LinearLayout.LayoutParams llParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParams4.bottomMargin = toolKit.size(18);
        llAccessCode = new LinearLayout(getContext());
        llAccessCode.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        llAccessCode.setOrientation(LinearLayout.HORIZONTAL);
        llAccessCode.setLayoutParams(llParams4);
        llContent.addView(llAccessCode);

        LinearLayout.LayoutParams llParams5 = new LinearLayout.LayoutParams(dim.size(23), dim.size(19));
        llParams5.rightMargin = toolKit.size(6);
        keyIcon = new Icon(getContext(), 2131165454, Color.WHITE);
        keyIcon.setLayoutParams(llParams5);
        llAccessCode.addView(keyIcon);

        tvAccessCode = new TextView(getContext());
        tvAccessCode.setTextColor(Color.WHITE);
        tvAccessCode.setTypeface(Font.MEDIUM.get(getContext()));
        tvAccessCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim.size(18));
        tvAccessCode.setGravity(Gravity.CENTER);
        llAccessCode.addView(tvAccessCode);

        // Fills the space left under the header rows, so a long description scrolls inside it
        // instead of growing the dialog.
        ScrollView scroller = new ScrollView(getContext());
        scroller.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scroller.setSmoothScrollingEnabled(true);
        llContent.addView(scroller);

        tvEventDesc = new TextView(getContext());
        tvEventDesc.setTypeface(Font.LIGHT.get(getContext()));
        tvEventDesc.setGravity(Gravity.LEFT | Gravity.TOP);
        tvEventDesc.setTextColor(Color.WHITE);
        tvEventDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim.size(17));
        scroller.addView(tvEventDesc);

        // The edit bar is pinned to the bottom of rlMain, 40 units tall, and is drawn over the
        // content because it is added last; its background is translucent black.
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dim.size(40));
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        tvEdit = new TextView(getContext());
        tvEdit.setBackgroundColor(Color.parseColor("#8C000000"));
        tvEdit.setGravity(Gravity.CENTER);
        tvEdit.setTypeface(Font.LIGHT.get(getContext()));
        tvEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim.size(21));
        tvEdit.setTextColor(Color.WHITE);
        tvEdit.setText(getContext().getString(R.string.event_edit));
        tvEdit.setLayoutParams(rlParams);
        rlMain.addView(tvEdit);
    }

    // Possible objects are Event, UserEvent
    protected Object data;

    @Override
    public void onStart() {
        super.onStart();
        if (data != null) {
            boolean eventDateApplies;
            String dateStr = null;
            String profilePicLoc = null;
            String profilePic = null;
            String eventTitle = null;
            String fullName = null;
            String accessCode = null;
            String description = null;
            boolean isAdmin = false;

            // Each branch only gathers values into these locals, so both types share the
            // view-filling code after the chain.
            if (data instanceof Event) {
                final Event event = (Event) data;

                eventDateApplies = event.isEventDateApplies();
                if (eventDateApplies) {
                    // The date is read from the object shown here. It is expected in "Y-M-D" form.
                    final String rawDate = event.getEventDate();
                    final String[] eventDate = rawDate.split("-");
                    // formatDate returns null when there are fewer than three parts, and a null
                    // date hides the date row below.
                    dateStr = formatDate(eventDate);
                }

                // A dirty picture keeps only the local path; otherwise only the stored picture
                // value is kept. The loading code below tries the local file first.
                profilePicLoc = event.isProfilePicDirty() ? event.getLocalProfilePicPath() : null;
                profilePic = event.isProfilePicDirty() ? null : event.getProfilePic();
                eventTitle = event.getTitle();
                // The prefix makes fullName non-empty, so for Event data the creator line is
                // always shown.
                fullName = "Created by: " + event.getFullName();

                accessCode = event.getAccessCode();
                description = event.getAbout();
                isAdmin = event.isAdmin();
            } else if (data instanceof UserEvent) {
                final UserEvent userEvent = (UserEvent) data;

                eventDateApplies = userEvent.isEventDateApplies();
                if (eventDateApplies) {
                    // The date comes from the event held by StaticData, not from userEvent.
                    final String rawDate = StaticData.eventData().getEvent(toolKit, null).getEventDate();
                    final String[] eventDate = rawDate.split("-");
                    dateStr = formatDate(eventDate);
                }

                profilePicLoc = userEvent.isProfilePicDirty() ? userEvent.getLocalProfilePicPath() : null;
                profilePic = userEvent.isProfilePicDirty() ? null : userEvent.getProfilePic();
                eventTitle = userEvent.getTitle();

                // A UserEvent supplies no creator or description, so those views are set to empty
                // text below.
                accessCode = userEvent.getAccessCode();
                isAdmin = userEvent.isAdmin();
            } else {
                // Any other type closes the dialog as soon as it starts.
                dismiss();
                return;
            }

            // The date row needs both the flag and a formatted date; otherwise the icon and text
            // are set to GONE so the row takes no space.
            if (eventDateApplies && StringUtil.isGoodString(dateStr)) {
                tvCalendar.setText(dateStr);
                calendarIcon.setVisibility(View.VISIBLE);
                tvCalendar.setVisibility(View.VISIBLE);
            } else {
                calendarIcon.setVisibility(View.GONE);
                tvCalendar.setVisibility(View.GONE);
            }

            // An existing local file is loaded without the cache; otherwise the stored picture
            // value is used. For a dirty picture profilePic is null, so a missing local file
            // leaves the image unchanged.
            if (StringUtil.isGoodString(profilePicLoc)) {
                File f = new File(profilePicLoc);
                if (f.exists()) {
                    bgImg.setDataNoCache(f);
                } else if (StringUtil.isGoodString(profilePic)) {
                    bgImg.setData(profilePic);
                }
            } else if (StringUtil.isGoodString(profilePic)) {
                bgImg.setData(profilePic);
            }

            // Bad values become empty text, so text from an earlier event does not linger.
            tvEventTitle.setText(StringUtil.isGoodString(eventTitle) ? eventTitle : "");
            tvCreateBy.setText(StringUtil.isGoodString(fullName) ? fullName : "");
            tvAccessCode.setText(StringUtil.isGoodString(accessCode) ? accessCode : "");
            tvEventDesc.setText(StringUtil.isGoodString(description) ? description : "");

            // The listener is set or cleared along with visibility, so a hidden bar never forwards
            // taps.
            if (isAdmin) {
                tvEdit.setVisibility(View.VISIBLE);
                tvEdit.setOnClickListener(EDIT_CLICK);
            } else {
                tvEdit.setVisibility(View.GONE);
                tvEdit.setOnClickListener(null);
            }
        }
    }

    private View.OnClickListener EDIT_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Calls the listener passed to the constructor; the dialog does not check it for null.
            listener.onEditClick();
        }
    };

    /**
     * Reads the first three parts as year, month and day, ignores any extra parts, and names the
     * month with the default locale's symbols. For example, month "3" and day "07" give "March 7,
     * " followed by the year number. Non-numeric parts throw NumberFormatException, and a month of
     * 0 or less throws ArrayIndexOutOfBoundsException.
     */
    private String formatDate(String[] eventDate) {
        String dateStr = null;
        if (eventDate.length >= 3) {
            int Y = Integer.parseInt(eventDate[0]);
            int M = Integer.parseInt(eventDate[1]);
            int D = Integer.parseInt(eventDate[2]);
            String m = DateFormatSymbols.getInstance().getMonths()[M - 1];
            dateStr = m + " " + D + ", " + Y;
        }
        return dateStr;
    }

    @Override
    public void show() {
        // Without data the dialog is never opened, so it cannot appear empty.
        if (data != null)
            super.show();
    }

    public void show(Object data) {
        // Stored before show so that onStart, which runs while the dialog is being shown, finds
        // it.
        this.data = data;
        show();
    }
}
