/*
 * Full-screen dialog that collects a reply-to email and a support request, then writes them with
 * any extra text into a temporary file and passes that file to UserController.review. Callers open
 * it with show() or show(email, extraMessage); both store their values before super.show(), so
 * onStart can clear the fields and prefill the email, and sendSupport can append the extra text.
 * onCreate builds the view tree, and the Send label calls sendSupport. sendSupport validates the
 * input, hands the write-and-upload work to Run.now, hides the keyboard and dismisses the dialog
 * without waiting for the result.
 */
package com.galtatec.PhotoApp.Common.Views.Dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.Library.Views.SafeDialog;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.IO.Network.User.UserController;
import com.galtatec.PhotoApp.Common.Util.Filters;
import com.galtatec.PhotoApp.Common.Util.SupportUtil;
import com.galtatec.PhotoApp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class SupportDialog extends SafeDialog {
    protected final ToolKit toolKit;

    protected LinearLayout llContent;
    protected ScrollView scrollView;
    protected TextView lblHeader;

    protected EditText txtEmail;

    protected View divider;
    protected EditText txtSupport;
    protected TextView lblSend;

    /**
     * Candidate value for prefilling the email field, set by either show overload and read in
     * onStart; it is null after the no-argument show().
     */
    protected String email;
    /**
     * Optional text placed after the user's message in the request body; it is null after the
     * no-argument show().
     */
    protected String extraMessage;

    public SupportDialog(ToolKit toolKit) {
        super(toolKit.context);
        this.toolKit = toolKit;
    }

    //Initialization Code
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts from a copy of the current window attributes, so only size, dim, gravity and
        // keyboard mode change. The height leaves out the status bar: a 1920 px screen with a 72
        // px bar gives a dialog 1848 px tall, anchored at the top.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = toolKit.dim.width;
        final int height = toolKit.dim.height - toolKit.dim.statusbarHeight;
        lp.height = height;
        lp.dimAmount = 0.9f;
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // Adjust-resize shrinks the window when the keyboard opens, and the ScrollView root then
        // lets the user reach fields that would otherwise be covered.
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        getWindow().setAttributes(lp);
        // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the window take focus and
        // work with the input method, which the two EditTexts need in order to receive typing.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().getAttributes().windowAnimations = R.style.TopDialogAnimation;

        llContent = toolKit.newLinearLayout();
        scrollView = new ScrollView(toolKit.context);
        lblHeader = toolKit.newTextView();
        txtEmail = toolKit.newEditText();
        divider = toolKit.newView();
        txtSupport = toolKit.newEditText();
        lblSend = toolKit.newTextView();

        scrollView.setVerticalScrollBarEnabled(false);

        llContent.setGravity(Gravity.CENTER);
        llContent.setOrientation(LinearLayout.VERTICAL);
        // Gives the content the same fixed size as the window. With Gravity.CENTER, the fields sit
        // in the middle of the screen until the keyboard shrinks the scroll area.
        llContent.setLayoutParams(new FrameLayout.LayoutParams(toolKit.dim.width, (toolKit.dim.height - toolKit.dim.statusbarHeight)));
        llContent.setPadding(toolKit.size(25), 0, toolKit.size(25), 0);

        lblHeader.setTypeface(toolKit.fontLight());
        lblHeader.setTextColor(Color.WHITE);
        lblHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(18));
        lblHeader.setGravity(Gravity.CENTER);
        lblHeader.setText(R.string.support_message_header);
        lblHeader.setLayoutParams(LayoutHelper.paramsL(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, toolKit.size(10), 0, toolKit.size(10)));

        txtEmail.setBackground(null);
        txtEmail.setTypeface(toolKit.fontLight());
        txtEmail.setTextColor(Color.WHITE);
        txtEmail.setHintTextColor(toolKit.getColor(R.color.EDIT_TEXT_HINT_COLOR));
        txtEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(18));
        txtEmail.setGravity(Gravity.TOP | Gravity.LEFT);
        txtEmail.setHint(R.string.email);
        txtEmail.setLayoutParams(LayoutHelper.paramsLMatchWrap());
        txtEmail.setPadding(0, 0, toolKit.size(4), 0);
        txtEmail.setSingleLine();
        // Filters.email limits which characters can be typed, and the input type asks for an email
        // keyboard without suggestions; whether the address is valid is checked only in
        // sendSupport.
        txtEmail.setFilters(Filters.email);
        txtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        divider.setLayoutParams(LayoutHelper.paramsL(ViewGroup.LayoutParams.MATCH_PARENT, toolKit.size(1)));
        divider.setBackgroundColor(toolKit.getColor(R.color.DIVIDER_COLOR));

        txtSupport.setBackground(null);
        txtSupport.setTypeface(toolKit.fontLight());
        txtSupport.setTextColor(Color.WHITE);
        txtSupport.setHintTextColor(toolKit.getColor(R.color.EDIT_TEXT_HINT_COLOR));
        txtSupport.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(18));
        txtSupport.setGravity(Gravity.TOP | Gravity.LEFT);
        txtSupport.setHint(R.string.support_hint);
        // A fixed box 184 units tall with a 20-unit top margin, both scaled through toolKit.size,
        // drawn with the bordered background set below.
        txtSupport.setLayoutParams(LayoutHelper.paramsL(ViewGroup.LayoutParams.MATCH_PARENT, toolKit.size(184), 0, toolKit.size(20), 0, 0));
        txtSupport.setPadding(toolKit.size(18), toolKit.size(12), toolKit.size(8), toolKit.size(8));
        txtSupport.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        txtSupport.setBackgroundResource(R.drawable.white_alpha_border);

        lblSend.setTextColor(Color.WHITE);
        lblSend.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(22));
        lblSend.setGravity(Gravity.CENTER);
        lblSend.setTypeface(toolKit.fontLight());
        lblSend.setText(R.string.SEND);
        lblSend.setLayoutParams(LayoutHelper.paramsL(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lblSend.setPadding(0, toolKit.size(20), 0, toolKit.size(20));
        lblSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSupport();
            }
        });

        // Views are added in display order from top to bottom: header, email, divider, message
        // box, Send.
        llContent.addView(lblHeader);
        llContent.addView(txtEmail);
        llContent.addView(divider);
        llContent.addView(txtSupport);
        llContent.addView(lblSend);

        scrollView.addView(llContent);
        setContentView(scrollView);
    }

    protected void sendSupport() {
        // The email is trimmed and checked first. If it fails, a toast is shown and the dialog
        // stays open with the typed text intact.
        final String enteredEmail = txtEmail.getText().toString().trim();
        if (!StringUtil.validEmail(enteredEmail)) {
            toolKit.shortToast("Please enter a valid email address");
            return;
        }

        final String enteredMessage = txtSupport.getText().toString().trim();
        // A message that fails StringUtil.isGoodString stops the send in the same way.
        if (!StringUtil.isGoodString(enteredMessage)) {
            toolKit.shortToast("Please enter your support request");
            return;
        }

        // Snapshot of extraMessage taken now, so a later show() that resets the field cannot
        // change a request that is already being built.
        final String extra = extraMessage;

        toolKit.shortToast("Sending support Request");
        Run.now(new Runnable() {
            @Override
            public void run() {
                // Body layout: a "Reply to:" line, the email, a blank line, the message, a blank
                // line, then the extra text and a blank line if present. The same builder is then
                // passed to SupportUtil.phoneInfoMessage, so anything it adds also ends up in the
                // file.
                StringBuilder emailMessage = new StringBuilder();
                emailMessage.append("Reply to:\n").append(enteredEmail).append("\n\n");
                emailMessage.append(enteredMessage).append("\n\n");
                if (StringUtil.isGoodString(extra)) {
                    emailMessage.append(extra).append("\n\n");
                }
                SupportUtil.phoneInfoMessage(null, null, emailMessage, toolKit);

                FileOutputStream fos = null;
                try {
                    // A new, uniquely named support*.txt file in the users directory holds the
                    // body. It is written in the platform default charset and closed before
                    // UserController.review receives it.
                    File temp = File.createTempFile("support", ".txt", toolKit.directories().USERS_DIRECTORY);
                    fos = new FileOutputStream(temp);
                    fos.write(emailMessage.toString().getBytes());
                    fos.close();
                    UserController.review(null, temp, null);


                    // The success toast appears only if the write and the review call return
                    // without throwing; any exception along the way shows the error toast instead.
                    toolKit.shortToast("Support request sent!");
                } catch (Exception e) {
                    Log.printStackTrace(e);
                    toolKit.shortToast("There was an error sending your support request");
                } finally {
                    // Closes the stream again here, so it is released even when write or review
                    // throws before the explicit close.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            Log.printStackTrace(e);
                        }
                    }
                }
            }
        });

        // Runs right after the work is handed to Run.now, so the keyboard hides and the dialog
        // dismisses without waiting for the success or error toast.
        try {
            toolKit.inputManager.hideSoftInputFromWindow(txtSupport.getWindowToken(), 0);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both fields are cleared on every start, so text from an earlier request never carries
        // over.
        txtEmail.setText("");
        txtSupport.setText("");

        // Prefills only an email that passes validation and does not contain facebook.com in any
        // letter case. Locale.US keeps the lowercasing independent of the device language.
        if (StringUtil.validEmail(email) && !email.toLowerCase(Locale.US).contains("facebook.com")) {
            txtEmail.setText(email);
        }

        // The keyboard hide is deferred by 100 ms through Run.uiLater, so it runs after onStart
        // has returned and the dialog is being shown.
        Run.uiLater(new Runnable() {
            @Override
            public void run() {
                try {
                    toolKit.inputManager.hideSoftInputFromWindow(txtSupport.getWindowToken(), 0);
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }
        }, 100);
    }

    @Override
    public void show() {
        // Clears values left by an earlier show(email, extraMessage) before super.show() leads to
        // onStart.
        email = null;
        extraMessage = null;
        super.show();
    }

    public void show(String email, String extraMessage) {
        // These must be set before super.show(), because onStart reads email for the prefill and
        // sendSupport later reads extraMessage.
        this.email = email;
        this.extraMessage = extraMessage;
        super.show();
    }
}
