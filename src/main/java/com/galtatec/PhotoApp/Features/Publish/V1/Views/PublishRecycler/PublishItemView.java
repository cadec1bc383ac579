/*
 * Builds one publish row in code: a square thumbnail with a remove icon in its corner, an options
 * column beside it with the event's album title and a hidden filter action, and a caption field
 * with an underline below. setData points the row at a PotentialUpload. The remove and filter
 * clicks pass that same object to the listener, and caption edits are written straight into its
 * uploadInfo.caption. Rows are recycled, so the object they act on changes with each bind.
 */
package com.galtatec.PhotoApp.Features.Publish.V1.Views.PublishRecycler;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Util.Filters;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Common.Views.SimpleSquareAsyncImageView;
import com.galtatec.PhotoApp.Features.Upload.Models.PotentialUpload;
import com.facebook.drawee.drawable.ScalingUtils;

public class PublishItemView extends LinearLayout {
    private final ToolKit toolKit;
    private final PublishAdapter.MultiPublishOptionsListener listener;
    /**
     * The item this row currently shows. It is replaced on every bind and read by all three
     * listeners when they fire.
     */
    private PotentialUpload potentialUpload;

    private LinearLayout llContent;
    private FrameLayout flImage;
    private SimpleSquareAsyncImageView imgView;
    private Icon removeIcon;
    private LinearLayout llOptions;
    private LinearLayout llAlbum;
    private TextView tvAlbum;
    private LinearLayout llFilter;
    private Icon editFilter;
    private TextView tvFilter;
    private LinearLayout llCaption;
    private EditText etCaption;
    private View captionLine;

