/*
 * Builds a full-screen tutorial dialog entirely in code: a ViewPager in the middle, a header with
 * a title and six dot indicators, a footer with Skip and Next buttons, and a floating icon overlay
 * drawn on top. The fragment implements TutorialDialogInterface and hands itself to the pager
 * adapter and page transformer, which call back with page changes, item positions and swipe
 * offsets. Each page change stores pageNumber and runs setPage, which recolors the dots, swaps the
 * overlay glyph and size, and turns Next into Finish on the last page. setToolKit must be called
 * before the view is created.
 */
package com.galtatec.PhotoApp.Features.Launch.V1.Tutorial;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Features.Launch.V1.Tutorial.TutorialViews.TutorialPageTransformer;
import com.galtatec.PhotoApp.Features.Launch.V1.Tutorial.TutorialViews.TutorialPagerAdapter;
import com.google.ads.conversiontracking.R;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.ALIGN_PARENT_LEFT;
import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.CENTER_IN_PARENT;
import static android.widget.RelativeLayout.CENTER_VERTICAL;
import static com.galtatec.Library.Utils.LayoutHelper.paramsF;
import static com.galtatec.Library.Utils.LayoutHelper.paramsL;
import static com.galtatec.Library.Utils.LayoutHelper.paramsR;

public class TutorialDialogFragment extends DialogFragment implements TutorialDialogInterface{

    /**
     * Supplies the Context and the size() conversion for every view and dimension; it stays null
     * until setToolKit, and onCreateView dereferences it on its first line.
     */
    private ToolKit toolKit;
    // Top Indicator
    private RelativeLayout rlHeader;
    private TextView tvTitle;
    private LinearLayout llCircle;
    private Icon iconIntro;
    private Icon iconOne;
    private Icon iconTwo;
    private Icon iconThree;
    private Icon iconFour;
    private Icon iconFive;
    // Middle View Pager
    private FrameLayout flMain;
    private ViewPager mViewPager;
    private TutorialPagerAdapter mViewAdapter;
    /**
     * Current step: 0 to 5 match the six dots, and any other value falls to setPage's default,
     * which highlights the intro dot and hides the overlay.
     */
    private int pageNumber;
    /**
     * Floating badge whose glyph, size and rotation follow the current page and swipe progress.
     */
    private FrameLayout flIconOverlay;
    private Icon iconIconOverlay;
    // Bottom Indicator
    private RelativeLayout rlFooter;
    private TextView tvSkip;
    private Icon iconNextArrow;
    private TextView tvNext;

    public TutorialDialogFragment() {

    }

