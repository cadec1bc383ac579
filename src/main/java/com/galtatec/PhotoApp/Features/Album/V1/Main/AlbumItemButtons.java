/*
 * Builds the action row under an album item: love and comment buttons on the left, and tag and
 * settings buttons on the right, each a FrameLayout wrapping an Icon. All four frames share one
 * click listener, which matches the clicked view by identity and forwards the matching AlbumAction
 * with the currently bound data object. ViewDimensions is built once from a ToolKit and holds the
 * sizes, colors, layout params and SMS capability, so many rows can share it. setData binds a row
 * to an item and recycle resets it for reuse. setLoved and applyLoved keep the love icon's glyph
 * and color in step with isLoved.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Util.DeviceUtil;
import com.galtatec.PhotoApp.Common.Views.Icon;

@SuppressWarnings("all")
public class AlbumItemButtons extends FrameLayout {
    protected final int buttonColor;
    protected final int buttonColorLoved;
    protected final AlbumActionListener listener;
    protected final LinearLayout llLeft;
    protected final FrameLayout flLoves;
    protected final Icon iconLoves;
    protected final FrameLayout flComment;
    protected final Icon iconComment;
    protected final FrameLayout flTag;
    protected final Icon iconTag;
    protected final FrameLayout flSettings;
    protected final Icon iconSettings;
    /**
     * Opaque item handed back with every action; it is null after recycle, so a click on a
     * recycled row would pass null.
     */
    protected Object data;
    protected boolean isLoved = false;
    protected boolean showSettings = true;
    /**
     * One listener instance serves all frames; the frames, not the icons, are the click targets,
     * so the whole frame area responds.
     */
    protected final OnClickListener ON_CLICK = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == flLoves) {
                listener.onAction(AlbumAction.PERFORM_TOGGLE_LOVE, data);
            } else if (v == flComment) {
                listener.onAction(AlbumAction.SHOW_COMMENTS, data);
            } else if (v == flSettings) {
                Log.d("Photo.Debug.Album", "flSettings click");
                listener.onAction(AlbumAction.SHOW_SETTINGS, data);
            } else if (v == flTag) {
                listener.onAction(AlbumAction.TAG_FEED_MEDIA, data);
            }
        }
    };

    public AlbumItemButtons(ToolKit tk, ViewDimensions viewDimensions, AlbumActionListener listener) {
        super(tk.context);

        this.listener = listener;

        buttonColor = viewDimensions.buttonColor;
        buttonColorLoved = viewDimensions.buttonColorLoved;

        llLeft = tk.newLinearLayout();

        flLoves = tk.newFrameLayout();
        iconLoves = tk.newIcon();

        flComment = tk.newFrameLayout();
        iconComment = tk.newIcon();

        flTag = tk.newFrameLayout();
        iconTag = tk.newIcon();

        flSettings = tk.newFrameLayout();
        iconSettings = tk.newIcon();

        this.setLayoutParams(viewDimensions.paramsMain);

        llLeft.setLayoutParams(viewDimensions.paramsLlLeft);
        llLeft.setOrientation(LinearLayout.HORIZONTAL);

        flLoves.setLayoutParams(viewDimensions.paramsFlLoves);
        iconLoves.setLayoutParams(viewDimensions.paramsIconLoves);

        flComment.setLayoutParams(viewDimensions.paramsFlComments);
        iconComment.setLayoutParams(viewDimensions.paramsIconComments);
        iconComment.setTextColor(buttonColor);
        iconComment.setText(2131165480);

        flTag.setLayoutParams(viewDimensions.paramsFlTag);
        iconTag.setLayoutParams(viewDimensions.paramsIconTag);
        iconTag.setTextColor(buttonColor);
        iconTag.setText(2131165477);

        flSettings.setLayoutParams(viewDimensions.paramsFLSettings);
        iconSettings.setLayoutParams(viewDimensions.paramsIconSettings);
        iconSettings.setTextColor(buttonColor);
        iconSettings.setText(2131165431);

        // With a null listener no click handlers are attached at all, so the buttons render but do
        // nothing.
        if (listener != null) {
            flLoves.setOnClickListener(ON_CLICK);
            flComment.setOnClickListener(ON_CLICK);
            flTag.setOnClickListener(ON_CLICK);
            flSettings.setOnClickListener(ON_CLICK);
        }

        flLoves.addView(iconLoves);
        flComment.addView(iconComment);
        flTag.addView(iconTag);
        flSettings.addView(iconSettings);

        // Love and comment sit in llLeft, whose gravity is LEFT; tag and settings are added
        // straight into this FrameLayout with RIGHT gravity.
        llLeft.addView(flLoves);
        llLeft.addView(flComment);
        addView(llLeft);
        // The tag frame joins the hierarchy only when the device can send SMS and the event is
        // admin-owned or lets guests invite. Otherwise it stays detached for the life of this row,
        // whatever setData later does to its visibility.
        if(viewDimensions.canSMS && (StaticData.eventData().getEvent(tk,null).isAdmin() || StaticData.eventData().getEvent(tk,null).isGuestCanInvite())){
            addView(flTag);
        }
        addView(flSettings);

        // Sets the initial love glyph and color for the default isLoved of false.
        applyLoved();
    }

    public void setData(Object data, boolean isLoved, boolean showSettings) {
        this.data = data;
        // A null item routes to recycle instead of binding.
        if (this.data == null) {
            this.recycle();
        } else {
            this.isLoved = isLoved;
            this.showSettings = showSettings;

            applyLoved();
            flSettings.setVisibility(showSettings ? View.VISIBLE : View.GONE);
            // Tag visibility is recomputed on each bind from the current event's admin and invite
            // flags.
            if(StaticData.eventData().getEvent(null,null).isGuestCanInvite() || StaticData.eventData().getEvent(null,null).isAdmin()){
                flTag.setVisibility(View.VISIBLE);
            }else{
                flTag.setVisibility(View.GONE);
            }

            // Listeners are re-attached on every bind because recycle clears them.
            if (listener != null) {
                flLoves.setOnClickListener(ON_CLICK);
                flComment.setOnClickListener(ON_CLICK);
                flSettings.setOnClickListener(ON_CLICK);
                // The tag frame gets its listener only when inviting is allowed; otherwise it
                // keeps whatever it had, which is null after a recycle.
                if(StaticData.eventData().getEvent(null,null).isGuestCanInvite() || StaticData.eventData().getEvent(null,null).isAdmin())
                flTag.setOnClickListener(ON_CLICK);
            }
            this.setVisibility(View.VISIBLE);
        }
    }

    public void recycle() {
        // INVISIBLE rather than GONE keeps the row's layout space, so the item's height does not
        // jump while it is unbound.
        this.setVisibility(View.INVISIBLE);
        this.isLoved = false;
        this.showSettings = true;
        this.data = null;

        applyLoved();
        // Both right-side frames go back to visible, matching the reset showSettings default of
        // true.
        flSettings.setVisibility(View.VISIBLE);
        flTag.setVisibility(View.VISIBLE);

        if (listener != null) {
            flLoves.setOnClickListener(null);
            flComment.setOnClickListener(null);
            flSettings.setOnClickListener(null);
            flTag.setOnClickListener(null);
        }
    }

    /**
     * Updates only the love state without rebinding the row, for example after a toggle action
     * completes.
     */
    public void setLoved(boolean isLoved) {
        this.isLoved = isLoved;
        this.applyLoved();
    }

    /**
     * Both the color and the glyph switch together, so a loved item shows a different icon as well
     * as a different tint.
     */
    protected void applyLoved() {
        iconLoves.setTextColor(isLoved ? buttonColorLoved : buttonColor);
        iconLoves.setText(isLoved ? 2131165441 : 2131165440);
    }

    /**
     * Shared, precomputed measurements and colors for every AlbumItemButtons row built from the
     * same ToolKit.
     */
    public static class ViewDimensions {
        public final int sidePadding;
        public final int buttonColor;
        public final int buttonColorLoved;
        public final LinearLayout.LayoutParams paramsMain;
        public final FrameLayout.LayoutParams paramsLlLeft;
        public final LinearLayout.LayoutParams paramsFlLoves;
        public final FrameLayout.LayoutParams paramsIconLoves;
        public final LinearLayout.LayoutParams paramsFlComments;
        public final FrameLayout.LayoutParams paramsIconComments;
        public final FrameLayout.LayoutParams paramsFlTag;
        public final FrameLayout.LayoutParams paramsIconTag;
        public final FrameLayout.LayoutParams paramsFLSettings;
        public final FrameLayout.LayoutParams paramsIconSettings;
        public final boolean canSMS;

        public ViewDimensions(ToolKit tk) {
            int iconDim = tk.size(24);
            sidePadding = tk.size(8);
            buttonColor = tk.getColor(2131296262);
            buttonColorLoved = tk.getColor(2131296264);
            // Row height is feedPartHeight less tk.size(6); the button frames use the same height
            // so they fill the row vertically.
            paramsMain = LayoutHelper.paramsL(LayoutParams.MATCH_PARENT, tk.dim.feedPartHeight - tk.size(6));
            paramsLlLeft = LayoutHelper.paramsFWrapWrap();
            paramsLlLeft.gravity = Gravity.LEFT;
            paramsFlLoves = LayoutHelper.paramsL(tk.dim.feedPartHeight, tk.dim.feedPartHeight - tk.size(6));
            paramsIconLoves = LayoutHelper.paramsF(iconDim, iconDim, Gravity.CENTER);
            paramsFlComments = LayoutHelper.paramsL(tk.dim.feedPartHeight, tk.dim.feedPartHeight - tk.size(6));
            paramsIconComments = LayoutHelper.paramsF(iconDim, iconDim, Gravity.CENTER);
            // The right margin pushes the tag frame left of the settings frame. If feedPartHeight
            // were 48 and tk.size(5) were 5, the margin would be 53: one settings-frame width plus
            // a 5-unit gap.
            paramsFlTag = LayoutHelper.paramsF(tk.dim.feedPartHeight, tk.dim.feedPartHeight - tk.size(6), 0, 0, tk.dim.feedPartHeight + tk.size(5), 0, Gravity.RIGHT);
            paramsIconTag = LayoutHelper.paramsF(iconDim, iconDim, Gravity.CENTER);
            paramsFLSettings = LayoutHelper.paramsF(tk.dim.feedPartHeight, tk.dim.feedPartHeight - tk.size(6), Gravity.RIGHT);
            paramsIconSettings = LayoutHelper.paramsF(iconDim, iconDim, Gravity.CENTER);
            // SMS capability is checked once here, not per row or per bind.
            canSMS = DeviceUtil.canSMS(tk.context);
        }
    }


}
