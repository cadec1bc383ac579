/*
 * Builds the sign-in form as a vertical column of labelled email and password fields, each
 * underlined by a thin view, with a right-aligned forgot-password link below them. A black submit
 * bar is pinned to the bottom of the enclosing FrameLayout. Tapping the bar or finishing input in
 * the password field sends PERFORM_LOGIN with the trimmed email and password, and tapping the link
 * sends SHOW_FORGOT_PASSWORD with the trimmed email alone. The Raised and Lowered pairs detach and
 * reattach the bar, and the Raised pair also rebuilds the column and restores focus. Each before
 * call must precede its after call.
 */
package com.galtatec.PhotoApp.Features.Launch.V1.Views.CreateOrLogin;

import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.PhotoApp.R;
import com.galtatec.PhotoApp.Common.Helpers.StandardLayoutTransition;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Util.Filters;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Features.Launch.V1.Launch;

import static android.view.Gravity.LEFT;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.galtatec.Library.Utils.LayoutHelper.paramsF;
import static com.galtatec.Library.Utils.LayoutHelper.paramsL;

public class LoginView
{

    final ToolKit toolKit;

    final FrameLayout flMain;
    final Launch.CreateOrLoginActionListener listener;

    //main
     final LinearLayout llCreateAccount;

    final TextView tvEmail;
    final EditText etEmail;
    final View emailLine;

    final TextView tvPassword;
    final EditText etPassword;
    final View passwordLine;

    FrameLayout flForgotPassword;
    TextView lblForgotPassword;

    final LinearLayout llLogin;
    final TextView tvLogin;
    final Icon iconLogin;

    /**
     * Holds the field that had focus when beforeRaised ran, email or password, or null if neither
     * did.
     */
    EditText hasFocus = null;

    public LoginView(final ToolKit toolKit, final Launch.CreateOrLoginActionListener actionListener)
    {
        this.toolKit = toolKit;
        this.listener = actionListener;
        this.flMain = toolKit.newFrameLayout();

        this.llCreateAccount = toolKit.newLinearLayout();

        this.tvEmail = toolKit.newTextView();
        this.etEmail = toolKit.newEditText();
        this.emailLine = toolKit.newView();

        this.tvPassword = toolKit.newTextView();
        this.etPassword = toolKit.newEditText();
        this.passwordLine = toolKit.newView();

        this.llLogin = toolKit.newLinearLayout();
        this.tvLogin = toolKit.newTextView();
        this.iconLogin = toolKit.newIcon();

        flForgotPassword = toolKit.newFrameLayout();
        lblForgotPassword = toolKit.newTextView();

        flMain.setLayoutParams(paramsL(MATCH_PARENT, MATCH_PARENT));

        llCreateAccount.setGravity(LEFT);
        llCreateAccount.setOrientation(LinearLayout.VERTICAL);
        llCreateAccount.setLayoutParams(paramsF(MATCH_PARENT, MATCH_PARENT));
        llCreateAccount.setPadding(toolKit.dim.size(13), toolKit.dim.size(45), 0, 0);

        tvEmail.setGravity(LEFT);
        tvEmail.setTextColor(Color.parseColor("#CCFFFFFF"));
        tvEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(14));
        tvEmail.setTypeface(Font.LIGHT.get(toolKit.context));
        tvEmail.setLayoutParams(paramsL(MATCH_PARENT, WRAP_CONTENT));
        tvEmail.setText(toolKit.getString(R.string.label_email));
        tvEmail.setPadding(0, 0, 0, 0);
        llCreateAccount.addView(tvEmail);

        // The visible-password variation plus the no-suggestions flag keeps the typed address
        // readable with no keyboard suggestions.
        etEmail.setInputType(
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        etEmail.setGravity(LEFT);
        etEmail.setBackground(null);
        etEmail.setHint(toolKit.getString(R.string.placeholder_enter_email));
        etEmail.setHintTextColor(Color.parseColor("#80FFFFFF"));
        etEmail.setTextColor(Color.WHITE);
        etEmail.setTypeface(Font.REGULAR.get(toolKit.context));
        etEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(20));
        etEmail.setLayoutParams(paramsL(MATCH_PARENT, WRAP_CONTENT));
        etEmail.setPadding(0, 0, 0, toolKit.dim.size(2));
        etEmail.setFilters(Filters.email);
        etEmail.setSingleLine();
        llCreateAccount.addView(etEmail);

        emailLine.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
        emailLine.setLayoutParams(paramsL(MATCH_PARENT, toolKit.dim.size(1), 0, 0, 0, toolKit.dim.size(10)));
        llCreateAccount.addView(emailLine);

