/*
 * Shows a centred, fixed-width message dialog with an optional row of coloured buttons that share
 * the width between them. A caller passes the message and buttons to show(message, buttons), which
 * stores them and opens the window. onCreate builds a white card with the message label above an
 * empty button row. Every onStart then refills the text, reapplies cancelability and rebuilds the
 * row. Each ConfirmButton gets a reference back to the dialog, so its click can close the dialog
 * before calling its ConfirmListener with the action and result it was built with.
 */
package com.galtatec.PhotoApp.Common.Views.Dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Views.SafeDialog;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoConfirmDialog extends SafeDialog {
    /**
     * Replaced on each show(message, buttons) call and laid out again in onStart; the same button
     * objects are reused across starts.
     */
    protected final List<ConfirmButton> buttons = new ArrayList<>();
    final ToolKit toolKit;
    /**
     * Fixed at construction from toolKit.size(312); it sets the window width and is divided among
     * the buttons.
     */
    protected final int totalWidth;

    protected LinearLayout llMain;
    protected TextView lblMessage;
    protected LinearLayout llButtons;

    /**
     * When non-null it is shown in place of message; show(message, buttons) resets it to null.
     */
    protected SpannableString spannableString;
    protected String message;

    protected boolean canCancel = true;

    public PhotoConfirmDialog(ToolKit toolKit) {
        super(toolKit.context);
        this.toolKit = toolKit;
        this.totalWidth = toolKit.size(312);
    }

    public PhotoConfirmDialog(ToolKit toolKit, boolean canCancel) {
        this(toolKit);
        this.canCancel = canCancel;
    }

    public void show(String message, ConfirmButton... buttons) {
        this.message = message;
        this.spannableString = null;
        this.buttons.clear();
        // A null buttons array leaves the list empty, which hides the button row in onStart.
        if (buttons != null) Collections.addAll(this.buttons, buttons);
        super.show();
    }

    /**
     * Overridden with an empty body, so a plain show() does nothing; only show(message, buttons)
     * opens the dialog, through super.show().
     */
    @Override
    public void show() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is totalWidth wide, its height follows the content, and it sits centred over
        // a half-dimmed background.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = totalWidth;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        lp.dimAmount = 0.5f;
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        getWindow().setAttributes(lp);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().getAttributes().windowAnimations = 2131558427;

        llMain = toolKit.newLinearLayout();
        lblMessage = toolKit.newTextView();
        llButtons = toolKit.newLinearLayout();

        llMain.setOrientation(LinearLayout.VERTICAL);
        llMain.setBackgroundColor(Color.WHITE);
        // setElevation only exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            llMain.setElevation(toolKit.size(2));

        lblMessage.setLayoutParams(LayoutHelper.paramsL(totalWidth, (int)
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Both minimum-height setters get the same value, so the label keeps at least size(138) of
        // height even with short text.
        lblMessage.setMinimumHeight(toolKit.size(138));
        lblMessage.setMinHeight(toolKit.size(138));

        lblMessage.setTypeface(toolKit.fontRegular());
        lblMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(18));
        lblMessage.setGravity(Gravity.CENTER);
        lblMessage.setTextColor(toolKit.getColor(2131296325));
        lblMessage.setPadding(toolKit.size(30), toolKit.size(10), toolKit.size(30), toolKit.size(10));

        llButtons.setOrientation(LinearLayout.HORIZONTAL);
        llButtons.setLayoutParams(LayoutHelper.paramsL(ViewGroup.LayoutParams.MATCH_PARENT,
                toolKit.size(44)));

        llMain.addView(lblMessage);
        llMain.addView(llButtons);

        setContentView(llMain);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reapplied on every start, so a change to canCancel takes effect the next time the dialog
        // starts.
        super.setCancelable(canCancel);
        super.setCanceledOnTouchOutside(canCancel);

        if (spannableString != null) lblMessage.setText(spannableString);
        else if (message != null) lblMessage.setText(message);
        else lblMessage.setText("");

        // Buttons are reused between shows, so the row is emptied first; adding a view that still
        // has a parent throws IllegalStateException.
        llButtons.removeAllViews();
        if (buttons.isEmpty()) {
            llButtons.setVisibility(View.GONE);
        } else {
            llButtons.setVisibility(View.VISIBLE);

            // get width
            float numButtons = buttons.size();
            // Each button gets the truncated share totalWidth / n, and extraWidth keeps the
            // leftover pixels, e.g. 313 across 3 buttons gives 104 each with 1 left over.
            int width = (int) (totalWidth / numButtons);
            int extraWidth = totalWidth - ((int) numButtons) * width;

            int margin1 = 0;
            int margin2 = 0;
            int margin3 = 0;
            int mid = -1;

            // With an even count, or an even leftover, the leftover is split between the first and
            // last buttons. With an odd count and an odd leftover, all of it goes to the middle
            // button at index size/2. E.g. 312 across 5 gives widths 63, 62, 62, 62, 63, and 313
            // across 3 gives 104, 105, 104.
            if (extraWidth > 0) {
                if (buttons.size() % 2 == 0) {
                    margin1 = extraWidth / 2;
                    margin3 = extraWidth - margin1;
                } else {
                    // get mid
                    mid = buttons.size() / 2;
                    if (extraWidth % 2 == 0) {
                        margin1 = extraWidth / 2;
                        margin3 = extraWidth - margin1;
                    } else margin2 = extraWidth;
                }
            }

            // mid stays -1 for even counts, so only the first and last branches can match. A
            // single button has no leftover, so it keeps the full totalWidth.
            for (int i = 0; i < buttons.size(); i++) {
                int w = width;
                if (i == 0) w += margin1;
                else if (i == mid) w += margin2;
                else if (i == buttons.size() - 1) w += margin3;

                ConfirmButton button = buttons.get(i);
                // Changes the button's existing layout params object in place, replacing the width
                // set in the ConfirmButton constructor.
                button.getLayoutParams().width = w;
                // Lets the button's own click handler dismiss this dialog.
                button.parentDialog = this;

                // A button built without a listener gets a handler that only dismisses; buttons
                // with a listener keep the handler set in their constructor.
                if (button.listener == null) {
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }

                llButtons.addView(button);
            }
        }
    }

    /**
     * action and result are the values passed to the ConfirmButton constructor, handed back
     * unchanged.
     */
    public interface ConfirmListener {
        public void onConfirm(int action, Object result);
    }

    public static class ConfirmButton extends TextView {
        protected final ConfirmListener listener;
        protected Dialog parentDialog = null;

        public ConfirmButton(ToolKit toolKit, String string, int bgColor,
                             final ConfirmListener listener,
                             final int action, final Object result) {
            super(toolKit.context);

            this.listener = listener;

            // The default size of size(78) by size(44) matches the row height; the width is
            // replaced when a PhotoConfirmDialog lays out its row.
            this.setLayoutParams(LayoutHelper.paramsL(toolKit.size(78),
                    toolKit.size(44)));
            this.setTypeface(toolKit.fontLight());

            setBackgroundColor(bgColor);
            setTextColor(Color.WHITE);
            setGravity(Gravity.CENTER);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(18));
            setText(string);

            if (listener != null) {
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the listener runs. A failure while
                        // dismissing is logged and swallowed, so the listener is still called.
                        // parentDialog stays null until onStart places the button.
                        try {
                            if (parentDialog != null) parentDialog.dismiss();
                        } catch (Exception e) {
                            Log.printStackTrace(e);
                        }
                        listener.onConfirm(action, result);
                    }
                });
            }
        }
    }
}
