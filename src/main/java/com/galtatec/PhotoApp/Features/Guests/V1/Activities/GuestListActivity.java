/*
 * Builds its layout in code: a tab bar above a frame that holds one of two fragments, which
 * showTab swaps. The fragments call back through GuestListFragmentListener to start invites by
 * SMS, a share link, e-mail or Facebook, to show loading and to re-enable the tabs. The e-mail and
 * Facebook invite screens are started for a result, and certain result codes bring back the guest
 * list with a refresh flag set.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.R;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NotificationType;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Util.DeviceUtil;
import com.galtatec.PhotoApp.Features.Guests.V1.Fragments.GuestListFragment;
import com.galtatec.PhotoApp.Features.Guests.V1.Fragments.GuestListFragmentListener;
import com.galtatec.PhotoApp.Features.Guests.V1.Fragments.InviteGuestFragment;
import com.galtatec.PhotoApp.ThirdParty.Facebook.FacebookManager;
import com.galtatec.PhotoApp.ThirdParty.Facebook.Model.FacebookUser;

/**
 * Hosts the invite tab (0) and the guest list tab (1). The extra "shown_tab" picks the first tab;
 * "tag_invite_by_email" (with "make_admin") or "tag_invite_by_facebook" go on to that invite screen.
 */
public class GuestListActivity extends AbstractActivity implements GuestListFragmentListener {

    private static final int TAB_INVITE = 0;
    private static final int TAB_GUEST_LIST = 1;
    /**
     * Request code shared by both invite screens. The result handler checks only the result code,
     * not this request code.
     */
    private static final int REQUEST_INVITE = 20000;

    //<editor-fold desc="Views">
    private LinearLayout llMain, llTabs;
    private TextView tvInviteTab, tvGuestListTab;
    private FrameLayout flFragment;
    //</editor-fold>

    private InviteGuestFragment inviteFragment;
    private GuestListFragment guestListFragment;
    private final Bundle guestListArguments = new Bundle();
    /**
     * -1 until the first showTab in onCreate, so no tab counts as shown before then.
     */
    private int shownTab = -1;

