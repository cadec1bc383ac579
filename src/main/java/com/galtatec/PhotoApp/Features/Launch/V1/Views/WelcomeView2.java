/*
 * Builds, in code, a full-screen welcome screen: a top half with a logo and a "create" box, a
 * bottom half with a "join" box and an existing-code link, a round "or" badge on the seam between
 * them, and a black strip of terms and support links at the foot. Every tap is turned into a
 * WelcomeAction and handed to one WelcomeActionListener, which decides what happens next. The
 * bottom half swaps between the create-or-join content and an access-code entry row.
 * showAccessCode and showCreateOrJoin do the swap, guarded by one shared flag, so each call only
 * acts when the mode really changes.
 */
package com.galtatec.PhotoApp.Features.Launch.V1.Views;

import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatec.PhotoApp.R;
import com.galtatec.PhotoApp.Common.Helpers.StandardLayoutTransition;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Util.Filters;
import com.galtatec.PhotoApp.Common.Views.Icon;

import java.util.concurrent.atomic.AtomicBoolean;

import static com.galtatec.Library.Utils.LayoutHelper.paramsF;
import static com.galtatec.Library.Utils.LayoutHelper.paramsFMatchMatch;
import static com.galtatec.Library.Utils.LayoutHelper.paramsL;
import static com.galtatec.Library.Utils.LayoutHelper.paramsLWrapWrap;
import static com.galtatec.Library.Utils.LayoutHelper.paramsR;

public class WelcomeView2 extends LinearLayout {

    /**
     * Single callback for every user action on this view; data is null except for the two
     * access-code actions, which pass the trimmed text of the code field.
     */
    public interface WelcomeActionListener {
        void onAction(WelcomeAction action, Object data);
    }

    /**
     * Set once in the constructor; when it is null no click or editor listeners are installed, so
     * the view is inert.
     */
    WelcomeActionListener welcomeActionListener;
    /**
     * Actions reported to the listener; each value maps to exactly one tappable view or to the
     * keyboard action, as routed in the constructor's click handler.
     */
    public enum WelcomeAction {
        GO_TO_CREATE_EVENT,
        SHOW_CREATE_OR_JOIN,
        SHOW_ACCESS_CODE,
        PERFORM_CHECK_ACCESS_CODE,
        SHOW_TOS,
        SHOW_SUPPORT,
        GO_TO_LOG_IN
    }

    FrameLayout flMain, flTop, flTopOverlay, flCreate;
    LinearLayout llTop;
    ImageView imgTopBackground, imgLogo;

    FrameLayout flBottom, flJoin;
    LinearLayout llBottom;
    ImageView imgBottomBackground;
    ImageView imgCreate, imgJoin;

    View dividerLine;
    TextView orTxt;
    Icon whiteCircle, orangeCircle;
    RelativeLayout rlCenter;

    LinearLayout llExisting, llAccessCodeMain, llAccessCode;
    TextView lblExisting, lblForgot;
    Icon iconExisting, iconKey, iconAccessCodeNext;
    FrameLayout flAccessCodeNext;
    EditText txtAccessCode;
    View accessCodeDivider;

    FrameLayout flSupport;
    TextView lblTerms;
    LinearLayout llSupport;
    Icon iconSupport;
    TextView lblSupport;

    /**
     * Tracks which content the bottom half shows: false for create-or-join, true for access-code
     * entry. It starts false to match the layout the constructor builds, and compareAndSet in the
     * two show methods makes repeat calls no-ops.
     */
    protected final AtomicBoolean showingAccessCode = new AtomicBoolean(false);

