/*
 * A bottom-anchored dialog that lets the user pick one of eight suggested album codes or type
 * their own, then reports the result through AccessCodeSelectedListener and closes. Suggestions
 * must be given through setData before show, because show does nothing while the list is empty and
 * onStart copies the first eight entries, in order, into the eight rows. The row list and the text
 * field exclude each other: tapping the field clears the row selection, and tapping a row empties
 * the field. On save, a non-blank typed code of at least six characters wins; otherwise the
 * selected row's index picks the suggestion.
 */
package com.galtatec.PhotoApp.Features.CreateAlbum.Views;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.Library.Views.SafeDialog;
import com.galtatec.Library.Views.Segment;
import com.galtatec.Library.Views.SegmentedControl;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Util.Filters;
import com.galtatec.PhotoApp.Common.Views.Icon;

import java.util.ArrayList;
import java.util.List;

import static com.galtatec.Library.Utils.LayoutHelper.paramsL;
import static com.galtatec.Library.Utils.LayoutHelper.paramsR;

public class AccessCodeSuggestionsDialog extends SafeDialog
{
    //----------------------------------------------------------------------------------------------//
    //region Variables
    //----------------------------------------------------------------------------------------------//

    private final ToolKit toolKit;
    /**
     * Called once per successful save, just before the dialog dismisses itself.
     */
    private final AccessCodeSelectedListener listener;

    // Gui Components
    private RelativeLayout rlMain;
    private LinearLayout llContent;
    private TextView lblHeader;
    private TextView lblDesc;
    private LinearLayout llCustomCode;
    private Icon iconKey;
    private EditText etAccessCode;

    private View line;

    private ScrollView scroll;
    private SegmentedControl segmentedControl;
    /**
     * Row n is added to segmentedControl in order, so its child index equals n minus one, which is
     * the same index SAVE_CLICK uses in suggestions.
     */
    private AccessCodeSegment seg1;
    private AccessCodeSegment seg2;
    private AccessCodeSegment seg3;
    private AccessCodeSegment seg4;
    private AccessCodeSegment seg5;
    private AccessCodeSegment seg6;
    private AccessCodeSegment seg7;
    private AccessCodeSegment seg8;

    private TextView saveBtn;

    /**
     * Only grows: setData appends, and nothing here clears it.
     */
    private final ArrayList<String> suggestions = new ArrayList<String>();
    private String chosenCode = null;

    //endregion

    //----------------------------------------------------------------------------------------------//
    //region Constructors
    //----------------------------------------------------------------------------------------------//

    public AccessCodeSuggestionsDialog(ToolKit tk, AccessCodeSelectedListener accessCodeSelectedListener)
    {
        // Only stores collaborators; every view is built later in onCreate.
        super(tk.context);

        toolKit = tk;
        listener = accessCodeSelectedListener;
    }

    //endregion

    //----------------------------------------------------------------------------------------------//
    //region Dialog Stuff
    //----------------------------------------------------------------------------------------------//

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Full width; height capped to the space below the status bar
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = toolKit.dim.width;
        int neededHeight = toolKit.dim.size(525);
        // Height is the smaller of the scaled 525 and the screen height minus the status bar, e.g.
        // with 1000 needed and 1920 − 72 = 1848 available the dialog is 1000 tall, but with 800
        // available it is 800.
        int height = ((toolKit.dim.height - toolKit.dim.statusbarHeight) >= neededHeight) ? neededHeight : (toolKit.dim.height - toolKit.dim.statusbarHeight);
        lp.height = height;
        lp.dimAmount = 0.5f;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Resize mode makes the window shrink when the keyboard opens, so the text field and save
        // button stay reachable.
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        getWindow().setAttributes(lp);
        // Clearing these two flags lets the dialog take focus and accept soft-keyboard input in
        // its EditText.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().getAttributes().windowAnimations = 2131558428;

        rlMain = new RelativeLayout(getContext());
        rlMain.setBackgroundResource(2130837618);
        rlMain.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // A RelativeLayout root lets saveBtn be pinned to the bottom on top of the content column.
        setContentView(rlMain);

        llContent = new LinearLayout(getContext());
        llContent.setGravity(Gravity.LEFT | Gravity.TOP);
        llContent.setOrientation(LinearLayout.VERTICAL);
        llContent.setPadding(toolKit.size(14), toolKit.size(20), toolKit.size(14), 0);
        llContent.setBackgroundResource(2130837618);
        llContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rlMain.addView(llContent);


