/*
 * Login and account-creation screen used inside the album-creation flow, built on
 * AbstractCreateOrLoginActivity. It adds a top-right support button that opens a SupportDialog,
 * and it records an analytics screen view each time the base class switches between its create,
 * choice and login views. In startNextScreen it opens the event-creation screen on a rebuilt back
 * stack and closes itself. The dialog is dismissed in onFinishing so it does not outlive the
 * activity.
 */
package com.galtatec.PhotoApp.Features.CreateAlbum.Activities;

import android.app.TaskStackBuilder;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Abstract.AbstractCreateOrLoginActivity;
import com.galtatec.PhotoApp.Common.Util.Tracking;
import com.galtatec.PhotoApp.Common.Views.Dialogs.SupportDialog;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Features.Launch.V1.Activities.LaunchSwitchEventActivity;
import com.google.ads.conversiontracking.R;

public class CreateCreateUserOrLoginActivity extends AbstractCreateOrLoginActivity {
//    region Private Variables

    protected Icon iconSupport;
    protected FrameLayout flSupport;
    protected SupportDialog supportDialog;

//    endregion

//    Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

//        Setup
        supportDialog = new SupportDialog(toolKit);
        flSupport = toolKit.newFrameLayout();
        iconSupport = toolKit.newIcon();
        iconSupport.setTextColor(Color.WHITE);
        iconSupport.setText(2131165528);
        // A 44-unit square frame pinned to the top-right of flMain holds the 20-unit icon centred
        // inside it, and the click listener is on the frame, so a tap anywhere in the larger
        // square opens the dialog.
        flSupport.setLayoutParams(LayoutHelper.paramsF(toolKit.dim.size(44), toolKit.dim.size(44), Gravity.RIGHT | Gravity.TOP));
        iconSupport.setLayoutParams(LayoutHelper.paramsF(toolKit.dim.size(20), toolKit.dim.size(20), Gravity.CENTER));
        flSupport.addView(iconSupport);
        flMain.addView(flSupport);

//        Listeners
        flSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportDialog.show();
            }
        });

//        Analytics
        Tracking.analyticsScreenView(getApplicationContext(), "UserCreateFromCreateAlbum");
    }

//    Overrides
    @Override
    protected void showCreateAccount() {
        super.showCreateAccount();
        // The create and choice views report the same screen name while showLogin reports its own,
        // so analytics cannot tell the first two apart.
        Tracking.analyticsScreenView(getApplicationContext(), "UserCreateFromCreateAlbum");
    }

    @Override
    protected void showCreateOrLogin() {
        super.showCreateOrLogin();
        Tracking.analyticsScreenView(getApplicationContext(), "UserCreateFromCreateAlbum");
    }

    @Override
    protected void showLogin() {
        super.showLogin();
        Tracking.analyticsScreenView(getApplicationContext(), "ExistingUserLoginFromCreateAlbum");
    }
    @Override
    protected void onFinishing() {
        // Any exception from dismissing is swallowed so that super.onFinishing still runs.
        try {
            if (supportDialog != null && supportDialog.isShowing()) supportDialog.dismiss();
        } catch (Exception e) {}
        super.onFinishing();
    }

    @Override
    protected String overRiddenEventName() {
        return toolKit.getString(2131165284);
    }

    @Override
    protected int backgroundResource() {
        return 2130837565;
    }

//    region Overrides

    @Override
    protected void startNextScreen() {
        Intent parentIntent = new Intent(this, LaunchSwitchEventActivity.class);
        Intent resultIntent = new Intent(this, CreateCreateEventActivity.class);
        // This path always sets tag_new_user to true for the event-creation screen.
        resultIntent.putExtra("tag_new_user", true);
        // The stack puts LaunchSwitchEventActivity beneath CreateCreateEventActivity, so backing
        // out of event creation lands there and not on this screen, which finish then removes.
        TaskStackBuilder.create(this)
                .addNextIntent(parentIntent)
                .addNextIntent(resultIntent)
                .startActivities();
        overridePendingTransition(R.anim.common_google_play_services_unsupported_title,
                R.anim.common_signin_button_text);
        finish();
    }

    //    endregion
}