    public WelcomeView2(ToolKit toolKit, WelcomeActionListener listener) {
        super(toolKit.context);
        welcomeActionListener = listener;

        int supportHeight = toolKit.size(30);
        // The main area takes the screen height minus the status bar and the support strip, so
        // flMain plus flSupport fill the usable height exactly.
        int mainHeight = toolKit.dim.height - toolKit.dim.statusbarHeight - supportHeight;
        final int logoHeight = toolKit.size(54), logoWidth = toolKit.size(144);
        final int logoMarginTop = toolKit.size(12), logoMarginBottom = toolKit.size(24);
        // flCreate needs this top margin because the logo is not inside llTop but drawn over it in
        // flTop. Using the base values, 12 + 54 + 24 = 90 leaves room for the logo and its
        // margins.
        final int createMarginTop = logoMarginTop + logoHeight + logoMarginBottom;

        final int createJoinBoxWidth = toolKit.size(230), createJoinBoxHeight = toolKit.size(120);
        final int createJoinWidth = toolKit.size(204), createJoinHeight = toolKit.size(84);
        final int createBottomMargin = toolKit.size(48), joinTopMargin = createBottomMargin;
        final int joinBottomMargin = toolKit.size(10);

        // Top half height is logo block plus create box plus gap below it. If size returned its
        // argument unchanged, this would be 54 + 12 + 24 + 120 + 48 = 258, and bottomHeight takes
        // whatever of mainHeight remains.
        final int topHeight = logoHeight + logoMarginTop + logoMarginBottom
                + createJoinBoxHeight + createBottomMargin;
        final int bottomHeight = mainHeight - topHeight;
        final int existingHeight = toolKit.size(24);

        final int outerCircleDim = toolKit.size(40), innerCircleDim = toolKit.size(38);
        final int dividerLineHeight = toolKit.size(1);
        // Shifts the badge up by half its size so it sits centered on the seam between the halves.
        // With topHeight 258 and a 40 outer circle the badge spans 238 to 278, centered on 258.
        final int centerTopMargin = topHeight - (outerCircleDim / 2);

        final int txtAccessCodeHeight = toolKit.size(46);
        // Vertically centers the access-code row (field plus divider) where the middle of the join
        // box would be. With base values: 120 / 2 + 48 - (46 + 1) / 2 = 60 + 48 - 23 = 85, so the
        // row's center lands at about 108, the same as 48 + 60 for the join box.
        final int accessCodeTopMargin = (createJoinBoxHeight / 2) + joinTopMargin
                - (txtAccessCodeHeight + dividerLineHeight) / 2;

        setOrientation(VERTICAL);

        flMain = toolKit.newFrameLayout();
        flMain.setLayoutParams(paramsL(toolKit.dim.width, mainHeight));
        flTop = toolKit.newFrameLayout();
        // flTop is pinned to the top and flBottom to the bottom of flMain, so with their heights
        // summing to mainHeight the two halves meet at topHeight.
        flTop.setLayoutParams(paramsF(toolKit.dim.width, topHeight, Gravity.TOP));
        flTopOverlay = toolKit.newFrameLayout();
        flTopOverlay.setLayoutParams(paramsF(toolKit.dim.width, topHeight));
        // Translucent dark layer spanning the top half; it stays hidden until access-code mode,
        // when it dims the create area and catches taps there.
        flTopOverlay.setBackgroundColor(toolKit.getColor(R.color.rgba_65_black));

        llTop = toolKit.newLinearLayout();
        llTop.setLayoutParams(paramsF(toolKit.dim.width, topHeight, Gravity.CENTER_HORIZONTAL));
        llTop.setOrientation(VERTICAL);
        llTop.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        imgTopBackground = toolKit.newImageView();
        imgTopBackground.setLayoutParams(paramsFMatchMatch());
        imgTopBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgTopBackground.setImageResource(R.drawable.bg_pattern_top);

        imgLogo = toolKit.newImageView();
        imgLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgLogo.setLayoutParams(paramsF(logoWidth, logoHeight,
                0, logoMarginTop, 0, logoMarginBottom, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        imgLogo.setImageResource(R.drawable.onboarding_photoapp_logo);

        flCreate = toolKit.newFrameLayout();
        flCreate.setLayoutParams(paramsL(createJoinBoxWidth, createJoinBoxHeight,
                0, createMarginTop, 0, 0, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        flCreate.setBackgroundResource(R.drawable.rounded_black_dotted_border_24dp_4dp);
        imgCreate = toolKit.newImageView();
        imgCreate.setLayoutParams(paramsF(createJoinWidth, createJoinHeight, Gravity.CENTER));
        imgCreate.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgCreate.setImageResource(R.drawable.createarinfo);

        // Full-width strip as tall as the badge. The line, both circles and the label are all
        // centered in it, so later children paint over earlier ones: line, white ring, orange
        // disc, then the text.
        rlCenter = toolKit.newRelativeLayout();
        rlCenter.setLayoutParams(paramsF(toolKit.dim.width, outerCircleDim,
                0, centerTopMargin, 0, 0));

        dividerLine = toolKit.newView();
        dividerLine.setLayoutParams(paramsR(toolKit.dim.width, dividerLineHeight, new int[] { RelativeLayout.CENTER_IN_PARENT }));
        dividerLine.setBackgroundColor(Color.WHITE);

        whiteCircle = toolKit.newIcon();
        whiteCircle.setText(R.string.fa_circle);
        whiteCircle.setTextColor(Color.WHITE);
        whiteCircle.setLayoutParams(paramsR(outerCircleDim, outerCircleDim, new int[]{RelativeLayout.CENTER_IN_PARENT}));

        orangeCircle = toolKit.newIcon();
        orangeCircle.setText(R.string.fa_circle);
        orangeCircle.setTextColor(Color.parseColor("#FFE49306"));
        // The inner circle is slightly smaller than the outer one, so the white circle shows as a
        // thin ring around the orange disc.
        orangeCircle.setLayoutParams(paramsR(innerCircleDim, innerCircleDim, new int[]{RelativeLayout.CENTER_IN_PARENT}));

        orTxt = toolKit.newTextView();
        orTxt.setGravity(Gravity.CENTER);
        orTxt.setTypeface(toolKit.fontRegular());
        orTxt.setTextColor(Color.WHITE);
        orTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(20));
        orTxt.setLayoutParams(paramsR(outerCircleDim, outerCircleDim, new int[]{RelativeLayout.CENTER_IN_PARENT}));
        orTxt.setText(R.string.word_or);
        // Bottom padding nudges the label up inside the square so the text looks centered on the
        // circle.
        orTxt.setPadding(0, 0, 0, toolKit.size(3));

        rlCenter.addView(dividerLine);
        rlCenter.addView(whiteCircle);
        rlCenter.addView(orangeCircle);
        rlCenter.addView(orTxt);

        flBottom = toolKit.newFrameLayout();
        flBottom.setLayoutParams(paramsF(toolKit.dim.width, bottomHeight, Gravity.BOTTOM));
        llBottom = toolKit.newLinearLayout();
        llBottom.setLayoutParams(paramsF(toolKit.dim.width, bottomHeight));
        llBottom.setOrientation(VERTICAL);
        llBottom.setGravity(Gravity.TOP);

        imgBottomBackground = toolKit.newImageView();
        imgBottomBackground.setLayoutParams(paramsFMatchMatch());
        imgBottomBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgBottomBackground.setImageResource(R.drawable.bg_pattern_bottom);
        flJoin = toolKit.newFrameLayout();
        flJoin.setLayoutParams(paramsL(createJoinBoxWidth, createJoinBoxHeight, 0,
                joinTopMargin, 0, joinBottomMargin, Gravity.CENTER_HORIZONTAL));
        flJoin.setBackgroundResource(R.drawable.rounded_orange_dotted_border_24dpNoFill);
        imgJoin = toolKit.newImageView();
        imgJoin.setLayoutParams(paramsF(createJoinWidth, createJoinHeight, Gravity.CENTER));
        imgJoin.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgJoin.setImageResource(R.drawable.joinarinfo);

        llExisting = toolKit.newLinearLayout();
        lblExisting = toolKit.newTextView();
        iconExisting = toolKit.newIcon();
        llExisting.setOrientation(LinearLayout.HORIZONTAL);
        llExisting.setGravity(Gravity.CENTER);
        // Fixed height with wrap width keeps the link row compact and centered under the join box.
        llExisting.setLayoutParams(paramsL(LayoutParams.WRAP_CONTENT, existingHeight, Gravity.CENTER_HORIZONTAL));
        lblExisting.setTextColor(Color.WHITE);
        lblExisting.setGravity(Gravity.CENTER);
        lblExisting.setPadding(0, 0, toolKit.size(5), 0);
        lblExisting.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(18));
        lblExisting.setTypeface(toolKit.fontLight());
        lblExisting.setText(R.string.word_existing_access_code);
        lblExisting.setLayoutParams(paramsLWrapWrap());
        iconExisting.setTextColor(Color.WHITE);
        iconExisting.setLayoutParams(paramsL(toolKit.size(20), toolKit.size(20), Gravity.BOTTOM));
        iconExisting.setText(R.string.fa_chevron_right);
        llExisting.addView(lblExisting);
        llExisting.addView(iconExisting);

        llAccessCodeMain = toolKit.newLinearLayout();
        llAccessCode = toolKit.newLinearLayout();
        iconKey = toolKit.newIcon();
        txtAccessCode = toolKit.newEditText();
        flAccessCodeNext = toolKit.newFrameLayout();
        iconAccessCodeNext = toolKit.newIcon();
        accessCodeDivider = toolKit.newView();
        lblForgot = toolKit.newTextView();

        flAccessCodeNext.addView(iconAccessCodeNext);
        llAccessCode.addView(iconKey);
        llAccessCode.addView(txtAccessCode);
        llAccessCode.addView(flAccessCodeNext);
        llAccessCodeMain.addView(llAccessCode);
        llAccessCodeMain.addView(accessCodeDivider);
        llAccessCodeMain.setOrientation(LinearLayout.VERTICAL);
        llAccessCodeMain.setGravity(Gravity.TOP);
        llAccessCodeMain.setLayoutParams(paramsL(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                0, accessCodeTopMargin, 0, 0, Gravity.LEFT));
        llAccessCode.setOrientation(LinearLayout.HORIZONTAL);
        llAccessCode.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        llAccessCode.setPadding(toolKit.size(12), 0, 0, 0);
        llAccessCode.setLayoutParams(paramsL(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.LEFT));
        iconKey.setTextColor(Color.WHITE);
        iconKey.setText(R.string.fa_key);
        iconKey.setLayoutParams(paramsL(toolKit.size(30), toolKit.size(30)));
        txtAccessCode.setBackground(null);
        txtAccessCode.setPadding(toolKit.size(5), 0, 0, 0);
        // Shows the typed code in plain text while keeping the keyboard from offering suggestions
        // or corrections.
        txtAccessCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        txtAccessCode.setTypeface(toolKit.fontLight());
        txtAccessCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(23));
        txtAccessCode.setTextColor(Color.WHITE);
        txtAccessCode.setHintTextColor(Color.WHITE);
        txtAccessCode.setHint(R.string.capital_access_code_hint);
        // Characters accepted in the field are limited by whatever filters Filters.eventID
        // defines.
        txtAccessCode.setFilters(Filters.eventID);
        txtAccessCode.setSingleLine();
        txtAccessCode.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        txtAccessCode.setLayoutParams(paramsL(toolKit.size(262), toolKit.size(46)));
        flAccessCodeNext.setLayoutParams(paramsL(toolKit.size(44), toolKit.size(44)));
        iconAccessCodeNext.setTextColor(Color.WHITE);
        iconAccessCodeNext.setLayoutParams(paramsF(toolKit.size(28), toolKit.size(28), Gravity.CENTER));
        iconAccessCodeNext.setText(2131165506);
        accessCodeDivider.setBackgroundColor(Color.WHITE);
        // The divider is offset by a left margin and drawn under the input row to act as the
        // field's underline, since the field's own background is removed above.
        accessCodeDivider.setLayoutParams(paramsL(toolKit.size(332), toolKit.size(1), toolKit.size(16),
                0, 0, 0, Gravity.LEFT));
        lblForgot.setTextColor(Color.WHITE);
        lblForgot.setPadding(toolKit.size(12), toolKit.size(12), toolKit.size(12), toolKit.size(12));
        lblForgot.setTypeface(toolKit.fontLight());
        lblForgot.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(16));
        lblForgot.setText(R.string.forgot_access_code);
        lblForgot.setGravity(Gravity.CENTER);
        lblForgot.setLayoutParams(paramsLWrapWrap());

        flSupport = toolKit.newFrameLayout();
        flSupport.setLayoutParams(paramsL(toolKit.dim.width,supportHeight));
        lblTerms = toolKit.newTextView();
        llSupport = toolKit.newLinearLayout();
        iconSupport = toolKit.newIcon();
        lblSupport = toolKit.newTextView();
        // Terms sit at the left and the support link at the right of the same strip, both filling
        // its height so their text centers vertically.
        lblTerms.setLayoutParams(paramsF(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        lblTerms.setGravity(Gravity.CENTER);
        lblTerms.setPadding(toolKit.size(12), 0, toolKit.size(12), 0);
        lblTerms.setTypeface(toolKit.fontLight());
        lblTerms.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(12));
        lblTerms.setTextColor(Color.WHITE);
        lblTerms.setText(R.string.terms_of_service);
        llSupport.setOrientation(LinearLayout.HORIZONTAL);
        llSupport.setGravity(Gravity.CENTER);
        llSupport.setLayoutParams(paramsF(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.RIGHT));
        llSupport.setPadding(toolKit.size(12), 0, toolKit.size(12), 0);
        iconSupport = toolKit.newIcon();
        iconSupport.setTextColor(Color.WHITE);
        iconSupport.setText(R.string.fa_life_ring);
        iconSupport.setLayoutParams(paramsL(toolKit.size(14), toolKit.size(14)));
        lblSupport.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        lblSupport.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(12));
        lblSupport.setTextColor(Color.WHITE);
        lblSupport.setTypeface(toolKit.fontLight());
        lblSupport.setText(R.string.word_support);
        lblSupport.setPadding(toolKit.size(5),0,0,0);
        
        // Animates the swap of children in the bottom half when the mode changes.
        llBottom.setLayoutTransition(new StandardLayoutTransition(toolKit));

        llSupport.addView(iconSupport);
        llSupport.addView(lblSupport);
        flSupport.addView(lblTerms);
        flSupport.addView(llSupport);

        flCreate.addView(imgCreate);
        flJoin.addView(imgJoin);

        llTop.addView(flCreate);
        flTop.addView(imgTopBackground);
        flTop.addView(llTop);
        // Child order sets drawing order: the overlay is added after llTop so it covers the create
        // box. The logo is added last so it stays above the dimming.
        flTop.addView(flTopOverlay);
        flTop.addView(imgLogo);

        flBottom.addView(imgBottomBackground);
        flBottom.addView(llBottom);
        flMain.addView(flTop);
        flMain.addView(flBottom);
        // Added after both halves so the badge is drawn over the seam instead of being hidden by
        // the bottom half's background.
        flMain.addView(rlCenter); // always appears

        // Initial bottom content; showCreateOrJoin re-adds these same two views in this order to
        // restore it.
        llBottom.addView(flJoin);
        llBottom.addView(llExisting);
        addView(flMain);
        addView(flSupport);

        // Starts hidden and not clickable so taps reach flCreate; showAccessCode turns both on.
        flTopOverlay.setVisibility(View.GONE);
        flTopOverlay.setClickable(false);

        setBackgroundColor(Color.WHITE);
        flSupport.setBackgroundColor(Color.BLACK);

        if (welcomeActionListener != null) {
            // One shared handler routes by view identity, so each registered view maps to one
            // action. A view not matched here is ignored.
            final OnClickListener ON_CLICK = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == flJoin) {
                        welcomeActionListener.onAction(WelcomeAction.SHOW_ACCESS_CODE, null);
                    } else if (v == flCreate) {
                        welcomeActionListener.onAction(WelcomeAction.GO_TO_CREATE_EVENT, null);
                    } else if (v == flTopOverlay) {
                        welcomeActionListener.onAction(WelcomeAction.SHOW_CREATE_OR_JOIN, null);
                    } else if (v == lblTerms) {
                        welcomeActionListener.onAction(WelcomeAction.SHOW_TOS, null);
                    } else if (v == llSupport) {
                        welcomeActionListener.onAction(WelcomeAction.SHOW_SUPPORT, null);
                    } else if (v == flAccessCodeNext) {
                        // Both access-code actions send the field text with surrounding whitespace
                        // removed, so a code typed with a trailing space reaches the listener
                        // unchanged otherwise.
                        welcomeActionListener.onAction(WelcomeAction.PERFORM_CHECK_ACCESS_CODE, txtAccessCode.getText().toString().trim());
                    } else if (v == llExisting) {
                        welcomeActionListener.onAction(WelcomeAction.GO_TO_LOG_IN, txtAccessCode.getText().toString().trim());
                    }
                }
            };

            flJoin.setOnClickListener(ON_CLICK);
            flCreate.setOnClickListener(ON_CLICK);
            flTopOverlay.setOnClickListener(ON_CLICK);
            lblTerms.setOnClickListener(ON_CLICK);
            llSupport.setOnClickListener(ON_CLICK);
            flAccessCodeNext.setOnClickListener(ON_CLICK);
            llExisting.setOnClickListener(ON_CLICK);

            txtAccessCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean processed = false;
                    // Handles the keyboard's Done key and IME_NULL (the plain Enter key) alike,
                    // submitting the code the same way as tapping the next icon. Returning true
                    // consumes the event. Any other action id returns false and falls through to
                    // default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                        processed = true;
                        welcomeActionListener.onAction(WelcomeAction.PERFORM_CHECK_ACCESS_CODE, txtAccessCode.getText().toString().trim());
                    }
                    return processed;
                }
            });
        }
    }

    /**
     * Returns the bottom half to create-or-join content and hides the overlay. It does nothing if
     * the access-code row is not showing, because compareAndSet only succeeds on a true-to-false
     * change.
     */
    public void showCreateOrJoin() {
        if (showingAccessCode.compareAndSet(true, false)) {
            // The bottom half is cleared and rebuilt rather than toggled, so it holds exactly the
            // views for the current mode. The layout transition animates the change.
            llBottom.removeAllViews();
            llBottom.addView(flJoin);
            llBottom.addView(llExisting);
            flTopOverlay.setVisibility(View.GONE);
            flTopOverlay.setClickable(false);
        }
    }

    /**
     * Switches the bottom half to the access-code row and shows the clickable overlay so a tap on
     * the top half asks to go back. It acts only on a false-to-true change, so repeated calls do
     * nothing.
     */
    public void showAccessCode() {
        if (showingAccessCode.compareAndSet(false, true)) {
            llBottom.removeAllViews();
            llBottom.addView(llAccessCodeMain);
            flTopOverlay.setVisibility(View.VISIBLE);
            flTopOverlay.setClickable(true);
        }
    }

    /**
     * Reports the current mode from the shared flag: true while the access-code row is in the
     * bottom half.
     */
    public boolean isAccessCodeShowing() {
        return showingAccessCode.get();
    }
}
