/*
 * Builds a panel of up to three option groups, labelled "Color Filters", "Scene Modes" and "White
 * Balance". Each group that is shown gets a header row in a vertical column and a single-choice
 * list placed to the right of that column. Callers fill the option lists and defaults through the
 * set...List and setDefault... methods before calling setMainOptions, because setMainOptions
 * passes those lists and the current selections to new CaptureListAdapters. Tapping a list row
 * records the chosen string and moves that adapter's highlight. A long right-to-left swipe over
 * the panel clicks the cancel view.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Views;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Views.Icon;

import java.util.ArrayList;

public class CaptureOptionsView extends RelativeLayout {

    public interface onOptionsSelectedListener {
    }

    private ToolKit toolKit;

    private TextView tvCancel;
    private TextView tvColors, tvScenes, tvBalance;
    /**
     * x1 holds the x position at touch-down and x2 the x position at touch-up; onTouchEvent
     * compares them to detect a swipe.
     */
    private float x1, x2;
    /**
     * Set by setMainOptions as each group is built; later groups read them to push their lists
     * below earlier headers.
     */
    private boolean hasColorOptions, hasSceneOptions, hasBalanceOptions;

    private LinearLayout llMainOptions,
            colorFilters,
            llSceneModes,
            llBalanceModes;

    private ListView colorModes,
            sceneModes,
            balanceModes;

    private Icon
            colorArrow,
            scenesArrow,
            balanceArrow;

    private CaptureListAdapter
            colorAdapter,
            sceneAdapter,
            balanceAdapter;

    private ArrayList<String>
            colorOptionsList,
            sceneOptionsList,
            balanceOptionsList;

    /**
     * Written by the setDefault methods, together with the matching selected field.
     */
    private String defaultColorFilter, defaultScene, defaultBalance;
    /**
     * Current choice for each group: seeded by the setDefault methods, passed to each adapter when
     * setMainOptions builds it, then replaced when a row is tapped.
     */
    private String selectedSceneOption, selectedColorOption, selectedBalanceOption;

    /**
     * Reads the tapped string from the adapter rather than the row view, then hands it back so the
     * adapter redraws with the new highlight.
     */
    private AdapterView.OnItemClickListener SCENE_SELECTED = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedSceneOption = sceneAdapter.getItem(position);
            sceneAdapter.setSelectedItem(selectedSceneOption);
        }
    };

    private AdapterView.OnItemClickListener COLOR_SELECTED = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedColorOption = colorAdapter.getItem(position);
            colorAdapter.setSelectedItem(selectedColorOption);
        }
    };

    private AdapterView.OnItemClickListener BALANCE_SELECTED = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedBalanceOption = balanceAdapter.getItem(position);
            balanceAdapter.setSelectedItem(selectedBalanceOption);

        }
    };

    private View.OnClickListener COLOR_OPTIONS = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    private View.OnClickListener SCENE_OPTIONS = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    private View.OnClickListener BALANCE_OPTION = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };


    /**
     * Builds only the groups whose exact label appears in options. The order of the checks fixes
     * the header order (color, scene, balance), whatever the order of options. Call it once, after
     * the lists are filled: the header views are reused, and ViewGroup.addView throws
     * IllegalStateException for a child that already has a parent. Also, each adapter copies its
     * list when it is built, so later set...List calls do not reach it.
     */
    public void setMainOptions(ArrayList<String> options) {

        if (options.contains("Color Filters")) {
            hasColorOptions = true;

            // Each header row is 150 by 35 scaled units; that 35 height is the step used below to
            // line the lists up with their headers.
            final LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(toolKit.size(150), toolKit.size(35));
            colorFilters.setOrientation(LinearLayout.HORIZONTAL);
            colorFilters.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            colorFilters.setLayoutParams(llParams);
            colorFilters.setOnClickListener(COLOR_OPTIONS);

            tvColors.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tvColors.setTextColor(Color.WHITE);
            tvColors.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(18));
            tvColors.setTypeface(Font.REGULAR.get(getContext()));
            tvColors.setText("Color Filters");
            colorFilters.addView(tvColors);

            final LinearLayout.LayoutParams llParams1 = new LinearLayout.LayoutParams(toolKit.size(20), toolKit.size(25));
            llParams1.leftMargin = toolKit.size(5);

            colorArrow.setLayoutParams(llParams1);
            colorFilters.addView(colorArrow);
            llMainOptions.addView(colorFilters);

            // The list is 150 scaled units tall and sits at the top of this layout, 10 units to
            // the right of the header column, which it finds through the column's generated id.
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, toolKit.size(150));
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rlParams.addRule(RelativeLayout.RIGHT_OF, llMainOptions.getId());
            rlParams.leftMargin = toolKit.size(10);

            colorAdapter = new CaptureListAdapter(toolKit, colorOptionsList);
            // Set before the adapter is attached, so the first draw already highlights the default
            // choice.
            colorAdapter.setSelectedItem(selectedColorOption);
            colorModes.setDivider(null);
            colorModes.setAdapter(colorAdapter);
            colorModes.setLayoutParams(rlParams);
            colorModes.setOnItemClickListener(COLOR_SELECTED);
            // The visible highlight comes from the adapter's selected string, which the click
            // listener updates.
            colorModes.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        if (options.contains("Scene Modes")) {
            hasSceneOptions = true;

            final LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(toolKit.size(150), toolKit.size(35));
            llSceneModes.setOrientation(LinearLayout.HORIZONTAL);
            llSceneModes.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            llSceneModes.setLayoutParams(llParams);
            llSceneModes.setOnClickListener(SCENE_OPTIONS);

            tvScenes.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tvScenes.setTextColor(Color.WHITE);
            tvScenes.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(18));
            tvScenes.setTypeface(Font.REGULAR.get(getContext()));
            tvScenes.setText("Scene Modes");
            llSceneModes.addView(tvScenes);

            final LinearLayout.LayoutParams llParams1 = new LinearLayout.LayoutParams(toolKit.size(20), toolKit.size(25));
            llParams1.leftMargin = toolKit.size(5);

            scenesArrow.setLayoutParams(llParams1);
            llSceneModes.addView(scenesArrow);

            llMainOptions.addView(llSceneModes);

            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, toolKit.size(150));
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rlParams.addRule(RelativeLayout.RIGHT_OF, llMainOptions.getId());
            // Moves the scene list down one header height (35) so its top lines up with the scene
            // header when the color header sits above it.
            if (hasColorOptions) {
                rlParams.topMargin = toolKit.size(35);
            }
            rlParams.leftMargin = toolKit.size(10);

            sceneAdapter = new CaptureListAdapter(toolKit, sceneOptionsList);
            sceneAdapter.setSelectedItem(selectedSceneOption);
            sceneModes.setDivider(null);
            sceneModes.setLayoutParams(rlParams);
            sceneModes.setAdapter(sceneAdapter);
            sceneModes.setOnItemClickListener(SCENE_SELECTED);
            sceneModes.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        if (options.contains("White Balance")) {
            hasBalanceOptions = true;

            final LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(toolKit.size(150), toolKit.size(35));
            llBalanceModes.setOrientation(LinearLayout.HORIZONTAL);
            llBalanceModes.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            llBalanceModes.setLayoutParams(llParams);
            llBalanceModes.setOnClickListener(BALANCE_OPTION);

            tvBalance.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tvBalance.setTextColor(Color.WHITE);
            tvBalance.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(18));
            tvBalance.setTypeface(Font.REGULAR.get(getContext()));
            tvBalance.setText("White Balance");
            llBalanceModes.addView(tvBalance);

            final LinearLayout.LayoutParams llParams1 = new LinearLayout.LayoutParams(toolKit.size(20), toolKit.size(25));
            llParams1.leftMargin = toolKit.size(5);

            balanceArrow.setLayoutParams(llParams1);
            llBalanceModes.addView(balanceArrow);

            llMainOptions.addView(llBalanceModes);

            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, toolKit.size(150));
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rlParams.addRule(RelativeLayout.RIGHT_OF, llMainOptions.getId());
            // Lines the balance list up with its own header: 70 when both other headers are above
            // it, 35 when one is, and 0 when it is the only row. For example, with only "Scene
            // Modes" also shown, topMargin is 35.
            if(hasColorOptions && hasSceneOptions){
                rlParams.topMargin = toolKit.size(70);
            }
            else if(hasColorOptions || hasSceneOptions){
                rlParams.topMargin = toolKit.size(35);
            }
            rlParams.leftMargin = toolKit.size(10);

            balanceAdapter = new CaptureListAdapter(toolKit, balanceOptionsList);
            balanceAdapter.setSelectedItem(selectedBalanceOption);
            balanceModes.setDivider(null);
            balanceModes.setLayoutParams(rlParams);
            balanceModes.setAdapter(balanceAdapter);
            balanceModes.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            balanceModes.setOnItemClickListener(BALANCE_SELECTED);
        }
    }

    public void setDefaultColor(String colorFilter) {
        defaultColorFilter = colorFilter;
        selectedColorOption = colorFilter;
    }

    public void setDefaultScene(String scene) {
        defaultScene = scene;
        selectedSceneOption = scene;
    }

    public void setDefaultBalance(String balance) {
        defaultBalance = balance;
        selectedBalanceOption = balance;
    }

    /**
     * Replaces the contents in place and keeps the same list object; an adapter already built
     * holds its own copy and won't see the change.
     */
    public void setColorsList(ArrayList<String> colorsList) {
        colorOptionsList.clear();
        colorOptionsList.addAll(colorsList);
    }

    public void setSceneList(ArrayList<String> sceneList) {
        sceneOptionsList.clear();
        sceneOptionsList.addAll(sceneList);
    }

    public void setBalanceList(ArrayList<String> balanceList) {
        balanceOptionsList.clear();
        balanceOptionsList.addAll(balanceList);
    }

    /**
     * Returns true for every event so this view keeps the whole gesture; without claiming
     * ACTION_DOWN, the matching ACTION_UP would not be delivered here.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                x1 = event.getX();
                break;
            }
            case MotionEvent.ACTION_UP: {
                x2 = event.getX();
                // Only a right-to-left move counts, so delta is negative and its absolute value is
                // the distance in raw pixels. For example, down at 500 and up at 250 gives -250,
                // which is over 200, so cancel is clicked; up at 350 gives -150 and nothing
                // happens.
                if (x1 > x2) {
                    float delta = (x2 - x1);
                    if (Math.abs(delta) > 200) {
                        tvCancel.performClick();
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Makes the header rows, the lists and the cancel view that setMainOptions and onTouchEvent
     * use. The header rows stack in llMainOptions, with the lists to their right.
     */
    protected CaptureOptionsView(ToolKit toolKit) {
        super(toolKit.context);
        this.toolKit = toolKit;

        tvCancel = toolKit.newTextView();
        tvColors = toolKit.newTextView();
        tvScenes = toolKit.newTextView();
        tvBalance = toolKit.newTextView();

        llMainOptions = toolKit.newLinearLayout();
        // The generated id lets the RIGHT_OF rules set in setMainOptions find this column.
        llMainOptions.setId(View.generateViewId());
        llMainOptions.setOrientation(LinearLayout.VERTICAL);
        colorFilters = toolKit.newLinearLayout();
        llSceneModes = toolKit.newLinearLayout();
        llBalanceModes = toolKit.newLinearLayout();

        colorModes = new ListView(toolKit.context);
        sceneModes = new ListView(toolKit.context);
        balanceModes = new ListView(toolKit.context);

        colorArrow = toolKit.newIcon();
        scenesArrow = toolKit.newIcon();
        balanceArrow = toolKit.newIcon();

        colorOptionsList = new ArrayList<>();
        sceneOptionsList = new ArrayList<>();
        balanceOptionsList = new ArrayList<>();

        // The header column and the three lists are all added here, empty; setMainOptions later
        // fills the column and gives each list its position.
        addView(llMainOptions);
        addView(colorModes);
        addView(sceneModes);
        addView(balanceModes);
    }
}