        lblHeader = new TextView(getContext());
        lblHeader.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        lblHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)toolKit.size(20));
        lblHeader.setTypeface(Font.REGULAR.get(getContext()));
        lblHeader.setText(toolKit.getString(2131165247));
        lblHeader.setTextColor(Color.WHITE);
        lblHeader.setLayoutParams(paramsL(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, toolKit.size(12), toolKit.size(12), toolKit.size(12), toolKit.size(5)));
        llContent.addView(lblHeader);


        lblDesc = new TextView(getContext());
        lblDesc.setGravity(Gravity.LEFT | Gravity.TOP);
        lblDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(15));
        lblDesc.setTextColor(Color.WHITE);
        lblDesc.setText(toolKit.getString(2131165279));
        lblDesc.setTypeface(Font.LIGHT.get(getContext()));
        lblDesc.setLayoutParams(paramsL(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, toolKit.size(12), 0, toolKit.size(12), 0));
        llContent.addView(lblDesc);


        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, toolKit.size(35));
        llParams.topMargin = toolKit.size(15);
        llCustomCode = new LinearLayout(getContext());
        llCustomCode.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        llCustomCode.setOrientation(LinearLayout.HORIZONTAL);
        llCustomCode.setLayoutParams(llParams);
        llContent.addView(llCustomCode);


        iconKey = new Icon(getContext(), 2131165454, Color.WHITE);
        iconKey.setLayoutParams(paramsL(toolKit.size(30), toolKit.size(20), toolKit.size(4), 0, toolKit.size(6), 0));
        llCustomCode.addView(iconKey);

        etAccessCode = new EditText(getContext());
        etAccessCode.setHint("Type Your Own");
        etAccessCode.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        etAccessCode.setPadding(0, toolKit.size(5), 0, 0);
        etAccessCode.setHintTextColor(Color.parseColor("#8CFFFFFF"));
        etAccessCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(18));
        etAccessCode.setTextColor(Color.WHITE);
        etAccessCode.setTypeface(Font.REGULAR.get(getContext()));
        etAccessCode.setLayoutParams(paramsL(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        etAccessCode.setBackground(null);
        etAccessCode.setMaxLines(1);
        etAccessCode.setSingleLine();
        // Typed text passes through Filters.eventID before SAVE_CLICK trims it and checks its
        // length.
        etAccessCode.setFilters(Filters.eventID);
        etAccessCode.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Done, Next and a plain Enter key (IME_NULL) all route through saveBtn, so
                // validation lives in one place, SAVE_CLICK; other actions fall through to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    // saveBtn is created further down in onCreate, but this only runs on user
                    // input after the dialog is built; its click listener is attached in onStart.
                    saveBtn.performClick();
                    return true;
                }
                return false;
            }
        });


        llCustomCode.addView(etAccessCode);


        line = new View(getContext());
        line.setLayoutParams(paramsL(LayoutParams.MATCH_PARENT, toolKit.size(1), 0, toolKit.size(3), 0, 0));
        line.setBackgroundColor(Color.parseColor("#8CFFFFFF"));
        llContent.addView(line);


        scroll = new ScrollView(getContext());
        // The bottom margin of 46 leaves room for the 44-high save button pinned over the bottom
        // of rlMain.
        scroll.setLayoutParams(paramsL(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, toolKit.size(10), 0, toolKit.size(46)));
        llContent.addView(scroll);


        segmentedControl = new SegmentedControl(getContext(), null);
        segmentedControl.setLayoutParams(paramsL(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        segmentedControl.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(segmentedControl);


        // Rows must be added in this order; their positions in segmentedControl double as indexes
        // into suggestions.
        seg1 = new AccessCodeSegment(toolKit);
        segmentedControl.addView(seg1);

        seg2 = new AccessCodeSegment(toolKit);
        segmentedControl.addView(seg2);

        seg3 = new AccessCodeSegment(toolKit);
        segmentedControl.addView(seg3);

        seg4 = new AccessCodeSegment(toolKit);
        segmentedControl.addView(seg4);

        seg5 = new AccessCodeSegment(toolKit);
        segmentedControl.addView(seg5);

        seg6 = new AccessCodeSegment(toolKit);
        segmentedControl.addView(seg6);

        seg7 = new AccessCodeSegment(toolKit);
        segmentedControl.addView(seg7);

        seg8 = new AccessCodeSegment(toolKit);
        segmentedControl.addView(seg8);



        saveBtn = new TextView(getContext());
        saveBtn.setText(2131165614);
        saveBtn.setTypeface(Font.LIGHT.get(getContext()));
        saveBtn.setGravity(Gravity.CENTER);
        saveBtn.setTextColor(Color.parseColor("#FF417D85"));
        saveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(22));
        saveBtn.setBackgroundColor(Color.WHITE);
        // Added to rlMain last so it is drawn over llContent at the bottom edge.
        saveBtn.setLayoutParams(paramsR(LayoutParams.MATCH_PARENT, toolKit.size(44), new int[] { RelativeLayout.ALIGN_PARENT_BOTTOM }));
        rlMain.addView(saveBtn);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        saveBtn.setOnClickListener(SAVE_CLICK);

        // The keyboard is hidden now and again 100 ms later on the UI thread, with the delayed
        // call's exceptions only logged.
        toolKit.inputManager.hideSoftInputFromWindow(etAccessCode.getWindowToken(), 0);
        Run.uiLater(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    toolKit.inputManager.hideSoftInputFromWindow(etAccessCode.getWindowToken(), InputMethodManager.SHOW_IMPLICIT);
                }
                catch(Exception e)
                {
                    Log.printStackTrace(e);
                }
            }
        }, 100);


        // Reads suggestions at indexes 0 through 7, so the list needs at least eight entries;
        // extra entries are never shown.
        if(!suggestions.isEmpty())
        {
            seg1.setData(suggestions.get(0));
            // Each row's override clears the typed code, so a row tap after typing switches the
            // save back to the suggestion.
            seg1.setOverideOnClickListener(ACCESS_CODE_SELECTED);
            seg2.setData(suggestions.get(1));
            seg2.setOverideOnClickListener(ACCESS_CODE_SELECTED);
            seg3.setData(suggestions.get(2));
            seg3.setOverideOnClickListener(ACCESS_CODE_SELECTED);
            seg4.setData(suggestions.get(3));
            seg4.setOverideOnClickListener(ACCESS_CODE_SELECTED);
            seg5.setData(suggestions.get(4));
            seg5.setOverideOnClickListener(ACCESS_CODE_SELECTED);
            seg6.setData(suggestions.get(5));
            seg6.setOverideOnClickListener(ACCESS_CODE_SELECTED);
            seg7.setData(suggestions.get(6));
            seg7.setOverideOnClickListener(ACCESS_CODE_SELECTED);
            seg8.setData(suggestions.get(7));
            seg8.setOverideOnClickListener(ACCESS_CODE_SELECTED);
        }

        // Every start selects the first row, so pressing save without typing or tapping returns
        // suggestions.get(0).
        segmentedControl.selectSegment(0);

        // Tapping the text field clears the rows, putting the dialog in custom-code mode.
        etAccessCode.setOnClickListener(CUSTOM_CLICK);
    }

    //endregion

    //----------------------------------------------------------------------------------------------//
    //region Listeners
    //----------------------------------------------------------------------------------------------//

    private View.OnClickListener SAVE_CLICK = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Hides the keyboard first so it does not linger when a toast is shown or the dialog
            // closes.
            toolKit.inputManager.hideSoftInputFromWindow(etAccessCode.getWindowToken(), 0);

            String access = etAccessCode.getText().toString().trim();

            if(StringUtil.isGoodString(access))
            {
                // A code such as "abc12" (5 characters) shows a toast and returns with the dialog
                // still open; "abc123" passes.
                if(access.length() < 6)
                {
                    toolKit.shortToast("Album ID must be at least 6 characters in length. ");
                    return;
                }

                listener.onAccessCodeSelected(access);
            }
            else
            {
                // A negative index means no row is selected, e.g. after the field was tapped and
                // then left empty.
                if(segmentedControl.getSelected() < 0)
                {
                    toolKit.shortToast("Please select an Album ID or enter your own.");
                    return;
                }
                else
                {
                    // The selected child index is used directly as the suggestions index, relying
                    // on the row order from onCreate.
                    String text = suggestions.get(segmentedControl.getSelected());
                    listener.onAccessCodeSelected(text);
                }
            }

            // Reached only after the listener was called; both early returns keep the dialog open
            // for another attempt.
            dismiss();
        }
    };

    private View.OnClickListener CUSTOM_CLICK = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Without this, an emptied field would fall back to a row chosen earlier instead of
            // prompting for a choice.
            segmentedControl.clearSelections();
        }
    };

    private Segment.overideOnClickListener ACCESS_CODE_SELECTED = new Segment.overideOnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Runs after the row has selected itself; emptying the field makes SAVE_CLICK take the
            // row branch.
            toolKit.inputManager.hideSoftInputFromWindow(etAccessCode.getWindowToken(), 0);
            etAccessCode.setText("");
        }
    };

    //endregion

    //----------------------------------------------------------------------------------------------//
    //region Data Setters
    //----------------------------------------------------------------------------------------------//

    public void setData(List<String> suggestions)
    {
        // Appends to the existing list, so a second call adds entries after the first ones, which
        // onStart never shows if eight were already present.
        this.suggestions.addAll(suggestions);
    }

    //endregion

    //----------------------------------------------------------------------------------------------//
    //region Helpers
    //----------------------------------------------------------------------------------------------//

    @Override
    public void show()
    {
        // With no suggestions the dialog is never shown, so the listener is never called.
        if(!suggestions.isEmpty())
        {
            super.show();
        }
    }

    //endregion

    //----------------------------------------------------------------------------------------------//
    //region Interface
    //----------------------------------------------------------------------------------------------//

    public interface AccessCodeSelectedListener
    {
        /**
         * Receives either the trimmed custom code or the chosen suggestion string as stored.
         */
        public void onAccessCodeSelected(String accessCode);
    }

    //endregion
}
