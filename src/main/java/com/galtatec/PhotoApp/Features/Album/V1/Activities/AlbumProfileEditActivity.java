package com.galtatec.PhotoApp.Features.Album.V1.Activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.User.UserController;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NotificationType;
import com.galtatec.PhotoApp.Common.Models.Users.V1.User;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Util.Filters;
import com.galtatec.PhotoApp.Common.Views.Dialogs.PhotoConfirmDialog;
import com.galtatec.PhotoApp.Common.Views.SimpleCircleAsyncImageView;
import com.galtatec.PhotoApp.Features.CreateAlbum.Views.CreateEventField;

import io.branch.referral.Branch;

import java.io.File;

/**
 * NOTE: Name and picture changes are applied locally first. If sending such an update to the server fails then an
 * error Toast is shown to the User but their information is still updated locally. Email and password changes are
 * sent to the server first; if they fail an error Toast is shown and the related fields are reset.
 *
 * The User can choose what values they would like to edit but they all must be valid or a Toast will be displayed
 * showing the User what value is incorrect.
 */
public class AlbumProfileEditActivity extends AbstractActivity {

    protected User user;

    // We hold a reference to the path of the photo they uploaded in order to update it on the server.
    protected String profilePhotoPath = null;
    protected boolean isChangePasswordShowing = false;
    // Animates the reveal of both Change Password related fields or the Change Password button
    protected ObjectAnimator fadeOut, fadeIn;
    // Its window token is used to hide the keyboard.
    protected ScrollView scrollMain;
    protected RelativeLayout rlMain, flImage;
    /**
     * Contains both the change password button as well as the two password fields related to changing a password.
     */
    protected FrameLayout flPasswordContainer, flChangePassword;
    protected LinearLayout llMain, llChangePassword;
    protected TextView tvLogout, saveBtn, tvEdit, tvChangePassword;
    protected SimpleCircleAsyncImageView profileImage;
    protected CreateEventField fieldFirstName, fieldLastName, fieldEmail, fieldOldPassword, fieldNewPassword;

    // Track which server updates are still pending.
    private boolean isUpdatingEmail = false, isUpdatingPassword = false;

