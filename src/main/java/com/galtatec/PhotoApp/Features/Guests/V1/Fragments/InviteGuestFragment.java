/*
 * Builds the invite screen of a guest-list flow entirely in code and forwards each tap to the
 * hosting activity through GuestListFragmentListener. The toolKit must be supplied through
 * setToolKit before the view is created, because onCreateView reads its context, dimension helper
 * and strings for every view it makes. onCreateView stacks these sections top to bottom: the
 * access-code box, a divider, two headings, a row of invite-method boxes and an admin strip. Which
 * boxes and strips appear depends on SMS support and on the current event's access flags. The
 * click listeners are fields that read mCallback only when tapped, so they see whatever onAttach
 * stored.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.Fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Views.RoundedCornerDrawable;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Util.DeviceUtil;
import com.galtatec.PhotoApp.Common.Views.Dialogs.PhotoConfirmDialog;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.google.ads.conversiontracking.R;

public class InviteGuestFragment extends Fragment
{

  /**
   * Root column returned by onCreateView; sections are appended to it one after another, so the
   * order of the addView calls is the on-screen order from top to bottom.
   */
  private LinearLayout llInviteView;
  private RelativeLayout rlIdBox;
  private TextView tvID;
  private Icon iconKey;
  private View divKey;

  private TextView tvInviteHeader;
  private TextView tvInviteSubHeader;

  /**
   * Horizontal, centred row holding the email, text and FB boxes in that order; a box that is not
   * added simply closes up, and the rest stay centred.
   */
  private LinearLayout llInviteMethod;

  private LinearLayout llEmail;
  private Icon iconEmail;
  private TextView tvEmail;

  /**
   * Stays null unless the current event reports the user as admin or allows guests to invite.
   */
  private LinearLayout llFB;
  private Icon iconFacebook;
  private TextView tvFacebook;

  private LinearLayout llText;
  private Icon iconText;
  private TextView tvText;

  /**
   * These admin-strip views stay null unless the user's access string is ADMIN or SUPER_ADMIN.
   */
  private RelativeLayout rlInviteAdmin;
  private TextView tvInviteAdmins;
  private Icon iconAdminInfo;
  private LinearLayout llAdmin;
  private Icon iconAdmin;
  private TextView tvAdmin;

  // need context for resources
  private ToolKit toolKit;

  // used to communicate with activity
  private GuestListFragmentListener mCallback;

  /**
   * Must be called before the view is created; onCreateView dereferences toolKit on its first line
   * without a null check.
   */
  public void setToolKit(ToolKit toolKit)
  {
    this.toolKit = toolKit;
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);

    try
    {
      // If the activity does not implement the listener, the cast throws, the exception is only
      // logged and mCallback stays null; the four invite handlers test for null before calling it.
      mCallback = (GuestListFragmentListener) activity;
    }
    catch (ClassCastException e)
    {
      Log.printStackTrace(e);
    }
  }

  @Override
  public Animator onCreateAnimator(int transit, boolean enter, int nextAnim)
  {
    Animator animator = null;

    if (enter)
    {
      // Only the entering transition gets an animator; for exits this method returns null and the
      // platform default applies.
      animator = AnimatorInflater.loadAnimator(this.getActivity(), R.animator.google_play_services_version);
      animator.addListener(new Animator.AnimatorListener()
      {
        @Override
        public void onAnimationStart(Animator animation)
        {
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
          // Tabs are re-enabled through the activity only when the entering animation finishes, so
          // they follow the animation's end rather than the start of the transition.
          mCallback.onSetTabEnabled(true);
        }

        @Override
        public void onAnimationCancel(Animator animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animator animation)
        {
        }
      });
    }

    return animator;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Every size in this method comes from toolKit.dim.size or toolKit.size, so the same unit
    // numbers scale with whatever those helpers compute.
    llInviteView = new LinearLayout(toolKit.context);
    llInviteView.setGravity(Gravity.CENTER_HORIZONTAL);
    llInviteView.setOrientation(LinearLayout.VERTICAL);
    llInviteView.setPadding(0, toolKit.dim.size(20), 0, 0);

    // ID BOX ++++++++++++++++++++++++++++
    LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(toolKit.dim.size(320), toolKit.dim.size(47));
    rlIdBox = new RelativeLayout(toolKit.context);
    rlIdBox.setLayoutParams(llParams);
    // Tapping anywhere in the 320 by 47 box, not only on the code text, triggers ID_BOX_CLICK.
    rlIdBox.setOnClickListener(ID_BOX_CLICK);
    llInviteView.addView(rlIdBox);

    // tvID
    RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    tvID = new TextView(toolKit.context);
    tvID.setGravity(Gravity.CENTER);
    // The explicit id is what iconKey's LEFT_OF rule refers to, so the key icon sits just left of
    // the code; the id must be set before getId is read for that rule.
    tvID.setId(801);
    tvID.setTextColor(Color.WHITE);
    tvID.setTypeface(Font.REGULAR.get(toolKit.context));
    // With COMPLEX_UNIT_PX, TextView uses the value from toolKit.dim.size as raw pixels with no
    // further scaling; every text size in this method is set the same way.
    tvID.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(20));
    // Shows the current event's access code; the event is fetched again from StaticData here and
    // in each condition further down rather than being held in a local.
    tvID.setText(StaticData.eventData().getEvent(toolKit, null).getAccessCode());
    tvID.setLayoutParams(rlParams);
    rlIdBox.addView(tvID);

    // iconKey
    rlParams = new RelativeLayout.LayoutParams(toolKit.dim.size(30), toolKit.dim.size(30));
    rlParams.rightMargin = toolKit.size(7);
    rlParams.addRule(RelativeLayout.LEFT_OF, tvID.getId());
    rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
    iconKey = new Icon(toolKit.context, 2131165455, Color.WHITE);
    iconKey.setLayoutParams(rlParams);
    rlIdBox.addView(iconKey);

    // divKey;
    llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolKit.size(1));
    llParams.leftMargin  = toolKit.size(20);
    llParams.rightMargin = toolKit.size(20);
    llParams.topMargin = toolKit.size(5);
    divKey = new View(toolKit.context);
    divKey.setBackgroundColor(Color.WHITE);
    divKey.setLayoutParams(llParams);
    llInviteView.addView(divKey);

    // HOW TO ADD ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    // tvInviteHeader;
    llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    llParams.topMargin = toolKit.dim.size(30);
    llParams.bottomMargin = toolKit.dim.size(10);
    tvInviteHeader = new TextView(toolKit.context);
    tvInviteHeader.setGravity(Gravity.CENTER);
    tvInviteHeader.setTypeface(Font.LIGHT.get(toolKit.context));
    tvInviteHeader.setTextColor(Color.WHITE);
    tvInviteHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(25));
    tvInviteHeader.setText(toolKit.getString(2131165560));
    tvInviteHeader.setLayoutParams(llParams);
    llInviteView.addView(tvInviteHeader);

    // tvInviteSubHeader;
    llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    llParams.topMargin  = toolKit.size(5);
    llParams.bottomMargin  = toolKit.size(15);

    tvInviteSubHeader = new TextView(toolKit.context);
    tvInviteSubHeader.setGravity(Gravity.CENTER);
    tvInviteSubHeader.setTypeface(Font.LIGHT.get(toolKit.context));
    tvInviteSubHeader.setTextColor(Color.WHITE);
    tvInviteSubHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(15f));
    tvInviteSubHeader.setText(toolKit.getString(2131165562));
    tvInviteSubHeader.setLayoutParams(llParams);
    llInviteView.addView(tvInviteSubHeader);

    // Email -- Text -- FB ------------------------------------------------------------------------

    // llInviteMethod;
    llParams = new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolKit.dim.size(80));
    llInviteMethod = new LinearLayout(toolKit.context);
    llInviteMethod.setGravity(Gravity.CENTER);
    llInviteMethod.setOrientation(LinearLayout.HORIZONTAL);
    llInviteMethod.setLayoutParams(llParams);
    llInviteView.addView(llInviteMethod);

    // common for all boxes
    llParams = new LinearLayout.LayoutParams(toolKit.dim.size(78), toolKit.dim.size(67));
    llParams.rightMargin = toolKit.dim.size(8);

    // llEmail;
    llEmail = new LinearLayout(toolKit.context);
    llEmail.setGravity(Gravity.CENTER);
    llEmail.setOrientation(LinearLayout.VERTICAL);
    // "#99FFFFFF" is ARGB, so alpha 0x99 is 153 of 255, about 60 percent opaque white, with 4-unit
    // rounded corners; every invite box uses the same fill.
    llEmail.setBackground(RoundedCornerDrawable.solid(Color.parseColor("#99FFFFFF"), toolKit.dim.sizePrecise(4f)));

    llEmail.setLayoutParams(llParams);
    llEmail.setOnClickListener(EMAIL_CLICK);
    llInviteMethod.addView(llEmail);

    // iconEmail;
    LinearLayout.LayoutParams methodIconParams = new LinearLayout.LayoutParams(toolKit.dim.size(35), toolKit.dim.size(35));
    iconEmail = new Icon(toolKit.context, 2131165414, Color.WHITE);
    iconEmail.setLayoutParams(methodIconParams);
    llEmail.addView(iconEmail);

    // tvEmail;
    tvEmail = new TextView(toolKit.context);
    tvEmail.setGravity(Gravity.CENTER);
    tvEmail.setTextColor(Color.WHITE);
    tvEmail.setTypeface(Font.LIGHT.get(toolKit.context));
    tvEmail.setText(toolKit.getString(2131165294));
    tvEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(14));
    llEmail.addView(tvEmail);

    // llText;
    llText = new LinearLayout(toolKit.context);
    llText.setGravity(Gravity.CENTER);
    llText.setOrientation(LinearLayout.VERTICAL);
    llText.setBackground(RoundedCornerDrawable.solid(Color.parseColor("#99FFFFFF"), toolKit.dim.sizePrecise(4f)));
    llText.setLayoutParams(llParams);
    llText.setOnClickListener(TEXT_CLICK);

    // only offer text invites on devices that can send SMS
    if (DeviceUtil.canSMS(toolKit.context)) {
      llInviteMethod.addView(llText);
    }

    // iconText;
    iconText = new Icon(toolKit.context, 2131165480, Color.WHITE);
    iconText.setLayoutParams(methodIconParams);
    llText.addView(iconText);

    // tvText;
    tvText = new TextView(toolKit.context);
    tvText.setGravity(Gravity.CENTER);
    tvText.setTextColor(Color.WHITE);
    tvText.setTypeface(Font.LIGHT.get(toolKit.context));
    tvText.setText(toolKit.getString(2131165627));
    tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(14));
    llText.addView(tvText);

    // llFB;
    if (StaticData.eventData().getEvent(toolKit, null).isAdmin() || StaticData.eventData().getEvent(toolKit, null).isGuestCanInvite()) {

      // Built only when the event says the user is admin or guests may invite; otherwise the row
      // shows just email and, when SMS is available, text.
      llFB = new LinearLayout(toolKit.context);
      llFB.setGravity(Gravity.CENTER);
      llFB.setOrientation(LinearLayout.VERTICAL);
      llFB.setBackground(RoundedCornerDrawable.solid(Color.parseColor("#99FFFFFF"), toolKit.dim.sizePrecise(4f)));

      llFB.setLayoutParams(llParams);
      llFB.setOnClickListener(FACEBOOK_CLICK);
      llInviteMethod.addView(llFB);

      // iconFacebook;
      iconFacebook = new Icon(toolKit.context, 2131165417, Color.WHITE);
      iconFacebook.setLayoutParams(methodIconParams);
      llFB.addView(iconFacebook);

      // tvFacebook;
      tvFacebook = new TextView (toolKit.context);
      tvFacebook.setGravity(Gravity.CENTER);
      tvFacebook.setTextColor(Color.WHITE);
      tvFacebook.setTypeface(Font.LIGHT.get(toolKit.context));
      tvFacebook.setText(toolKit.getString(2131165339));
      tvFacebook.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(14));
      llFB.addView(tvFacebook);
    }


    // equalsIgnoreCase lets "admin" or "Super_Admin" match too; any other access string, such as
    // "GUEST", skips the whole admin strip and leaves its fields null.
    if (StaticData.eventData().getEvent(toolKit, null).getUserAccess().equalsIgnoreCase("ADMIN") || StaticData.eventData().getEvent(toolKit, null).getUserAccess().equalsIgnoreCase("SUPER_ADMIN"))
    {
      // rlInviteAdmin;
      llParams = LayoutHelper.paramsL(LinearLayout.LayoutParams.MATCH_PARENT, toolKit.size(120));
      llParams.topMargin = toolKit.size(30);
      rlInviteAdmin  = new RelativeLayout(toolKit.context);
      // "#26000000" is black at alpha 0x26, which is 38 of 255 or about 15 percent, tinting a
      // full-width strip 120 high placed 30 below the method row.
      rlInviteAdmin.setBackgroundColor(Color.parseColor("#26000000"));

      rlInviteAdmin.setLayoutParams(llParams);
      llInviteView.addView(rlInviteAdmin);

      // tvInviteAdmins;
      rlParams = LayoutHelper.paramsR(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, new int[]{RelativeLayout.CENTER_IN_PARENT});
      tvInviteAdmins = new TextView(toolKit.context);
      // Id 1002 anchors both neighbours: iconAdminInfo is placed RIGHT_OF it and llAdmin LEFT_OF
      // it. The label stays centred, with the info icon on its right and the invite button on its
      // left.
      tvInviteAdmins.setId(1002);
      tvInviteAdmins.setGravity(Gravity.CENTER);
      tvInviteAdmins.setTextColor(Color.WHITE);
      tvInviteAdmins.setTypeface(Font.LIGHT.get(toolKit.context));
      tvInviteAdmins.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(18));

      tvInviteAdmins.setText(toolKit.getString(2131165559));
      tvInviteAdmins.setLayoutParams(rlParams);

      rlInviteAdmin.addView(tvInviteAdmins);

      // iconAdminInfo;
      rlParams = LayoutHelper.paramsR(toolKit.size(20), toolKit.size(20), toolKit.size(10), 0, 0, 0, new int[]{RelativeLayout.CENTER_VERTICAL}, new int[][]{{RelativeLayout.RIGHT_OF, tvInviteAdmins.getId()}});
      // The info icon is drawn in black at alpha 0x4D, which is 77 of 255 or about 30 percent, and
      // opens the host-rights dialog when tapped.
      iconAdminInfo = new Icon(toolKit.context, 2131165449, Color.parseColor("#4D000000"));

      iconAdminInfo.setLayoutParams(rlParams);
      iconAdminInfo.setOnClickListener(ADMIN_INFO_CLICK);

      rlInviteAdmin.addView(iconAdminInfo);

      // llAdmin;
      rlParams = LayoutHelper.paramsR(toolKit.size(55), toolKit.size(40), 0, 0, toolKit.size(10), 0, new int[]{RelativeLayout.CENTER_VERTICAL}, new int[][]{{RelativeLayout.LEFT_OF, tvInviteAdmins.getId()}});

      llAdmin = new LinearLayout(toolKit.context);
      llAdmin.setGravity(Gravity.CENTER);
      llAdmin.setOrientation(LinearLayout.VERTICAL);
      llAdmin.setBackground(RoundedCornerDrawable.solid(Color.parseColor("#99FFFFFF"), toolKit.dim.sizePrecise(4f)));

      llAdmin.setLayoutParams(rlParams);
      // Tapping the rounded button left of the label calls onAdminInviteClick on the activity.
      llAdmin.setOnClickListener(INVITE_ADMIN);
      rlInviteAdmin.addView(llAdmin);

      // iconAdmin;
      llParams = new LinearLayout.LayoutParams(toolKit.dim.size(35), toolKit.dim.size(35));
      // The 35 by 35 icon is the only child placed in the 55 by 40 button.
      iconAdmin = new Icon(toolKit.context, 2131165407, Color.WHITE);
      iconAdmin.setLayoutParams(llParams);
      llAdmin.addView(iconAdmin);

      // tvAdmin (created but not added to llAdmin)
      tvAdmin = new TextView(toolKit.context);
      tvAdmin.setGravity(Gravity.CENTER);
      tvAdmin.setTextColor(Color.WHITE);
      tvAdmin.setTypeface(Font.LIGHT.get(toolKit.context));
      tvAdmin.setText(toolKit.getString(2131165236));
      tvAdmin.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(14));

    }

    // --------------------------------------------------------------------------------------------



    return llInviteView;
  }

  // host info dialog +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  private View.OnClickListener ADMIN_INFO_CLICK = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // The list of host rights is a fixed English string rather than a resource, with each right
      // on its own line after the heading line.
      String message = "A host can:\n" +
              "-Moderate photos\n" +
              "-Block users\n" +
              "-Edit album info\n" +
              "-Make additional hosts\n";

      // A new dialog is built on each tap and shown with a single OK button coloured from a
      // toolKit colour resource.
      final PhotoConfirmDialog adminInfo = new PhotoConfirmDialog(toolKit,true);

      adminInfo.show(message, new PhotoConfirmDialog.ConfirmButton(toolKit, "OK", toolKit.getColor(2131296324), null, 0, null));
    }
  };

  // id box
  private View.OnClickListener ID_BOX_CLICK = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // The tap is handed straight to the activity, which decides what selecting the access code
      // does; this call has no null check.
      mCallback.onIdBoxClicked();
    }
  };

  // Invite Friends +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  private View.OnClickListener TEXT_CLICK = new View.OnClickListener()
  {
    @Override
    public void onClick(View v) {
      // When onAttach could not cast the activity, mCallback is null and the tap does nothing; the
      // FB, email and admin handlers below use the same guard.
      if (mCallback!= null) {
        mCallback.onTextInviteClick();
      }
    }
  };

  private View.OnClickListener FACEBOOK_CLICK = new View.OnClickListener()
  {
    @Override
    public void onClick(View v) {
      if (mCallback!= null) {
        // Reachable only when the FB box was built, that is, for admins or events that let guests
        // invite.
        mCallback.onFacebookInviteClick();
      }
    }
  };

  private View.OnClickListener EMAIL_CLICK = new View.OnClickListener()
  {
    @Override
    public void onClick(View v) {
      if (mCallback!= null) {
        // The email box is always added to the row, so this handler is active for every user.
        mCallback.onEmailInviteClick();
      }
    }
  };

  // Invite Admin +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  private View.OnClickListener INVITE_ADMIN = new View.OnClickListener()
  {
    @Override
    public void onClick(View v) {
      if (mCallback!= null) {
        // Reachable only from llAdmin, which exists only for users with ADMIN or SUPER_ADMIN
        // access.
        mCallback.onAdminInviteClick();}
    }
  };


}
