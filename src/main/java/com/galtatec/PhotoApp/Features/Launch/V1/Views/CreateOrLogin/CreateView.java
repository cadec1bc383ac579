/*
 * Builds the account-creation form as a vertical column of labelled name, email and password
 * fields, each followed by a thin underline view. A black full-width submit bar is pinned to the
 * bottom of the same FrameLayout. Tapping the bar, or finishing input in the password field, sends
 * PERFORM_CREATE_EMAIL_ACCOUNT with the three trimmed values to the listener. The Raised and
 * Lowered method pairs take the bar out of the frame and put it back; the Raised pair also
 * rebuilds the column and restores whichever field had focus. Each before call must come ahead of
 * its after call, because adding the bar while it is still attached throws.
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

public class CreateView
{

    final ToolKit toolKit;
    final FrameLayout flMain;
    final Launch.CreateOrLoginActionListener listener;

    final LinearLayout llCreateAccount;

    final TextView tvName;
    final EditText etName;
    final View nameLine;

    final TextView tvEmail;
    final EditText etEmail;
    final View emailLine;

    final TextView tvPassword;
    final EditText etPassword;
    final View passwordLine;

    final LinearLayout llLogin;
    final TextView tvLogin;
    final Icon iconLogin;

    /**
     * Holds the field that had focus when beforeRaised ran, or null if none of the three did;
     * afterRaised reads it to put focus back.
     */
    EditText hasFocus = null;

    public CreateView(final ToolKit toolKit, final Launch.CreateOrLoginActionListener actionListener)
    {

        this.toolKit = toolKit;
        this.listener = actionListener;

        this.flMain = toolKit.newFrameLayout();

        this.llCreateAccount = toolKit.newLinearLayout();

        this.tvName = toolKit.newTextView();
        this.etName = toolKit.newEditText();
        this.nameLine = toolKit.newView();

        this.tvEmail = toolKit.newTextView();
        this.etEmail = toolKit.newEditText();
        this.emailLine = toolKit.newView();

        this.tvPassword = toolKit.newTextView();
        this.etPassword = toolKit.newEditText();
        this.passwordLine = toolKit.newView();

        this.llLogin = toolKit.newLinearLayout();
        this.tvLogin = toolKit.newTextView();
        this.iconLogin = toolKit.newIcon();

        flMain.setLayoutParams(paramsF(MATCH_PARENT, MATCH_PARENT));

        llCreateAccount.setGravity(LEFT);
        llCreateAccount.setOrientation(LinearLayout.VERTICAL);
        llCreateAccount.setLayoutParams(paramsF(MATCH_PARENT, MATCH_PARENT));
        llCreateAccount.setPadding(toolKit.dim.size(13), toolKit.dim.size(45), 0, 0);

        tvName.setGravity(LEFT);
        tvName.setTextColor(Color.parseColor("#CCFFFFFF"));
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(14));
        tvName.setTypeface(Font.LIGHT.get(toolKit.context));
        tvName.setLayoutParams(paramsL(MATCH_PARENT, WRAP_CONTENT));
        tvName.setText(toolKit.getString(R.string.create_name_label));
        tvName.setPadding(0, 0, 0, 0);
        llCreateAccount.addView(tvName);

        // The visible-password variation is OR-ed with the capitalise-words and no-suggestions
        // flags. The text stays readable while the keyboard is asked for word capitals and no
        // suggestions.
        etName.setInputType( InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_WORDS
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        etName.setGravity(LEFT);
        etName.setBackground(null);
        etName.setHint(toolKit.getString(R.string.create_name_placeholder));
        etName.setHintTextColor(Color.parseColor("#80FFFFFF"));
        etName.setTextColor(Color.WHITE);
        etName.setTypeface(Font.REGULAR.get(toolKit.context));
        etName.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(20));
        etName.setLayoutParams(paramsL(MATCH_PARENT, WRAP_CONTENT));
        etName.setPadding(0, 0, 0, toolKit.dim.size(2));
        // The filters from Filters.userName run on every edit, including pastes, so the text read
        // on submit is only what got past them.
        etName.setFilters(Filters.userName);
        etName.setSingleLine();
        llCreateAccount.addView(etName);

        nameLine.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
        // A one-unit-tall, full-width plain View painted in its background colour serves as the
        // underline under the field.
        nameLine.setLayoutParams(paramsL(MATCH_PARENT, toolKit.dim.size(1), 0, 0, 0, toolKit.dim.size(10)));
        llCreateAccount.addView(nameLine);


        tvEmail.setGravity(LEFT);
        tvEmail.setTextColor(Color.parseColor("#CCFFFFFF"));
        tvEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(14));
        tvEmail.setTypeface(Font.LIGHT.get(toolKit.context));
        tvEmail.setLayoutParams(paramsL(MATCH_PARENT, WRAP_CONTENT));
        tvEmail.setText(toolKit.getString(R.string.label_email));
        tvEmail.setPadding(0, 0, 0, 0);
        llCreateAccount.addView(tvEmail);

        etEmail.setGravity(LEFT);
        //noinspection ResourceType
        etEmail.setInputType( InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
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
        // Input type is set after setSingleLine because setSingleLine installs its own single-line
        // transformation. Called later, it would replace the password masking that this call
        // applies.
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        llCreateAccount.addView(etPassword);

        passwordLine.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
        passwordLine.setLayoutParams(paramsL(MATCH_PARENT, toolKit.dim.size(1), 0, 0, 0, toolKit.dim.size(10)));
        llCreateAccount.addView(passwordLine);

        flMain.addView(llCreateAccount);

        // Height is dim.size(70) and Gravity.BOTTOM pins the bar to the frame's bottom edge. Since
        // the column fills the whole frame and the bar is added later, the bar is drawn over the
        // column's lower part.
        llLogin.setLayoutParams(paramsF(MATCH_PARENT, toolKit.dim.size(70), Gravity.BOTTOM));
        llLogin.setBackgroundColor(Color.BLACK);
        llLogin.setOrientation(LinearLayout.HORIZONTAL);
        llLogin.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        tvLogin.setTextColor(Color.WHITE);
        tvLogin.setLayoutParams(paramsL(WRAP_CONTENT, WRAP_CONTENT));
        tvLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(20));
        tvLogin.setTypeface(Font.REGULAR.get(toolKit.context));
        tvLogin.setGravity(Gravity.CENTER);
        tvLogin.setText(toolKit.getString(R.string.create_button_label));
        llLogin.addView(tvLogin);
        iconLogin.setTextColor(Color.WHITE);
        iconLogin.setText(R.string.font_arrow_right);
        iconLogin.setLayoutParams(paramsL(toolKit.dim.size(20), toolKit.dim.size(20), toolKit.dim.size(5) , 0,toolKit.dim.size(5),0));
        llLogin.addView(iconLogin);

        flMain.addView(llLogin);

        // The transition is set on flMain, so changes to flMain's own children, such as llLogin
        // being removed and re-added, go through it. llCreateAccount has no transition set here.
        flMain.setLayoutTransition(new StandardLayoutTransition(toolKit));

        if (listener != null)
        {

            llLogin.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The payload is always a three-element array in the order name, email,
                    // password, each trimmed. Leading or trailing spaces in the password are not
                    // sent, and empty fields arrive as empty strings, not null.
                    listener.onAction(Launch.CreateOrLoginAction.PERFORM_CREATE_EMAIL_ACCOUNT,
                            new String[]{etName.getText().toString().trim(), etEmail.getText().toString().trim(), etPassword.getText().toString().trim()}
                    );
                }
            });

            etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    boolean handled = false;
                    // IME_ACTION_UNSPECIFIED has value 0, the same as IME_NULL, which is what
                    // arrives for a hardware Enter key; so both that key and a Done action submit.
                    // Any other action returns false and keeps its default handling.
                    if ((actionId == EditorInfo.IME_ACTION_UNSPECIFIED) || (actionId == EditorInfo.IME_ACTION_DONE))
                    {
                        listener.onAction(Launch.CreateOrLoginAction.PERFORM_CREATE_EMAIL_ACCOUNT,
                                new String[]{etName.getText().toString().trim(), etEmail.getText().toString().trim(), etPassword.getText().toString().trim()}
                        );
                        handled = true;
                    }
                    return handled;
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
        // Reset first so a field from an earlier cycle is not refocused. The chain stops at the
        // first focused field, checking name, then email, then password.
        hasFocus = null;

        if (etName.hasFocus())
            hasFocus = etName;
        else if (etEmail.hasFocus())
            hasFocus = etEmail;
        else if (etPassword.hasFocus())
            hasFocus = etPassword;

        // Detaching the bar here is what lets afterRaised add it back without the error for a
        // child that already has a parent.
        flMain.removeView(llLogin);
    }

    public void afterRaised()
    {
        flMain.addView(llLogin);
        // The column is emptied and refilled in the constructor's order, and removing the focused
        // child drops its focus, which is why the field saved in beforeRaised is refocused at the
        // end. A row added in the constructor must also be added here, or it disappears after the
        // first raise.
        llCreateAccount.removeAllViews();
        llCreateAccount.addView(tvName);
        llCreateAccount.addView(etName);
        llCreateAccount.addView(nameLine);
        llCreateAccount.addView(tvEmail);
        llCreateAccount.addView(etEmail);
        llCreateAccount.addView(emailLine);
        llCreateAccount.addView(tvPassword);
        llCreateAccount.addView(etPassword);
        llCreateAccount.addView(passwordLine);

        if (hasFocus != null)
            hasFocus.requestFocus();
    }

    public void beforeLowered()
    {
        // Unlike beforeRaised, this only detaches the bar; focus and the column are left as they
        // are.
        flMain.removeView(llLogin);
    }

    public void afterLowered()
    {
        // Must follow beforeLowered, since llLogin can be attached to flMain only once at a time.
        flMain.addView(llLogin);
    }

}
