/*
 * Builds a full-screen choice panel inside one FrameLayout, which getView hands to the caller. A
 * white underlined prompt is pinned to the top centre and a row of text plus an arrow icon is
 * pinned to the bottom centre. Tapping the prompt sends SHOW_CREATE_EMAIL_ACCOUNT to the listener
 * given at construction, and tapping anywhere on the row sends SHOW_LOGIN. Both actions carry a
 * null payload. With a null listener nothing is wired and the panel only displays.
 */
package com.galtatec.PhotoApp.Features.Launch.V1.Views.CreateOrLogin;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.PhotoApp.R;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Features.Launch.V1.Launch;

import static android.util.TypedValue.COMPLEX_UNIT_PX;
import static android.view.Gravity.CENTER;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.galtatec.Library.Utils.LayoutHelper.paramsF;
import static com.galtatec.Library.Utils.LayoutHelper.paramsL;

public class CreateOrLoginView
{
    final ToolKit toolKit;
    final FrameLayout flMain;
    final Launch.CreateOrLoginActionListener listener;
    final TextView tvCreateAccount;
    final LinearLayout llExisting;
    final TextView tvExistingUserLogin;
    final Icon iconRightArrowExistingUser;

    public CreateOrLoginView(final ToolKit toolKit, final Launch.CreateOrLoginActionListener actionListener)
    {
        this.toolKit = toolKit;
        this.listener = actionListener;
        this.flMain = toolKit.newFrameLayout();
        this.tvCreateAccount = toolKit.newTextView();
        this.llExisting = toolKit.newLinearLayout();
        this.tvExistingUserLogin = toolKit.newTextView();
        this.iconRightArrowExistingUser = toolKit.newIcon();

        flMain.setLayoutParams(paramsL(MATCH_PARENT, MATCH_PARENT));

        tvCreateAccount.setTypeface(Font.LIGHT.get(toolKit.context));
        tvCreateAccount.setGravity(CENTER);
        // Sizes are passed as COMPLEX_UNIT_PX, so whatever dim.size(18) returns is used as raw
        // pixels with no further scaling by the system.
        tvCreateAccount.setTextSize(COMPLEX_UNIT_PX, toolKit.dim.size(18));
        tvCreateAccount.setTextColor(Color.WHITE);
        tvCreateAccount.setLayoutParams(paramsF(WRAP_CONTENT, WRAP_CONTENT, 0, toolKit.dim.size(10), 0, 0, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        SpannableStringBuilder createString = new SpannableStringBuilder(toolKit.resources.getString(R.string.create_or_login_create_text));
        UnderlineSpan span = new UnderlineSpan();
        // The underline covers character indices 3 up to but not including 26 of the
        // create_or_login_create_text resource. Every translation of that string must therefore be
        // at least 26 characters long, or setSpan throws. SPAN_INCLUSIVE_INCLUSIVE would also
        // stretch the underline over text inserted at either edge.
        createString.setSpan(span, 3, 26, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvCreateAccount.setText(createString, TextView.BufferType.SPANNABLE);

        flMain.addView(tvCreateAccount);

        // The two children share one FrameLayout and stay apart only because the prompt is pinned
        // to the top and this row to the bottom.
        llExisting.setLayoutParams(paramsF(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        llExisting.setGravity(CENTER);
        llExisting.setOrientation(LinearLayout.HORIZONTAL);
        llExisting.setPadding(0, 0, 0, toolKit.dim.size(12));
        tvExistingUserLogin.setGravity(CENTER);
        tvExistingUserLogin.setTextColor(Color.WHITE);
        tvExistingUserLogin.setTypeface(Font.LIGHT.get(toolKit.context));
        tvExistingUserLogin.setText(toolKit.resources.getString(R.string.create_login));
        tvExistingUserLogin.setTextSize(COMPLEX_UNIT_PX, toolKit.dim.size(18));
        llExisting.addView(tvExistingUserLogin);
        iconRightArrowExistingUser.setTextColor(Color.WHITE);
        iconRightArrowExistingUser.setText(R.string.font_arrow_right);

        iconRightArrowExistingUser.setLayoutParams(paramsL(toolKit.dim.size(18), toolKit.dim.size(18), toolKit.dim.size(5) , 0,0,0));
        llExisting.addView(iconRightArrowExistingUser);

        flMain.addView(llExisting);

        // Without a listener neither view gets a click handler, so the panel is display-only.
        if (listener != null)
        {
            tvCreateAccount.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onAction(Launch.CreateOrLoginAction.SHOW_CREATE_EMAIL_ACCOUNT, null);
                }
            });
            // The handler sits on the whole row rather than the label, so the arrow icon is part
            // of the tap target too.
            llExisting.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onAction(Launch.CreateOrLoginAction.SHOW_LOGIN, null);
                }
            });
        }

    }

    /**
     * Returns the same root on every call, so it can be attached to only one parent at a time.
     */
    public View getView()
    {
        return flMain;
    }

}