    private View.OnClickListener SAVE_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hide the Keyboard, Save button was clicked.
            Run.ui(new Runnable() {
                @Override
                public void run() {
                    // The scroll view's window token is used to hide the keyboard. A failure is
                    // logged so the save can still continue.
                    try {toolKit.inputManager.hideSoftInputFromWindow(scrollMain.getWindowToken(), 0);}
                    catch (Exception e) {Log.printStackTrace(e);}
                }
            });
            // Check to make sure the minimum fields are valid.
            String anyErrors = validateFields(fieldFirstName.getText(), fieldLastName.getText(), fieldEmail.getText());
            // Discovered an error with one or more values the User attempted to edit
            if (StringUtil.isGoodString(anyErrors))
                toolKit.shortToast(anyErrors);
            else {
                boolean changePassword = false;
                // Has the User attempted to change their password?
                if (isPasswordChangeAttempted()) {
                    // A change counts as attempted if either field has text. An old password
                    // entered with an empty new password still goes through validatePassword and
                    // gets an error.
                    String oldPassword = fieldOldPassword.getText();
                    String newPassword = fieldNewPassword.getText();
                    String passwordValid = validatePassword(oldPassword, newPassword);
                    // The password attempted to change is invalid
                    if (StringUtil.isGoodString(passwordValid)) {
                        toolKit.shortToast(passwordValid);
                        return;
                    }
                    // If no errors we should have both old and new passwords are valid and be ready to make a change
                    changePassword = true;
                }
                // We need to see what is being updated on the server
                isUpdatingEmail = isEmailChanged(fieldEmail.getText());
                isUpdatingPassword = changePassword;
                // With neither email nor password involved, everything is local plus
                // fire-and-forget calls, so no loading screen is shown.
                if (!isUpdatingEmail && !isUpdatingPassword) {
                    // Local Only update since we aren't changing password nor email.
                    updateAfterBlock();
                } else{
                    // The loading screen stays up until one of the listener branches calls
                    // stopLoad or updateAfterBlock.
                    startLoad();
                    Run.now(new Runnable() {
                        @Override
                        public void run() {
                            // Only doing one at a time
                            if (isUpdatingEmail) {
                                updateEmail();
                            } else
                                updatePassword();
                        }
                    });
                }
            }
        }
    };

    /* Logout the User if requested */
    private View.OnClickListener LOGOUT_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Run.now(new Runnable() {
                @Override
                public void run() {
                    // The Branch session logout runs on a background thread, and the local logout
                    // below does not wait for it.
                    Branch.getInstance().logout();
                }
            });
            // Hide the soft keyboard
            Run.ui(new Runnable() {
                @Override
                public void run() {
                    try {toolKit.inputManager.hideSoftInputFromWindow(scrollMain.getWindowToken(), 0);}
                    catch (Exception e) {Log.printStackTrace(e);}
                }
            });
            // The keyboard is hidden before StaticData.logOut tears down the session from this
            // activity.
            StaticData.logOut(AlbumProfileEditActivity.this);
        }
    };

    private UserController.UserListener USER_UPDATE_LISTENER = new UserController.UserListener() {
        @Override
        public void onServerCall(UserController.Call which, ServerCall serverCall) {
            switch (which) {
                case UPDATE_NAME:
                    if (!serverCall.isCallSuccessful()) {
                        Run.ui(new Runnable() {
                            @Override
                            public void run() {
                                // Toast the error, but we will use the new name locally
                                toolKit.shortToast("Unable to update name at this time. Please try again.");
                            }
                        });
                    }
                    break;
                case UPDATE_EMAIL:
                    // The flag is cleared before either branch runs, so CHANGE_PASSWORD can tell
                    // whether it is the last pending call.
                    isUpdatingEmail = false;
                    if (serverCall.isCallSuccessful()) {
                        Run.ui(new Runnable() {
                            @Override
                            public void run() {
                                // The email is written to the local User only after the server
                                // accepts it. A failed call leaves the old address in place.
                                user.setEmail(fieldEmail.getText());
                                // If there is another update then fire off that call otherwise go back to albums
                                if (!isUpdatingPassword)
                                    updateAfterBlock();
                                else
                                    Run.now(new Runnable() {
                                        @Override
                                        public void run() {
                                            updatePassword();
                                        }
                                    });
                            }
                        });
                    } else {
                        Run.ui(new Runnable() {
                            @Override
                            public void run() { // Just let the User know what went wrong and allow them to try again later.
                                // The user may also be changing their password, so wait to kill the loading icon until we have handled both.
                                if (!isUpdatingPassword) stopLoad();
                                else
                                    Run.now(new Runnable() {
                                        @Override
                                        public void run() {
                                            updatePassword();
                                        }
                                    });
                                toolKit.shortToast("Unable to update email at this time. Please try again");
                                // Just reset the fields for User and somewhat indicate which fields failed to update on the server.
                                fieldEmail.setText(user.getEmail());
                            }
                        });
                    }
                    break;
                case UPDATE_PICTURE:
                    if (!serverCall.isCallSuccessful()) {
                        Run.ui(new Runnable() {
                            @Override
                            public void run() {
                                // Just show them it was a failed upload, but we have the local copy to show instead.
                                StaticData.userData().getUser(toolKit, null).markNotDirty();
                                toolKit.shortToast("Unable to update picture at this time. Please try again");
                            }
                        });
                    }
                    break;
                case CHANGE_PASSWORD:
                    // This is cleared first, so updateAfterBlock only runs when no email update is
                    // still pending.
                    isUpdatingPassword = false;
                    if (serverCall.isCallSuccessful()) {
                        Run.ui(new Runnable() {
                            @Override
                            public void run() {
                                // If there is another update then fire off that call otherwise go back to albums
                                if (!isUpdatingEmail)
                                    updateAfterBlock();
                            }
                        });
                    } else {
                        Run.ui(new Runnable() {
                            @Override
                            public void run() {
                                // Just let the User know what went wrong and allow them to try again later.
                                // The user may also be changing their email, so wait to kill the loading icon until we have handled both.
                                if (!isUpdatingEmail) stopLoad();
                                /* Make sure the user know's what the specific problem was. User entered is incorrect */
                                if (serverCall.getStatusCode() == 5)
                                    toolKit.shortToast("Unable to update your password, please double check your current password");
                                else
                                    toolKit.shortToast("Unable to change password at this time. Please try again");
                                // Reset the fields so they can try again.
                                fieldOldPassword.setText("");
                                fieldNewPassword.setText("");
                            }
                        });
                    }
                    break;
            }
        }
    };

    /* Display fields that allow User to change Password */
    private View.OnClickListener CHANGE_PASSWORD = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the fade-out carries the listener. The fade-in runs alongside it with no
            // callback, so all visibility changes happen in FADE_OUT_LISTENER.
            fadeOut = ObjectAnimator.ofFloat(flChangePassword, "alpha", 1f, 0f);
            fadeOut.setDuration(300);
            fadeOut.addListener(FADE_OUT_LISTENER);
            fadeOut.start();
            fadeIn = ObjectAnimator.ofFloat(llChangePassword, "alpha", 0f, 1f);
            fadeIn.setDuration(300);
            fadeIn.start();
        }
    };

    private Animator.AnimatorListener FADE_OUT_LISTENER = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // FADE_OUT_LISTENER is attached to the fade-out in both directions, so
            // isChangePasswordShowing is the only thing that says which way the swap went. It is
            // flipped here, and the two containers swap visibility only after the fade ends. The
            // identity check matters because fadeOut and fadeIn are reassigned on every toggle.
            if (animation == fadeOut && !isChangePasswordShowing) {
                isChangePasswordShowing = true;
                llChangePassword.setVisibility(View.VISIBLE);
                flChangePassword.setVisibility(View.GONE);
            } else if (animation == fadeOut) {
                isChangePasswordShowing = false;
                llChangePassword.setVisibility(View.GONE);
                flChangePassword.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    // Start activity for result and handle it when it comes back in onActivityResult(...)
    private View.OnClickListener EDIT_PROFILE_PIC_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // We are a User Editing their Profile, grab a profile image.
            startForResult(AlbumProfileSelectImageActivity.class, 1001);
        }
    };

    // When the User attempts to leave having changed some values and has not yet saved the data let them know about
    // it and give them the opportunity to exit without saving the edits.
    private PhotoConfirmDialog.ConfirmListener DISCARD = new PhotoConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm(int actionId, Object data) {
            // Discarding returns the same result code as backing out with no edits.
            setResult(30000002);
            finish();
        }
    };

    // When the User attempts to leave having changed some values and has not yet saved the data let them know about
    // it and give them the opportunity to save the edits before exiting the screen.
    private PhotoConfirmDialog.ConfirmListener SAVE_EDITS = new PhotoConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm(int actionId, Object data) {
            // Saving from the dialog reuses the normal save path, so validation and the server
            // ordering still apply.
            saveBtn.performClick();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The user is read once here. All change checks compare against this instance, and it is
        // the one written back in updateAfterBlock.
        user = StaticData.userData().getUser(toolKit, null);

        // No matter what just remove the pending GoTo
        removePendingGoTo(NotificationType.EMAIL_EDIT);

        photoConfirmDialog = new PhotoConfirmDialog(toolKit);

        rlMain = new RelativeLayout(toolKit.context);
        rlMain.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        toolKit.contentView.getContentView().addView(rlMain);

        scrollMain = new ScrollView(toolKit.context);
        scrollMain.setLayoutParams(LayoutHelper.paramsL(-1, -1));
        scrollMain.setFillViewport(true);
        rlMain.addView(scrollMain);

        llMain = new LinearLayout(toolKit.context);
        llMain.setOrientation(LinearLayout.VERTICAL);
        llMain.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        llMain.setBackgroundResource(2130837574);
        llMain.setLayoutParams(LayoutHelper.paramsL(-1, -2));
        llMain.setPadding(0, toolKit.size(12), 0, 0);
        scrollMain.addView(llMain);

        flImage = new RelativeLayout(toolKit.context);
        flImage.setLayoutParams(LayoutHelper.paramsL(-1, toolKit.size(150)));
        llMain.addView(flImage);

        profileImage = new SimpleCircleAsyncImageView(toolKit);
        profileImage.setId(201);
        profileImage.setLayoutParams(LayoutHelper.paramsR(toolKit.size(140), toolKit.size(140), new int[]{RelativeLayout.CENTER_IN_PARENT}));
        Log.d(".Photo.Debug.EditProfile", "Profile Image Orig: " + user.getProfile_picture());
        // A locally stored picture is preferred while the upload is still marked dirty. This
        // covers the case where the server does not have the new picture yet. If the file is gone,
        // the remote URL is used.
        if (user.isProfilePicDirty() && StringUtil.isGoodString(user.getLocalProfilePicPath())) {
            File check = new File(user.getLocalProfilePicPath());
            if (check.exists())
                profileImage.setDataNoCache(check);
            else
                profileImage.setData(user.getProfile_picture());
        } else
            profileImage.setData(user.getProfile_picture());
        profileImage.setOnClickListener(EDIT_PROFILE_PIC_CLICK);
        // The default picture gets a white color filter, and a real photo has it cleared.
        // onActivityResult clears it as soon as a new image is chosen.
        if (user.isHas_default_profile_pic())
            profileImage.setColorFilter(0xffffffff);
        else
            profileImage.clearColorFilter();
        flImage.addView(profileImage);

        tvEdit = new TextView(toolKit.context);
        tvEdit.setText(2131165289);
        tvEdit.setTextColor(0xffffffff);
        tvEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(18));
        tvEdit.setTypeface(Font.LIGHT.get(toolKit.context));
        tvEdit.setGravity(Gravity.CENTER);
        tvEdit.setLayoutParams(LayoutHelper.paramsR(-2, -2, toolKit.size(10), 0, 0, 0, new int[]{RelativeLayout.CENTER_VERTICAL}, new int[][]{{RelativeLayout.RIGHT_OF, profileImage.getId()}}));
        tvEdit.setOnClickListener(EDIT_PROFILE_PIC_CLICK);
        flImage.addView(tvEdit);

        fieldFirstName = new CreateEventField(toolKit);
        fieldFirstName.initHeader(2131165635, true, toolKit.size(8), null);
        fieldFirstName.initField(2131165343, toolKit.size(12), toolKit.size(12), null, null, Gravity.LEFT | Gravity.CENTER_VERTICAL, toolKit.size(38), 0, toolKit.size(18));
        fieldFirstName.init(null, true);
        fieldFirstName.setLeftPaddingHeader(toolKit.size(12));
        fieldFirstName.txtField.setFilters(Filters.userNameFirst);
        fieldFirstName.txtField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        llMain.addView(fieldFirstName.getView());

        fieldLastName = new CreateEventField(toolKit);
        fieldLastName.initHeader(2131165636, false, toolKit.size(12), null);
        fieldLastName.initField(2131165564, toolKit.size(12), toolKit.size(12), null, null, Gravity.LEFT | Gravity.CENTER_VERTICAL, toolKit.size(38), 0, toolKit.size(18));
        fieldLastName.init(null, true);
        fieldLastName.txtField.setFilters(Filters.userNameFirst);
        fieldLastName.txtField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        llMain.addView(fieldLastName.getView());

        fieldEmail = new CreateEventField(toolKit);
        fieldEmail.initHeader(2131165294, true, toolKit.size(8), null);
        fieldEmail.initField(2131165295, toolKit.size(12), toolKit.size(12), null, null, Gravity.LEFT | Gravity.CENTER_VERTICAL, toolKit.size(38), 0, toolKit.size(18));
        fieldEmail.init(null, true);
        fieldEmail.setLeftPaddingHeader(toolKit.size(12));
        fieldEmail.txtField.setFilters(Filters.email);
        fieldEmail.txtField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        llMain.addView(fieldEmail.getView());

        flPasswordContainer = new FrameLayout(toolKit.context);
        flPasswordContainer.setLayoutParams(LayoutHelper.paramsL(-1, toolKit.size(140), 0, toolKit.size(14), 0, 0));
        llMain.addView(flPasswordContainer);

        flChangePassword = new FrameLayout(toolKit.context);
        flChangePassword.setLayoutParams(LayoutHelper.paramsF(toolKit.size(180), toolKit.size(35), Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        flChangePassword.setBackgroundResource(2130837644);
        // The initial visibility comes from isChangePasswordShowing. With the default of false,
        // the button is shown and the password fields are hidden.
        flChangePassword.setVisibility(isChangePasswordShowing ? View.GONE : View.VISIBLE);
        flChangePassword.setOnClickListener(CHANGE_PASSWORD);
        flPasswordContainer.addView(flChangePassword);

        tvChangePassword = new TextView(toolKit.context);
        tvChangePassword.setTextColor(0xffffffff);
        tvChangePassword.setGravity(Gravity.CENTER);
        tvChangePassword.setText(toolKit.getString(2131165276));
        tvChangePassword.setTypeface(Font.LIGHT.get(toolKit.context));
        tvChangePassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(17));
        tvChangePassword.setLayoutParams(LayoutHelper.paramsF(-2, -2, Gravity.CENTER));
        flChangePassword.addView(tvChangePassword);

        llChangePassword = new LinearLayout(toolKit.context);
        llChangePassword.setOrientation(LinearLayout.VERTICAL);
        llChangePassword.setGravity(Gravity.TOP | Gravity.LEFT);
        llChangePassword.setLayoutParams(LayoutHelper.paramsF(-1, -1));
        llChangePassword.setVisibility(isChangePasswordShowing ? View.VISIBLE : View.GONE);
        flPasswordContainer.addView(llChangePassword);

        fieldOldPassword = new CreateEventField(toolKit);
        fieldOldPassword.initHeader(2131165599, false, toolKit.size(12), null);
        fieldOldPassword.initField(2131165599, toolKit.size(12), toolKit.size(12), null, null, Gravity.LEFT | Gravity.CENTER_VERTICAL, toolKit.size(38), 0, toolKit.size(18));
        fieldOldPassword.init(null, true);
        fieldOldPassword.txtField.setFilters(Filters.password);
        fieldOldPassword.txtField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        llChangePassword.addView(fieldOldPassword.getView());

        fieldNewPassword = new CreateEventField(toolKit);
        fieldNewPassword.initHeader(2131165583, false, toolKit.size(12), null);
        fieldNewPassword.initField(2131165583, toolKit.size(12), toolKit.size(12), null, null, Gravity.LEFT | Gravity.CENTER_VERTICAL, toolKit.size(38), 0, toolKit.size(18));
        fieldNewPassword.init(null, true);
        fieldNewPassword.txtField.setFilters(Filters.password);
        fieldNewPassword.txtField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        llChangePassword.addView(fieldNewPassword.getView());

        tvLogout = new TextView(toolKit.context);
        tvLogout.setText("Logout");
        tvLogout.setTextColor(0xff000000);
        tvLogout.setGravity(Gravity.CENTER);
        tvLogout.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(20));
        tvLogout.setTypeface(Font.LIGHT.get(toolKit.context));
        tvLogout.setBackgroundResource(com.google.ads.conversiontracking.R.drawable.common_signin_btn_icon_focus_light);
        tvLogout.setLayoutParams(LayoutHelper.paramsL(toolKit.size(130), toolKit.size(45), 0, toolKit.size(35), 0, toolKit.size(95)));
        tvLogout.setOnClickListener(LOGOUT_CLICK);
        llMain.addView(tvLogout);

        saveBtn = new TextView(toolKit.context);
        saveBtn.setText(toolKit.getString(2131165614));
        saveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(25));
        saveBtn.setTypeface(Font.LIGHT.get(toolKit.context));
        saveBtn.setTextColor(0xffffffff);
        saveBtn.setBackgroundColor(Color.parseColor("#ff050e0b"));
        saveBtn.setGravity(Gravity.CENTER);
        saveBtn.setLayoutParams(LayoutHelper.paramsR(-1, toolKit.size(56), new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
        saveBtn.setOnClickListener(SAVE_CLICK);
        rlMain.addView(saveBtn);

        fieldFirstName.setText(user.getFirst_name());
        fieldLastName.setText(user.getLast_name());
        fieldEmail.setText(user.getEmail());
    }

    private void updateEmail() {
        UserController.updateEmail(fieldEmail.getText(), USER_UPDATE_LISTENER);
    }

    private void updatePassword() {
        UserController.changePassword(fieldOldPassword.getText(), fieldNewPassword.getText(), USER_UPDATE_LISTENER);
    }

    /* Final piece of updating all information associated with their profile */
    private void updateAfterBlock() {
        // Stop the loading screen
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopLoad();
            }
        });

        // Name Changed
        final boolean nameChanged = isNameChanged(fieldFirstName.getText(), fieldLastName.getText());
        // Names are applied locally before the server call, so the screen keeps the new name even
        // if UPDATE_NAME fails. That failure only produces a toast.
        if (nameChanged) {
            user.setFirst_name(fieldFirstName.getText());
            user.setLast_name(fieldLastName.getText());
            Run.now(new Runnable() {
                @Override
                public void run() {
                    UserController.updateName(fieldFirstName.getText(), fieldLastName.getText(), USER_UPDATE_LISTENER);
                }
            });
        }
        // Updated Profile Picture
        if (isPictureChanged()) {
            File file;
            try {
                file = new File(profilePhotoPath);
            } catch (Exception e) {
                return;
            }
            // The picture is recorded on the local User before the upload. The UPDATE_PICTURE
            // handler only reports failure and does not undo these changes.
            user.setHas_default_profile_pic(false);
            user.uploadedProfilePic(profilePhotoPath);
            Run.now(new Runnable() {
                @Override
                public void run() {
                    UserController.updateProfilePic(file, USER_UPDATE_LISTENER);
                }
            });
        }

        // Finished editing profile, user's information locally should be changed to match the edits.
        StaticData.updateUser(toolKit, user);

        Log.d(".Photo.Debug.EditProfile", "User after updating static user: " + user.toString());
        // Return to the calling screen
        setResult(30000001);
        finish();
    }

    private boolean isPasswordChangeAttempted() {
        return StringUtil.isGoodString(fieldOldPassword.getText()) || StringUtil.isGoodString(fieldNewPassword.getText());
    }

    private boolean isNameChanged(String firstName, String lastName) {
        // The name comparison is case-sensitive, so "ann" to "Ann" counts as a change and is sent
        // to the server.
        return !(firstName.equals(user.getFirst_name()) && lastName.equals(user.getLast_name()));
    }

    private boolean isEmailChanged(String email) {
        // The email comparison ignores case, so changing only the case of the address is not
        // treated as a change and is never sent.
        return !email.equalsIgnoreCase(user.getEmail());
    }

    private boolean isPictureChanged() {
        return StringUtil.isGoodString(profilePhotoPath);
    }

    private String validateFields(String firstName, String lastName, String email) {
        String errorMessage = null;
        // First name is required
        if (!StringUtil.isGoodString(firstName))
            errorMessage = "Please enter a first name";
            // First name length limit
        else if (firstName.length() >= 29)
            errorMessage = "Your name must be less than 30 characters in length";
            // First and Last name combined have the same limit
        else if (StringUtil.isGoodString(lastName)) {
            // The combined limit is only checked when a last name is present. For example, "Ann"
            // (3) plus a 25-character last name gives 28 and passes, while 3 plus 26 gives 29 and
            // fails.
            int length = firstName.length() + lastName.length();
            if (length >= 29)
                errorMessage = "Your name must be less than 30 characters in length";
        }
        // Needs to be a valid email address
        if (errorMessage == null && !StringUtil.validEmail(email))
            errorMessage = "Please enter a valid email address";
        else if (errorMessage == null && email.length() > 255)
            errorMessage = "Your email address is too long.";

        // A null return means everything is valid. Callers test the result with isGoodString, so a
        // non-empty message is an error.
        return errorMessage;
    }

    private String validatePassword(String oldPassword, String newPassword) {
        String errorMessage = null;
        // Current password, required for server call
        if (!StringUtil.isGoodString(oldPassword) && oldPassword.length() < 1)
            errorMessage = "Old password is incorrect";
            // New password must be valid
        else if (!StringUtil.isGoodString(newPassword))
            errorMessage = "Please enter a valid new password";
            // Minimum 6 characters required
        else if (newPassword.length() < 6)
            errorMessage = "Your new password must be at least 6 characters in length";
            // They must be different
        else if (oldPassword.equals(newPassword))
            errorMessage = "Your new password must be different from your old password.";

        return errorMessage;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(".Photo.Debug.EditProfile", "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);

        switch (requestCode) {
            case 1001:
                switch (resultCode) {
                    case 2001:
                        try {
                            // This is inside try because data can be null when the picker returns.
                            // The failure then becomes a toast instead of a crash.
                            profilePhotoPath = data.getStringExtra("profile_file");
                            profileImage.clearColorFilter();
                            profileImage.setData(profilePhotoPath);
                        } catch (Exception e) {
                            toolKit.shortToast("An error occurred Please try again.");
                        }
                        break;
                    case 2003:
                        // The cropped file is displayed only if it exists on disk.
                        // profilePhotoPath is still set, so a later save will try to upload it
                        // either way.
                        profilePhotoPath = data.getStringExtra("cropped_profile_file");
                        profileImage.clearColorFilter();
                        // setDataNoCache is used here and in onCreate for local files, so an
                        // earlier cached image at the same path is not shown.
                        File file = new File(profilePhotoPath);
                        if (file.exists())
                            profileImage.setDataNoCache(file);
                        break;
                }
                break;
        }
    }

    /**
     * When we are editing the profile we want to confirm that changing activities is valid. If the User has
     * any unsaved information they entered then we want them to discard the changes or save them.
     */
    @Override
    public void onBackPressed() {
        // If change password view is showing, hide it.
        if (isChangePasswordShowing) {
            // This is the reverse of CHANGE_PASSWORD: the password fields fade out and the button
            // fades in. The same listener sees isChangePasswordShowing as true and switches the
            // views back.
            fadeOut = ObjectAnimator.ofFloat(llChangePassword, "alpha", 1f, 0f);
            fadeIn = ObjectAnimator.ofFloat(flChangePassword, "alpha", 0f, 1f);
            fadeOut.addListener(FADE_OUT_LISTENER);
            fadeOut.start();
            fadeIn.start();
        } else {
            // If anything has been edited then we should give them the option to Save these edits or discard them
            if (isPictureChanged() || isNameChanged(fieldFirstName.getText(), fieldLastName.getText()) || isEmailChanged(fieldEmail.getText()) || isPasswordChangeAttempted()) {
                photoConfirmDialog.show("You have unsaved changes. Would you like to discard or save these edits?", new PhotoConfirmDialog.ConfirmButton(toolKit, "Discard", toolKit.getColor(2131296322), DISCARD, 0, null), new PhotoConfirmDialog.ConfirmButton(toolKit, "Save", toolKit.getColor(2131296324), SAVE_EDITS, 0, null));
            } else { // No edits made, just move along
                // The result is set before super.onBackPressed finishes the activity, so the
                // caller receives it.
                super.setResult(30000002);
                super.onBackPressed();
            }
        }
    }
}
