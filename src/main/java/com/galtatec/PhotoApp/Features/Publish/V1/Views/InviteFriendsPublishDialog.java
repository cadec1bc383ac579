/*
 * Shows a full-screen white prompt inviting the user to tell friends about a photo, with every
 * view built in code in onCreateView: an image at the top, a message and a grey disclaimer stacked
 * under it, and a blue footer bar pinned to the bottom. The owner creates it with newInstance and
 * then hands over the toolkit and listener through the setters. setToolkit must be called before
 * the dialog is shown, because each view is built from toolKit. The left footer button only closes
 * the dialog. The right one closes it and then calls the listener's onInviteClick if a listener
 * was set.
 */
package com.galtatec.PhotoApp.Features.Publish.V1.Views;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Views.SimpleSquareAsyncImageView;
import com.facebook.drawee.drawable.ScalingUtils;

public class InviteFriendsPublishDialog extends DialogFragment{

    private ToolKit toolKit;

    private RelativeLayout rlMain, rlFooter;
    private TextView tvText, tvSkip, tvNext;
    private SimpleSquareAsyncImageView imgView;

    /**
     * May stay null; in that case the invite button behaves like the skip button and only closes
     * the dialog.
     */
    private InviteFriendsPublishListener mListener;

    //--------------------------------------------------------

    private View.OnClickListener DISMISS_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing is reported to the owner when the user skips.
            dismiss();
        }
    };

    private View.OnClickListener INVITE_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog starts closing before the owner is notified, so the owner's reaction runs
            // with the dialog already on its way out.
            dismiss();

            if (mListener != null) {
                mListener.onInviteClick();
            }
        }
    };

    //--------------------------------------------------------

    public static InviteFriendsPublishDialog newInstance() {
        // No arguments Bundle is filled; the toolkit and listener reach the instance only through
        // the setters.
        return new InviteFriendsPublishDialog();
    }

    /**
     * The fragment framework needs a public no-argument constructor to re-create a DialogFragment.
     */
    public InviteFriendsPublishDialog() {
    }

    //--------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle takes the style constant first and the theme second; the theme is the
        // platform's full-screen, no-title theme.
        setStyle(2131558440, android.R.style.Theme_NoTitleBar_Fullscreen);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //--------------------

        rlMain = new RelativeLayout(toolKit.context);
        rlMain.setBackgroundColor(Color.WHITE);
        rlMain.setLayoutParams(LayoutHelper.paramsL(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rlMain.setPadding(0, toolKit.size(40), 0, 0);

        //--------------------

        imgView = new SimpleSquareAsyncImageView(toolKit);
        imgView.setResourceImage(2130837584);
        // The id lets the RelativeLayout rule on tvText place it BELOW this image, since relative
        // rules refer to sibling ids.
        imgView.setId(2004);
        imgView.setLayoutParams(LayoutHelper.paramsR(toolKit.size(230), toolKit.size(384), new int[]{RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_TOP}));
        imgView.setScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        rlMain.addView(imgView);

        //--------------------

        tvText = new TextView(toolKit.context);
        tvText.setText("Tell friends you've added a photo of them!");
        // Given an id for the same reason, so the disclaimer can be anchored BELOW this text.
        tvText.setId(2005);
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(18.5f));
        tvText.setTextColor(Color.BLACK);
        tvText.setTypeface(Font.REGULAR.get(toolKit.context));
        tvText.setGravity(Gravity.CENTER);
        tvText.setLayoutParams(LayoutHelper.paramsR(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, toolKit.size(15), 0, 0, new int[]{RelativeLayout.CENTER_HORIZONTAL}, new int[][]{new int[]{RelativeLayout.BELOW, imgView.getId()}}));
        rlMain.addView(tvText);

        //--------------------

        TextView lblDisclaimer = toolKit.newTextView();
        // The disclaimer gets no id because no other view is positioned relative to it.
        lblDisclaimer.setText(2131165628);
        lblDisclaimer.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(14));
        lblDisclaimer.setTextColor(Color.GRAY);
        lblDisclaimer.setTypeface(Font.REGULAR.get(toolKit.context));
        lblDisclaimer.setGravity(Gravity.CENTER);
        lblDisclaimer.setLayoutParams(LayoutHelper.paramsR(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, toolKit.size(2), 0, 0, new int[]{RelativeLayout.CENTER_HORIZONTAL}, new int[][]{new int[]{RelativeLayout.BELOW, tvText.getId()}}));
        rlMain.addView(lblDisclaimer);

        //----------------------

        rlFooter = new RelativeLayout(toolKit.context);
        rlFooter.setBackgroundColor(Color.parseColor("#FF1CBFF6"));
        // The footer is aligned to the parent's bottom, not to the stacked content, so its
        // position does not depend on how tall the image and texts are.
        rlFooter.setLayoutParams(LayoutHelper.paramsR(ViewGroup.LayoutParams.MATCH_PARENT, toolKit.size(46), new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
        rlMain.addView(rlFooter);

        //--------------------

        tvSkip = new TextView(toolKit.context);
        tvSkip.setText("No Thanks!");
        tvSkip.setTextColor(Color.WHITE);
        tvSkip.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(18));
        tvSkip.setTypeface(Font.LIGHT.get(toolKit.context));
        tvSkip.setGravity(Gravity.CENTER);
        tvSkip.setBackgroundColor(Color.parseColor("#FF1AACDD"));
        // The skip button is a fixed-width block on the left, with a darker blue than the footer
        // so it reads as a separate button.
        tvSkip.setLayoutParams(LayoutHelper.paramsR(toolKit.size(110), ViewGroup.LayoutParams.MATCH_PARENT, new int[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL}));
        tvSkip.setOnClickListener(DISMISS_CLICK);
        rlFooter.addView(tvSkip);

        //--------------------

        tvNext = new TextView(toolKit.context);
        tvNext.setTextColor(Color.WHITE);
        tvNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(22));
        tvNext.setGravity(Gravity.CENTER);
        tvNext.setTypeface(Font.LIGHT.get(toolKit.context));
        tvNext.setText("Invite Now");
        // The invite button is a fixed-width block aligned to the footer's right edge, with larger
        // text than the skip button.
        tvNext.setLayoutParams(LayoutHelper.paramsR(toolKit.size(250), ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 0, 0, new int[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT}));
        tvNext.setOnClickListener(INVITE_CLICK);
        rlFooter.addView(tvNext);

        //----------------------

        return rlMain;
    }

    //--------------------------------------------------------

    public void setToolkit(ToolKit toolKit) {
        // Must run before the dialog is shown, because onCreateView dereferences toolKit for every
        // view it creates.
        this.toolKit = toolKit;
    }

    public void setListener(InviteFriendsPublishListener listener) {
        this.mListener = listener;
    }

    public interface InviteFriendsPublishListener {
        public void onInviteClick();
    }

}
