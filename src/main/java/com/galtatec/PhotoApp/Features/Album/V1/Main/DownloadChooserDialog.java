/*
 * Offers the download sizes of one Media in a dialog anchored to the bottom of the screen.
 * show(Media) stores the item and opens the dialog; onCreate builds the container and title row
 * once, and onStart rebuilds the option rows every time the dialog is shown. Photos get one row
 * per distinct width and height among their media details, and videos a single row for their video
 * format. Tapping a row passes the media and chosen format to the DownloadOptionListener. A media
 * with no details dismisses the dialog as soon as it starts.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Views.SafeDialog;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Media.V1.Media;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaFormat;

import java.util.HashMap;

public class DownloadChooserDialog extends SafeDialog {

    final ToolKit toolKit;

    final DownloadOptionListener listener;

    protected LinearLayout llMain;

    protected Media media;
    DownloadOptionView header;

    public DownloadChooserDialog(ToolKit toolKit, DownloadOptionListener listener) {
        super(toolKit.context);

        this.toolKit = toolKit;
        this.listener = listener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window spans the toolkit's screen width, wraps its content height, dims what is
        // behind it by half and sits at the bottom centre.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = toolKit.dim.width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.5f;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        getWindow().setAttributes(lp);
        // Clearing these two flags lets the dialog window take focus and interact with the input
        // method.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().getAttributes().windowAnimations = 2131558428;

        llMain = new LinearLayout(getContext());
        llMain.setBackgroundResource(2130837575);
        llMain.setGravity(Gravity.TOP);
        llMain.setOrientation(LinearLayout.VERTICAL);
        setContentView(llMain);

        // The title row is built once here and re-added on each onStart after the container is
        // cleared.
        header = new DownloadOptionView(toolKit, "Select a download size");

    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart follows onCreate, so llMain and header exist here. The container is cleared
        // first so that reopening the dialog doesn't duplicate rows.
        if(media != null && media.getMediaDetails() != null && !media.getMediaDetails().isEmpty()) {
            llMain.removeAllViews();
            llMain.addView(header);
            if (!media.isVideo()) {
                // Formats are keyed by "WIDTHXHEIGHT", so two 1080X720 formats become one row,
                // with the later one winning; the HashMap gives the rows no defined order.
                final HashMap<String, MediaFormat> formatMap = new HashMap<>();
                for (MediaFormat format : media.getMediaDetails()) {
                    formatMap.put(String.valueOf(format.getWidth()) + "X" + String.valueOf(format.getHeight()), format);
                }
                for (MediaFormat format : formatMap.values()) {
                    llMain.addView(new DownloadOptionView(toolKit, media, format, listener));
                }
            } else {
                final MediaFormat format = media.getVideoFormat();
                if (format != null) {
                    llMain.addView(new DownloadOptionView(toolKit, media, format, listener));
                }
            }



        } else {
            // No details means nothing to offer, so the dialog closes right after starting.
            dismiss();
        }
    }

    /**
     * Stores the media even when null, but opens the dialog only for a non-null one.
     */
    public void show(Media media) {
        this.media = media;

        if(this.media != null)
            super.show();
    }

    @Override
    public void show() {

        if(media != null)
            super.show();
    }

    /**
     * The text-only constructor makes the title row with no divider. The other constructor makes a
     * tappable option row labelled "width X height" with a 320-unit divider beneath it.
     */
    public static class DownloadOptionView extends LinearLayout {

        public final TextView lbl;
        public final View divider;

        public DownloadOptionView(ToolKit toolKit, String text) {
            super(toolKit.context);

            lbl = toolKit.newTextView();
            divider = null;

            int tvSize = toolKit.size(40);

            LayoutParams llTvParams = new LayoutParams(LayoutParams.MATCH_PARENT, tvSize);

            lbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(20));
            lbl.setTypeface(toolKit.fontLight());
            lbl.setTextColor(toolKit.getColor(2131296337));
            lbl.setGravity(Gravity.CENTER);
            lbl.setLayoutParams(llTvParams);

            lbl.setText(text);
            lbl.setBackgroundColor(toolKit.getColor(2131296285));

            addView(lbl);
        }

        public DownloadOptionView(ToolKit toolKit, final Media media, final MediaFormat format, final DownloadOptionListener listener) {
            super(toolKit.context);

            lbl = toolKit.newTextView();
            divider = toolKit.newView();

            int tvSize = toolKit.size(40);
            int lineSize =  toolKit.size(1);

            LayoutParams llTvParams = new LayoutParams(LayoutParams.MATCH_PARENT, tvSize);

            LayoutParams llLineParams = new LayoutParams(toolKit.size(320), lineSize);

            lbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(20));
            lbl.setTypeface(toolKit.fontLight());
            lbl.setTextColor(Color.WHITE);
            lbl.setGravity(Gravity.CENTER);
            lbl.setLayoutParams(llTvParams);

            lbl.setText(String.valueOf(format.getWidth()) + " X " + String.valueOf(format.getHeight()));
            divider.setBackgroundColor(toolKit.getColor(2131296333));
            divider.setLayoutParams(llLineParams);

            addView(lbl);
            addView(divider);

            // The click handler is attached only when listener, media and format are all non-null;
            // otherwise the row is shown but does nothing when tapped.
            if(listener != null && media != null && format != null) {
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onDownloadSelected(media, format);
                    }
                });
            }
        }


    }

    abstract public interface DownloadOptionListener {
        void onDownloadSelected(Media media, MediaFormat format);
    }

}