    public PublishItemView(ToolKit toolKit, PublishAdapter.MultiPublishOptionsListener listener) {
        super(toolKit.context);
        this.toolKit = toolKit;
        this.listener = listener;

        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(VERTICAL);
        // Every pixel value goes through toolKit.size, so it is converted by the toolkit rather
        // than used raw.
        setPadding(toolKit.size(5), toolKit.size(10), 0, toolKit.size(10));
        // The row height is fixed. Padding of 10 at the top and bottom and the 175-high content
        // row take their share first, and the caption block, set to MATCH_PARENT, fills whatever
        // is left.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, toolKit.size(226)));

        llContent = new LinearLayout(getContext());
        llContent.setOrientation(LinearLayout.HORIZONTAL);
        llContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, toolKit.size(175)));
        addView(llContent);

        // The 170-square image frame fits inside the 175-high content row.
        LinearLayout.LayoutParams llParams = new LayoutParams(toolKit.size(170), toolKit.size(170));
        flImage = new FrameLayout(getContext());
        flImage.setLayoutParams(llParams);
        llContent.addView(flImage);

        imgView = new SimpleSquareAsyncImageView(toolKit);
        imgView.setScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
        imgView.setLayoutParams(new FrameLayout.LayoutParams(toolKit.size(170), toolKit.size(170)));
        flImage.addView(imgView);

        // The remove icon sits 5 in from the image's top-left corner. It is added after imgView,
        // so the FrameLayout draws it above the thumbnail.
        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(toolKit.size(22), toolKit.size(22));
        flParams.gravity = Gravity.LEFT | Gravity.TOP;
        flParams.leftMargin = toolKit.size(5);
        flParams.topMargin = toolKit.size(5);
        removeIcon = new Icon(getContext(), 2131165401, -1);
        removeIcon.setLayoutParams(flParams);
        removeIcon.setOnClickListener(REMOVE_CLICK);
        flImage.addView(removeIcon);

        // The options column is 130 wide and as tall as the content row, with its children centred
        // vertically.
        LinearLayout.LayoutParams llParams1 = new LinearLayout.LayoutParams(toolKit.size(130), LinearLayout.LayoutParams.MATCH_PARENT);
        llOptions = new LinearLayout(getContext());
        llOptions.setOrientation(LinearLayout.VERTICAL);
        llOptions.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        llOptions.setLayoutParams(llParams1);
        llContent.addView(llOptions);

        llAlbum = new LinearLayout(toolKit.context);
        llAlbum.setId(108);
        llAlbum.setOrientation(LinearLayout.HORIZONTAL);
        llAlbum.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        llAlbum.setPadding(toolKit.size(7), 0, 0, 0);
        llOptions.addView(llAlbum);

        tvAlbum = new TextView(toolKit.context);
        tvAlbum.setGravity(Gravity.LEFT);
        tvAlbum.setTypeface(Font.REGULAR.get(toolKit.context));
        tvAlbum.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(18));
        tvAlbum.setTextColor(Color.WHITE);
        // The album text comes from the current event, not from the bound upload. It is set once
        // here and does not change across binds, and a null title shows N/A.
        tvAlbum.setText("Album: " + (StaticData.eventData().getEvent(toolKit, null).getTitle() == null ? "N/A" : StaticData.eventData().getEvent(toolKit, null).getTitle()));
        tvAlbum.setLineSpacing(-toolKit.size(4), 1);
        llAlbum.addView(tvAlbum);

        LinearLayout.LayoutParams llParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llParams2.topMargin = toolKit.size(12);
        llFilter = new LinearLayout(toolKit.context);
        llFilter.setId(109);
        llFilter.setOrientation(LinearLayout.HORIZONTAL);
        llFilter.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        llFilter.setLayoutParams(llParams2);
        llFilter.setOnClickListener(FILTER_CLICK);
        llFilter.setPadding(toolKit.size(7), 0, 0, 0);
        llFilter.setVisibility(GONE);

        LinearLayout.LayoutParams llParams3 = new LinearLayout.LayoutParams(toolKit.size(20), toolKit.size(20));
        llParams3.rightMargin = toolKit.size(7);
        editFilter = new Icon(toolKit.context, 2131165486, Color.parseColor("#CCFFFFFF"));
        editFilter.setLayoutParams(llParams3);
        llFilter.addView(editFilter);

        tvFilter = new TextView(toolKit.context);
        tvFilter.setGravity(Gravity.CENTER);
        tvFilter.setTypeface(Font.REGULAR.get(toolKit.context));
        tvFilter.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(18));
        tvFilter.setTextColor(Color.WHITE);
        tvFilter.setText("Filter");
        llFilter.addView(tvFilter);

        llCaption = new LinearLayout(getContext());
        llCaption.setId(107);
        llCaption.setOrientation(LinearLayout.VERTICAL);
        llCaption.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        llCaption.setLayoutParams(LayoutHelper.paramsL(-1, -1, 0, toolKit.size(4), 0, 0));
        llCaption.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        llCaption.setPadding(toolKit.size(7), 0, toolKit.size(7), 0);
        addView(llCaption);

        etCaption = new EditText(toolKit.context);
        // Clearing the background removes the default EditText underline; captionLine below draws
        // a 1-high white line in its place.
        etCaption.setBackground(null);
        etCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(18));
        etCaption.setTextColor(Color.WHITE);
        etCaption.setHintTextColor(Color.parseColor("#66FFFFFF"));
        etCaption.setHint("Caption");
        etCaption.setTypeface(Font.REGULAR.get(toolKit.context));
        etCaption.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        etCaption.setPadding(0, 0, 0, 0);
        // Filters.mediaCaption limits what can be entered, and CAPTION_LISTENER then copies each
        // accepted change into the bound upload.
        etCaption.addTextChangedListener(CAPTION_LISTENER);
        etCaption.setFilters(Filters.mediaCaption);
        llCaption.addView(etCaption);

        LinearLayout.LayoutParams llParams4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, toolKit.size(1));
        captionLine = new View(toolKit.context);
        captionLine.setBackgroundColor(Color.WHITE);
        captionLine.setLayoutParams(llParams4);
        llCaption.addView(captionLine);

    }

    /**
     * Called on every bind. potentialUpload must be assigned before setText, because setText fires
     * CAPTION_LISTENER, and the text then goes into the new item rather than the previous one.
     * When StringUtil.isGoodString rejects the caption, the field is set to empty. That stops a
     * recycled row from keeping the last item's text, and through the listener it also stores an
     * empty caption on this item.
     */
    public void setData(PotentialUpload upload) {
        potentialUpload = upload;
        imgView.setData(potentialUpload.getThumbnailFile());
        if(StringUtil.isGoodString(potentialUpload.uploadInfo.caption)){
            etCaption.setText(potentialUpload.uploadInfo.caption);
        }else{
            etCaption.setText("");
        }
    }

    /**
     * Reports whichever item is bound when the click happens. The row itself does not change the
     * list.
     */
    private View.OnClickListener REMOVE_CLICK = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onItemDeleted(potentialUpload);
        }
    };

    /**
     * Passes the bound item to the listener, which handles the filtering.
     */
    private View.OnClickListener FILTER_CLICK = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onImageFiltered(potentialUpload);
        }
    };

    private TextWatcher CAPTION_LISTENER = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Runs after every edit, including the setText in setData, and overwrites the bound
        // upload's caption with the full current text, so there is no separate save step.
        @Override
        public void afterTextChanged(Editable s) {
            Log.d(".Photo.Debug.Caption", "after textChange: " + s.toString());
            String captionString = s.toString();
            potentialUpload.uploadInfo.caption = captionString;
        }
    };

}