    /**
     * Stores the starting step under "tutorial_step" so that onCreate can read it back; the Bundle
     * survives fragment recreation.
     */
    public static TutorialDialogFragment newInstance(int pageNumber){
        TutorialDialogFragment fragment = new TutorialDialogFragment();

        Bundle args = new Bundle();
        args.putInt("tutorial_step",pageNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // getArguments() is null if the fragment was built with the bare constructor instead of
        // newInstance, so this line requires newInstance.
        pageNumber = getArguments().getInt("tutorial_step");

        setStyle(2131558440, android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        flMain = new FrameLayout(toolKit.context);
        flMain.setBackgroundColor(Color.WHITE);
        flMain.setLayoutParams(paramsL(MATCH_PARENT, MATCH_PARENT));

        // Add icon into position, This will move through slider coordinates
        flIconOverlay = new FrameLayout(toolKit.context);
        flIconOverlay.setBackgroundResource(R.drawable.common_signin_btn_text_dark);
        flIconOverlay.setLayoutParams(paramsF(toolKit.size(50), toolKit.size(50), Gravity.CENTER));
        iconIconOverlay = new Icon(toolKit.context, 2131165512, Color.WHITE);
        iconIconOverlay.setLayoutParams(paramsF(toolKit.size(35), toolKit.size(35), Gravity.CENTER));
        flIconOverlay.addView(iconIconOverlay);
        flIconOverlay.animate().setDuration(500);

        // Main ViewPager initial
        mViewPager = new ViewPager(toolKit.context);
        // Keeps one page on each side alive, so neighbouring pages stay built while swiping.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setLayoutParams(paramsF(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER));
        mViewAdapter = new TutorialPagerAdapter(toolKit, this);
        mViewPager.setAdapter(mViewAdapter);
        mViewPager.setOnPageChangeListener(mViewAdapter);
        // Opens on the requested step before the transformer is attached.
        mViewPager.setCurrentItem(pageNumber);
        mViewPager.setPageTransformer(true, new TutorialPageTransformer(this));
        flMain.addView(mViewPager);

        // Header-Top of Screen initial
        int HEIGHT = 25;
        rlHeader = new RelativeLayout(toolKit.context);
        rlHeader.setBackgroundColor(Color.parseColor("#FFF0F0F0"));
        rlHeader.setLayoutParams(paramsF(MATCH_PARENT,toolKit.size(HEIGHT), Gravity.TOP));
        flMain.addView(rlHeader);

        tvTitle = new TextView(toolKit.context);
        tvTitle.setTextColor(Color.parseColor("#FF939393"));
        tvTitle.setTypeface(Font.REGULAR.get(toolKit.context));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,toolKit.size(14));
        tvTitle.setText(2131165556);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setLayoutParams(paramsR(WRAP_CONTENT, MATCH_PARENT, new int[]{CENTER_IN_PARENT}));
        rlHeader.addView(tvTitle);

        llCircle = new LinearLayout(toolKit.context);
        llCircle.setOrientation(LinearLayout.HORIZONTAL);
        llCircle.setGravity(Gravity.CENTER);
        llCircle.setLayoutParams(paramsR(toolKit.size(98), MATCH_PARENT, new int[]{CENTER_VERTICAL,ALIGN_PARENT_LEFT}));
        rlHeader.addView(llCircle);

        // initial and attach icon page indicator
        iconIntro = new Icon(toolKit.context, 2131165365, Color.parseColor("#FFCDCDCD"));
        // Each call gives the dot a 10-unit square with 2-unit side margins and appends it, so the
        // add order fixes the left-to-right dot order.
        attachPageIndicator(iconIntro);
        iconOne = new Icon(toolKit.context, 2131165365, Color.parseColor("#FFCDCDCD"));
        attachPageIndicator(iconOne);
        iconTwo = new Icon(toolKit.context, 2131165365, Color.parseColor("#FFCDCDCD"));
        attachPageIndicator(iconTwo);
        iconThree = new Icon(toolKit.context, 2131165365, Color.parseColor("#FFCDCDCD"));
        attachPageIndicator(iconThree);
        iconFour = new Icon(toolKit.context, 2131165365, Color.parseColor("#FFCDCDCD"));
        attachPageIndicator(iconFour);
        iconFive = new Icon(toolKit.context, 2131165365, Color.parseColor("#FFCDCDCD"));
        attachPageIndicator(iconFive);
        // Runs while tvNext is still null, which is why each case in setPage checks tvNext before
        // touching it.
        setPage();

        // Footer-Bottom of Screen initial
        int HEIGHT_LOWER = 46;
        rlFooter = new RelativeLayout(toolKit.context);
        rlFooter.setBackgroundColor(Color.parseColor("#FF1CBFF6"));
        rlFooter.setLayoutParams(paramsF(MATCH_PARENT,toolKit.size(HEIGHT_LOWER), Gravity.BOTTOM));
        flMain.addView(rlFooter);

        int BUTTON_WIDTH = 110;
        tvSkip = new TextView(toolKit.context);
        tvSkip.setText(2131165619);
        tvSkip.setTextColor(Color.WHITE);
        tvSkip.setTextSize(TypedValue.COMPLEX_UNIT_PX,toolKit.size(18));
        tvSkip.setTypeface(Font.LIGHT.get(toolKit.context));
        tvSkip.setGravity(Gravity.CENTER);
        tvSkip.setBackgroundColor(Color.parseColor("#FF1AACDD"));
        tvSkip.setLayoutParams(paramsR(toolKit.size(BUTTON_WIDTH), MATCH_PARENT, new int[]{ALIGN_PARENT_LEFT,CENTER_VERTICAL}));
        tvSkip.setOnClickListener(SKIP_CLICK);
        rlFooter.addView(tvSkip);

        iconNextArrow = new Icon(toolKit.context, 2131165508, Color.WHITE);
        // The id lets tvNext's layout rule refer to the arrow.
        iconNextArrow.setId(1001);
        iconNextArrow.setLayoutParams(paramsR(toolKit.size(20), toolKit.size(20), toolKit.size(4), 0, toolKit.size(10), 0, new int[]{ALIGN_PARENT_RIGHT, CENTER_VERTICAL}));
        rlFooter.addView(iconNextArrow);
        tvNext = new TextView(toolKit.context);
        tvNext.setTextColor(Color.WHITE);
        tvNext.setTextSize(TypedValue.COMPLEX_UNIT_PX,toolKit.size(22));
        tvNext.setGravity(Gravity.CENTER);
        tvNext.setTypeface(Font.LIGHT.get(toolKit.context));
        tvNext.setText(2131165585);
        // Rule 0 is RelativeLayout.LEFT_OF, so the Next text sits just left of the arrow with id
        // 1001.
        tvNext.setLayoutParams(paramsR(WRAP_CONTENT, MATCH_PARENT, 0,0,0,0,new int[]{CENTER_VERTICAL},new int[][]{{0,iconNextArrow.getId()}}));
        tvNext.setOnClickListener(NEXT_STEP);
        rlFooter.addView(tvNext);

        // Added last because FrameLayout draws children in add order, so the overlay stays above
        // the pager, header and footer.
        flMain.addView(flIconOverlay);
        return flMain;
    }

    public void setToolKit(ToolKit toolKit){
        this.toolKit = toolKit;
    }

    ///////////// On Click Listeners /////////////
    private View.OnClickListener SKIP_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Skip closes the whole dialog; on the last page setPage also binds Next to this
            // listener, making it Finish.
            TutorialDialogFragment.this.dismiss();
        }
    };
    private View.OnClickListener NEXT_STEP = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Smooth-scrolls one page forward; past the last page the ViewPager clamps the index,
            // though on step 5 the button is bound to SKIP_CLICK instead.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
        }
    };

    /**
     * Resets all six dots to grey, then highlights the dot for pageNumber, sets the overlay's
     * glyph and square size (32, 32, 28, 31, 28 units for steps 1 to 5) and restores the Next
     * label and handler, since an earlier step 5 may have switched them to Finish.
     */
    private void setPage(){
        int colorSelected = Color.parseColor("#FF606060");
        int colorUnselected = Color.parseColor("#FFCDCDCD");
        iconIntro.setTextColor(colorUnselected);
        iconOne.setTextColor(colorUnselected);
        iconTwo.setTextColor(colorUnselected);
        iconThree.setTextColor(colorUnselected);
        iconFour.setTextColor(colorUnselected);
        iconFive.setTextColor(colorUnselected);
        switch(pageNumber){
            case 0:
                iconIntro.setTextColor(colorSelected);
                // Step 0 is the intro, which has no overlay badge.
                flIconOverlay.setVisibility(View.GONE);
                if(tvNext != null) {
                    tvNext.setText("Next");
                    tvNext.setOnClickListener(NEXT_STEP);
                }
                break;
            case 1:
                iconOne.setTextColor(colorSelected);
                flIconOverlay.setVisibility(View.VISIBLE);
                iconIconOverlay.setText(2131165512);
                iconIconOverlay.setLayoutParams(paramsF(toolKit.size(32), toolKit.size(32), Gravity.CENTER));
                if(tvNext != null) {
                    tvNext.setText(2131165585);
                    tvNext.setOnClickListener(NEXT_STEP);
                }
                break;
            case 2:
                flIconOverlay.setVisibility(View.VISIBLE);
                iconTwo.setTextColor(colorSelected);
                iconIconOverlay.setText(2131165492);
                iconIconOverlay.setLayoutParams(paramsF(toolKit.size(32), toolKit.size(32), Gravity.CENTER));
                if(tvNext != null) {
                    tvNext.setText(2131165585);
                    tvNext.setOnClickListener(NEXT_STEP);
                }
                break;
            case 3:
                flIconOverlay.setVisibility(View.VISIBLE);
                iconThree.setTextColor(colorSelected);
                iconIconOverlay.setText(2131165380);
                iconIconOverlay.setLayoutParams(paramsF(toolKit.size(28), toolKit.size(28), Gravity.CENTER));
                if(tvNext != null) {
                    tvNext.setText(2131165585);
                    tvNext.setOnClickListener(NEXT_STEP);
                }
                break;
            case 4:
                flIconOverlay.setVisibility(View.VISIBLE);
                iconFour.setTextColor(colorSelected);
                iconIconOverlay.setText(2131165476);
                iconIconOverlay.setLayoutParams(paramsF(toolKit.size(31), toolKit.size(31), Gravity.CENTER));
                if(tvNext != null) {
                    tvNext.setText(2131165585);
                    tvNext.setOnClickListener(NEXT_STEP);
                }
                break;
            case 5:
                flIconOverlay.setVisibility(View.VISIBLE);
                iconFive.setTextColor(colorSelected);
                iconIconOverlay.setText(2131165471);
                iconIconOverlay.setLayoutParams(paramsF(toolKit.size(28), toolKit.size(28), Gravity.CENTER));
                if(tvNext != null) {
                    // The last step turns Next into Finish, which dismisses the dialog like Skip.
                    tvNext.setText("Finish");
                    tvNext.setOnClickListener(SKIP_CLICK);
                }
                break;
            default:
                iconIntro.setTextColor(colorSelected);
                flIconOverlay.setVisibility(View.GONE);
                break;
        }
    }

    private void attachPageIndicator(Icon icon){
        icon.setLayoutParams(paramsL(toolKit.size(10),toolKit.size(10), toolKit.size(2), 0, toolKit.size(2), 0));
        llCircle.addView(icon);
    }

    @Override
    public void onTutorialPageChange(final int page) {
        // Updates the stored step first because setPage reads the field, not the argument.
        this.pageNumber = page;
        setPage();
    }

    @Override
    public void onLayoutPositionObtained(int xPos, int yPos) {
        // Positions of zero or below are ignored, which leaves the overlay where it was.
        if(xPos > 0 && yPos > 0){
            int yOffset = toolKit.size(25);
            int newYPosition = yPos - yOffset;
            int xOffset = toolKit.size(14);
            int newXItemPosition = xPos - xOffset;
            // Shifts by 47 units for each page past the first; for example xPos 200 on item 3
            // gives 200 - size(14) + 2 * size(47), and on item 1 the shift is zero.
            int newXTranslation = newXItemPosition + (toolKit.size(47) * (mViewPager.getCurrentItem() - 1));
            // Replaces the layout params with a 45-unit square placed by top margin, while
            // horizontal placement comes from the animated translation.
            flIconOverlay.setLayoutParams(paramsF(toolKit.size(45), toolKit.size(45), 0, newYPosition, 0, 0));
            // Uses the 500 ms duration set on the animator when the overlay was built.
            flIconOverlay.animate().translationX(newXTranslation);
        }
    }

    @Override
    public void onPageTransforming(int viewPosition, float viewOffset, int viewOffsetPixels) {
        // Offset times 360 gives the rotation in degrees, so an offset of 0.5 turns the badge 180
        // degrees; the *= changes only the local parameter.
        float rotation = viewOffset *= 360;
        flIconOverlay.setRotation(rotation);
    }
}
