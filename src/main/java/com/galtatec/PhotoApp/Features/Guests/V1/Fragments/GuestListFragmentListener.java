/*
 * Callbacks the host activity provides to the guest list: invite actions, loading indicator and
 * tab enabling.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.Fragments;

public interface GuestListFragmentListener {
    void onFacebookInviteClick();
    void onTextInviteClick();
    void onEmailInviteClick();
    void onAdminInviteClick();
    void onIdBoxClicked();

    void onStartLoad();
    void onStopLoad();

    void onSetTabEnabled(boolean _enable);
}