    //<editor-fold desc="Lifecycle">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        llMain = new LinearLayout(toolKit.context);
        llMain.setOrientation(LinearLayout.VERTICAL);
        llMain.setBackground(toolKit.resources.getDrawable(R.drawable.galtatec_nav_bar));
        llMain.setLayoutParams(LayoutHelper.paramsF(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        toolKit.contentView.getContentView().addView(llMain);

        llTabs = new LinearLayout(toolKit.context);
        llTabs.setOrientation(LinearLayout.HORIZONTAL);
        llTabs.setBackgroundColor(Color.BLACK);
        // The tab bar has a fixed header height, and the fragment frame below gets the rest.
        llTabs.setLayoutParams(LayoutHelper.paramsL(LayoutHelper.MATCH_PARENT, toolKit.dim.headerHeight));
        llMain.addView(llTabs);

        tvInviteTab = newTab("Invite", TAB_INVITE);
        tvGuestListTab = newTab("Guest List", TAB_GUEST_LIST);

        flFragment = new FrameLayout(toolKit.context);
        // The fragments are put in this frame by its id.
        flFragment.setId(901);
        // Height 0 with weight 1 makes the frame fill all the space left under the tab bar.
        LinearLayout.LayoutParams fragmentParams = LayoutHelper.paramsL(LayoutHelper.MATCH_PARENT, 0);
        fragmentParams.weight = 1;
        flFragment.setLayoutParams(fragmentParams);
        llMain.addView(flFragment);

        inviteFragment = new InviteGuestFragment();
        inviteFragment.setToolKit(toolKit);
        guestListFragment = new GuestListFragment();
        guestListFragment.setToolKit(toolKit);
        // The fragment keeps this Bundle object itself, so showTab's later putBoolean changes the
        // flag the fragment reads without calling setArguments again.
        guestListFragment.setArguments(guestListArguments);

        Intent intent = getIntent();
        // Shows the invite tab if the extra is missing. The first tab shown always asks for a
        // guest refresh.
        showTab(intent.getIntExtra("shown_tab", TAB_INVITE), true);

        // An invite asked for by a notification opens its screen, which takes the pending
        // notification on; otherwise this screen is where it ends.
        if (intent.getBooleanExtra("tag_invite_by_email", false)) {
            startEmailInvite(intent.getBooleanExtra("make_admin", false));
        } else if (intent.getBooleanExtra("tag_invite_by_facebook", false)) {
            onFacebookInviteClick();
        } else {
            removePendingGoTo(NotificationType.INVITE, NotificationType.INVITEGUESTS, NotificationType.JOIN, NotificationType.GUEST_LIST);
        }
    }

    /**
     * Invites sent from the e-mail (20001 guests, 20002 hosts) or Facebook (20003) screens show
     * the guest list fetched again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 20001 || resultCode == 20002 || resultCode == 20003) {
            showTab(TAB_GUEST_LIST, true);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Tabs">
    private TextView newTab(String text, final int tab) {
        TextView tvTab = new TextView(toolKit.context);
        tvTab.setText(text);
        tvTab.setGravity(Gravity.CENTER);
        tvTab.setTypeface(Font.LIGHT.get(toolKit.context));
        tvTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(18));
        LinearLayout.LayoutParams tabParams = LayoutHelper.paramsL(0, LayoutHelper.MATCH_PARENT);
        tabParams.weight = 1;
        tvTab.setLayoutParams(tabParams);
        tvTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already shown does nothing, so the fragment is not
                // replaced again.
                if (shownTab != tab) {
                    showTab(tab, false);
                }
            }
        });
        llTabs.addView(tvTab);
        return tvTab;
    }

    /**
     * The tabs stay disabled until the shown fragment has finished entering.
     */
    private void showTab(int tab, boolean refreshGuests) {
        // Any value other than TAB_GUEST_LIST falls back to the invite tab. For example, a
        // "shown_tab" of 5 shows the invite tab.
        shownTab = tab == TAB_GUEST_LIST ? TAB_GUEST_LIST : TAB_INVITE;
        onSetTabEnabled(false);
        tvInviteTab.setTextColor(shownTab == TAB_INVITE ? Color.WHITE : Color.GRAY);
        tvGuestListTab.setTextColor(shownTab == TAB_GUEST_LIST ? Color.WHITE : Color.GRAY);
        // Set before the replace is committed, so the fragment sees true after onCreate or an
        // invite, and false after a plain tab tap.
        guestListArguments.putBoolean("refresh_guests", refreshGuests);
        // Replaces whatever fragment the frame held, and the same two fragment instances are
        // reused on every switch.
        getFragmentManager().beginTransaction()
                .replace(flFragment.getId(), shownTab == TAB_GUEST_LIST ? guestListFragment : inviteFragment)
                .commit();
    }
    //</editor-fold>

    //<editor-fold desc="GuestListFragmentListener">
    @Override
    public void onFacebookInviteClick() {
        // The friends list is read with the token of a login that asked for user_friends.
        FacebookManager.login_for_friends(this, new FacebookManager.FacebookListener() {
            @Override
            public void onLoginSuccess(String token, String userId) {
                // Only after a successful login is the Facebook invite screen opened, with the
                // shared request code.
                startForResult(FacebookInviteActivity.class, REQUEST_INVITE);
            }

            @Override
            public void onFailedLogIn(FacebookException exception) {
                // A cancelled login shows nothing, while a failed one shows this toast.
                toolKit.shortToast("Unable to obtain friends list at this time. Please try again.");
            }

            @Override
            public void onUserCanceledLogin() {
            }

            @Override
            public void onUserRetrieved(FacebookUser user, AccessToken accessToken) {
            }

            @Override
            public void onSharedStatus(boolean status) {
            }
        });
    }

    @Override
    public void onTextInviteClick() {
        // Text and share-link invites both send the same message built by inviteMessage.
        DeviceUtil.sendSMSLink(toolKit.context, inviteMessage());
    }

    @Override
    public void onEmailInviteClick() {
        startEmailInvite(false);
    }

    @Override
    public void onAdminInviteClick() {
        startEmailInvite(true);
    }

    @Override
    public void onIdBoxClicked() {
        DeviceUtil.sendNativeLink(toolKit.context, inviteMessage());
    }

    @Override
    public void onStartLoad() {
        startLoad();
    }

    @Override
    public void onStopLoad() {
        stopLoad();
    }

    @Override
    public void onSetTabEnabled(boolean _enable) {
        tvInviteTab.setEnabled(_enable);
        tvGuestListTab.setEnabled(_enable);
    }
    //</editor-fold>

    private void startEmailInvite(boolean makeAdmin) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("make_admin", makeAdmin);
        // Passes "make_admin" to the e-mail invite screen, which is the only difference between
        // the guest invite and the admin invite.
        startForResult(GuestsInviteEmailActivity.class, bundle, REQUEST_INVITE);
    }

    private String inviteMessage() {
        // The message is built from the event's title and access code.
        Event event = StaticData.eventData().getEvent(toolKit, null);
        return String.format("Join my PhotoApp album %s.\n\nIf asked, enter Album ID:\n%s", event.getTitle(), event.getAccessCode());
    }
}