        tvPassword.setGravity(LEFT);
        tvPassword.setTextColor(Color.parseColor("#CCFFFFFF"));
        tvPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(14));
        tvPassword.setTypeface(Font.LIGHT.get(toolKit.context));
        tvPassword.setLayoutParams(paramsL(MATCH_PARENT, WRAP_CONTENT));
        tvPassword.setText(toolKit.getString(R.string.label_password));
        tvPassword.setPadding(0, 0, 0, 0);
        llCreateAccount.addView(tvPassword);

        etPassword.setGravity(LEFT);
        etPassword.setBackground(null);
        etPassword.setHint(toolKit.getString(R.string.placeholder_enter_password));
        etPassword.setHintTextColor(Color.parseColor("#80FFFFFF"));
        etPassword.setTextColor(Color.WHITE);
        etPassword.setTypeface(Font.REGULAR.get(toolKit.context));
        etPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(20));
        etPassword.setLayoutParams(paramsL(MATCH_PARENT, WRAP_CONTENT));
        etPassword.setPadding(0, 0, 0, toolKit.dim.size(2));
        etPassword.setFilters(Filters.password);
        etPassword.setSingleLine();
        // Set after setSingleLine so the password masking from this input type is the
        // transformation in effect; a later setSingleLine would replace it.
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        llCreateAccount.addView(etPassword);

        passwordLine.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
        passwordLine.setLayoutParams(paramsL(MATCH_PARENT, toolKit.dim.size(1), 0, 0, 0, toolKit.dim.size(10)));
        llCreateAccount.addView(passwordLine);

        // The link gets its own frame, toolKit.size(20) tall, passed Gravity.RIGHT for its place
        // in the vertical column. The label inside is pinned to the frame's top-right corner.
        flForgotPassword.setLayoutParams(paramsL(WRAP_CONTENT, toolKit.size(20), Gravity.RIGHT));
        lblForgotPassword.setLayoutParams(paramsF(WRAP_CONTENT, WRAP_CONTENT, 0, 0, toolKit.size(12), 0, Gravity.TOP | Gravity.RIGHT));
        lblForgotPassword.setText(com.galtatec.PhotoApp.R.string.forgot_password);
        lblForgotPassword.setTypeface(toolKit.fontRegular());
        lblForgotPassword.setTextColor(toolKit.getColor(com.galtatec.PhotoApp.R.color.lightBlue));
        flForgotPassword.addView(lblForgotPassword);

        // Added last, so the link sits below the password underline; afterRaised re-adds it in the
        // same place.
        llCreateAccount.addView(flForgotPassword);

        flMain.addView(llCreateAccount);

        llLogin.setLayoutParams(paramsF(MATCH_PARENT, toolKit.dim.size(70), Gravity.BOTTOM));
        llLogin.setBackgroundColor(Color.BLACK);
        llLogin.setOrientation(LinearLayout.HORIZONTAL);
        llLogin.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        tvLogin.setTextColor(Color.WHITE);
        tvLogin.setLayoutParams(paramsL(WRAP_CONTENT, WRAP_CONTENT));
        tvLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(20));
        tvLogin.setTypeface(Font.REGULAR.get(toolKit.context));
        tvLogin.setGravity(Gravity.CENTER);
        tvLogin.setText(toolKit.getString(R.string.login));
        llLogin.addView(tvLogin);
        iconLogin.setTextColor(Color.WHITE);
        iconLogin.setText(R.string.font_arrow_right);
        iconLogin.setLayoutParams(paramsL(toolKit.dim.size(20), toolKit.dim.size(20), toolKit.dim.size(5) , 0,toolKit.dim.size(5),0));
        llLogin.addView(iconLogin);

        flMain.addView(llLogin);
        // The transition applies to flMain's direct children, so it covers the bar being removed
        // and re-added, not the rebuild of llCreateAccount.
        flMain.setLayoutTransition(new StandardLayoutTransition(toolKit));

        if (listener != null)
        {

            llLogin.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The payload is a two-element array, email then password, both trimmed; empty
                    // fields arrive as empty strings.
                    listener.onAction(Launch.CreateOrLoginAction.PERFORM_LOGIN,  new String[]{etEmail.getText().toString().trim(), etPassword.getText().toString().trim()});
                }
            });

            etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    boolean handled = false;
                    if ((actionId == EditorInfo.IME_ACTION_UNSPECIFIED) || (actionId == EditorInfo.IME_ACTION_DONE))
                    {
                        listener.onAction(Launch.CreateOrLoginAction.PERFORM_LOGIN, new String[]{etEmail.getText().toString().trim(), etPassword.getText().toString().trim()});
                        handled = true;
                    }
                    return handled;
                }
            });

            flForgotPassword.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Unlike the other actions this passes a single String rather than an array,
                    // so a listener must check the action before casting the payload. An empty
                    // email field gives an empty string.
                    listener.onAction(Launch.CreateOrLoginAction.SHOW_FORGOT_PASSWORD, etEmail.getText().toString().trim());
                }
            });
        }
    }

    public View getView()
    {
        return flMain;
    }

    public void beforeRaised()
    {
        hasFocus = null;
        // Email is checked before password, so only the first focused field is recorded.
        if (etEmail.hasFocus())
            hasFocus = etEmail;
        else if (etPassword.hasFocus())
            hasFocus = etPassword;

        flMain.removeView(llLogin);
    }

    public void afterRaised()
    {
        flMain.addView(llLogin);
        // The column is refilled in the constructor's order, ending with the forgot-password
        // frame. Removing the focused field drops its focus, which the saved field then regains
        // through requestFocus below.
        llCreateAccount.removeAllViews();
        llCreateAccount.addView(tvEmail);
        llCreateAccount.addView(etEmail);
        llCreateAccount.addView(emailLine);
        llCreateAccount.addView(tvPassword);
        llCreateAccount.addView(etPassword);
        llCreateAccount.addView(passwordLine);
        llCreateAccount.addView(flForgotPassword);


        if (hasFocus != null)
            hasFocus.requestFocus();
    }

    public void beforeLowered()
    {
        // Only the bar is detached; focus and the column are not touched, so afterLowered has
        // nothing to restore but the bar.
        flMain.removeView(llLogin);
    }

    public void afterLowered()
    {
        // Must follow beforeLowered, because adding llLogin while it is still a child of flMain
        // throws.
        flMain.addView(llLogin);
    }

}
