/*
 * Builds and fills one notification row of an album list. The ViewHolder wraps a NotificationView,
 * a vertical LinearLayout that puts a horizontal top row above a thin divider; the top row holds
 * an icon column, a text column and a thumbnail column. Sizes, colors, typeface and layout params
 * are computed in ViewDimensions from a ToolKit and handed to each NotificationView. setData
 * stores a Notification and calls refresh, which sets the background, icon glyph, thumbnail,
 * message text and elapsed-time label from the notification's fields. recycle blanks the row
 * again, and clicks are forwarded to an AlbumActionListener along with the view itself.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.Notification;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NotificationType;
import com.galtatec.PhotoApp.Common.Views.AsyncImageView;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumAction;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumActionListener;

/**
 * Binding and recycling both cast itemView to NotificationView; the casts hold because the only
 * constructor takes a NotificationView.
 */
public class NotificationViewHolder extends AbstractAlbumViewHolder {

    protected NotificationViewHolder(NotificationView itemView) {
        super(itemView);
    }

    /**
     * The ToolKit is passed through because setCommentText needs it to load the string resources
     * that join the sender name to the message.
     */
    public void setData(Notification notification, ToolKit toolKit) {
        ((NotificationView)itemView).setData(notification, toolKit);
    }

    /**
     * Clears the reused row so it does not keep the previous notification's text, thumbnail or
     * unread background.
     */
    @Override
    public void recycle() {
        ((NotificationView)itemView).recycle();
    }

    /**
     * Holds every value scaled through ToolKit.size, plus colors and the typeface, computed once
     * in the constructor and only read afterwards.
     */
    public static class ViewDimensions {

        public final int paddingTop;

        /**
         * These sizes are already converted by toolKit.size, so NotificationView applies them with
         * COMPLEX_UNIT_PX to avoid scaling them a second time.
         */
        public final int timeTextSize;
        public final int textSize;

        public final int elapsedColor;
        public final int dividerColor;
        public final int unreadColor;

        public final Typeface noteTypeface;

        /**
         * Each params field is applied to the NotificationView child that has the same name.
         */
        public final LinearLayout.LayoutParams flIcon;
        public final FrameLayout.LayoutParams iconNote;
        public final LinearLayout.LayoutParams llContent;
        public final LinearLayout.LayoutParams flMedia;
        public final FrameLayout.LayoutParams imgMedia;
        public final LinearLayout.LayoutParams divider;

        /**
         * Splits toolKit.dim.width into three columns: the icon and media columns each get
         * size(56), and the text column gets the remainder.
         */
        public ViewDimensions(ToolKit toolKit) {

            int iconWidth = toolKit.size(56.0F);
            int mediaWidth = iconWidth;
            // For example, with a width of 1080 and size(56) returning 168, the text column is
            // 1080 - 168 - 168 = 744.
            int commentWidth = toolKit.dim.width - iconWidth - mediaWidth;

            paddingTop = toolKit.size(12.0F);

            timeTextSize = toolKit.size(14.0F);
            textSize = toolKit.size(16.0F);

            flIcon = LayoutHelper.paramsL(iconWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The icon has a fixed width of size(26) and sits at the top of its column, centered
            // horizontally.
            iconNote = LayoutHelper.paramsF(toolKit.size(26.0F), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            llContent = LayoutHelper.paramsL(commentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            flMedia = LayoutHelper.paramsL(mediaWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The thumbnail is a square of size(40) pinned to the top right of the media column.
            imgMedia = LayoutHelper.paramsF(toolKit.size(40.0F), toolKit.size(40.0F), 0,0, toolKit.size(8.0F), 0, Gravity.RIGHT | Gravity.TOP);
            divider = LayoutHelper.paramsL(ViewGroup.LayoutParams.MATCH_PARENT, toolKit.size(1.0F));

            // These colors are used by refresh for the elapsed-time label, the divider of an
            // unread row and the background of an unread row.
            elapsedColor = toolKit.getColor(2131296274);
            dividerColor = toolKit.getColor(2131296273);
            unreadColor = toolKit.getColor(2131296275);

            noteTypeface = toolKit.fontLight();
        }
    }

    public static class NotificationView extends LinearLayout {

        /**
         * Kept so refresh and setCommentText can read the colors and typeface after construction.
         */
        public final ViewDimensions dimensions;

        /**
         * The currently bound item; setData sets it, and recycle sets it back to null.
         */
        public Notification notification;

        public final LinearLayout llTop;

        public final FrameLayout flIcon;
        public final Icon iconNote;

        public final LinearLayout llContent;
        public final TextView lblNotification;
        public final TextView lblElapsedTime;

        public final FrameLayout flMedia;
        public final AsyncImageView imgMedia;

        public final View divider;

        public final TextView lblDetails;

        /**
         * Creates every child through the ToolKit and applies the shared params. It then nests
         * them: iconNote in flIcon, both labels in llContent, imgMedia in flMedia, the three
         * columns side by side in llTop, and llTop above the divider.
         */
        public NotificationView(ToolKit toolKit,
                                final ViewDimensions dimensions,
                                final AlbumActionListener albumActionListener) {
            super(toolKit.context);

            this.dimensions = dimensions;

            this.llTop = toolKit.newLinearLayout();

            this.flIcon = toolKit.newFrameLayout();
            this.iconNote = toolKit.newIcon();

            this.llContent = toolKit.newLinearLayout();
            this.lblNotification = toolKit.newTextView();
            this.lblElapsedTime = toolKit.newTextView();

            this.flMedia = toolKit.newFrameLayout();
            this.imgMedia = toolKit.newAsyncImageView();

            this.divider = toolKit.newView();

            this.lblDetails = null;

            // Vertical orientation stacks the divider under the top row.
            setOrientation(VERTICAL);

            this.llTop.setOrientation(HORIZONTAL);
            // Only top padding is set, so each row's content starts paddingTop below the row above
            // it.
            this.llTop.setPadding(0, dimensions.paddingTop, 0, 0);

            this.flIcon.setLayoutParams(dimensions.flIcon);
            this.iconNote.setLayoutParams(dimensions.iconNote);
            this.iconNote.setTextColor(Color.WHITE);

            this.llContent.setLayoutParams(dimensions.llContent);
            this.llContent.setOrientation(VERTICAL);
            this.llContent.setGravity(Gravity.LEFT | Gravity.TOP);

            this.lblNotification.setTypeface(dimensions.noteTypeface);
            this.lblNotification.setTextColor(Color.WHITE);
            this.lblNotification.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.textSize);
            this.lblElapsedTime.setTypeface(dimensions.noteTypeface);
            this.lblElapsedTime.setTextColor(dimensions.elapsedColor);
            this.lblElapsedTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.timeTextSize);

            this.flMedia.setLayoutParams(dimensions.flMedia);
            this.imgMedia.setLayoutParams(dimensions.imgMedia);
            // With the spinner off and center-crop scaling, the thumbnail fills its square with no
            // loading indicator.
            this.imgMedia.setLoadingSpinnerEnabled(false);
            this.imgMedia.setScaleType(ImageView.ScaleType.CENTER_CROP);

            this.divider.setLayoutParams(dimensions.divider);

            this.flIcon.addView(iconNote);
            this.llContent.addView(lblNotification);
            this.llContent.addView(lblElapsedTime);
            this.flMedia.addView(imgMedia);

            this.llTop.addView(flIcon);
            this.llTop.addView(llContent);
            this.llTop.addView(flMedia);

            addView(llTop);
            addView(divider);

            // A click handler is registered only when a listener exists, and it passes this view
            // so the receiver gets the row that was tapped.
            if (albumActionListener != null) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        albumActionListener.onAction(AlbumAction.CLICK_NOTIFICATION, NotificationView.this);
                    }
                });
            }
        }

        /**
         * Passing null also works: refresh sees no notification and calls recycle.
         */
        public void setData(Notification note, ToolKit toolKit) {
            this.notification = note;
            refresh(toolKit);
        }

        /**
         * Rebuilds every visual from the current notification, so it can be called again after
         * that object's fields change.
         */
        public void refresh(ToolKit toolKit) {
            if (notification == null) {
                recycle();
            } else {
                // type stays null when valueOf throws, for example on a type string that names no
                // NotificationType constant. The exception is swallowed, and setCommentText then
                // falls back to showing the plain comment.
                NotificationType type = null;
                try {
                    type = NotificationType.valueOf(notification.getType());
                } catch (Exception e) {}
                // An unread row gets unreadColor as its background and dividerColor on its
                // divider; a read row has both backgrounds removed.
                if (notification.isRead()) {
                    setBackground(null);
                    this.divider.setBackground(null);
                } else {
                    setBackgroundColor(dimensions.unreadColor);
                    this.divider.setBackgroundColor(dimensions.dividerColor);
                }
                if (type != null) {
                    this.iconNote.setText(type.icon);
                }
                // The thumbnail loads only for a usable URL; otherwise imgMedia is recycled so a
                // reused row does not show an earlier image.
                if (StringUtil.isGoodString(notification.getMediaURL())) {
                    this.imgMedia.setData(notification.getMediaURL());
                } else {
                    this.imgMedia.recycle();
                }
                setCommentText(type, toolKit);
                // An empty elapsed time uses GONE rather than INVISIBLE, so the text column
                // shrinks to the message line alone.
                if (StringUtil.isGoodString(notification.getElapsedTime())) {
                    this.lblElapsedTime.setText(notification.getElapsedTime());
                    this.lblElapsedTime.setVisibility(View.VISIBLE);
                } else {
                    this.lblElapsedTime.setText("");
                    this.lblElapsedTime.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Builds the message as an optional bold sender name, then a resource string, then
         * type-specific text. The bold span covers indices 0 to boldBit.length(): with a
         * 5-character name, characters 0–4 are bold and the rest stay light.
         */
        protected void setCommentText(NotificationType type, ToolKit toolKit) {
            // An unrecognized type shows the comment unstyled, or an empty label when there is no
            // comment.
            if (type == null) {
                if (StringUtil.isGoodString(this.notification.getComment())) {
                    this.lblNotification.setTypeface(dimensions.noteTypeface);
                    this.lblNotification.setText(this.notification.getComment());
                } else {
                    this.lblNotification.setText("");
                }
            } else {
                String boldBit;
                String messageBit;
                switch (type) {
                    // A comment row needs a comment; the sender name and its joining string are
                    // added only when the name is usable.
                    case COMMENT:
                        if (StringUtil.isGoodString(this.notification.getComment())) {
                            this.lblNotification.setTypeface(dimensions.noteTypeface);
                            boldBit = StringUtil.isGoodString(this.notification.getFromFullName()) ? this.notification.getFromFullName() : "";
                            messageBit = StringUtil.isGoodString(boldBit) ? toolKit.getString(2131165594) : "";
                            SpannableStringBuilder spannableString = new SpannableStringBuilder(boldBit+messageBit+ this.notification.getComment());
                            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, boldBit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            this.lblNotification.setText(spannableString, TextView.BufferType.SPANNABLE);
                        } else {
                            this.lblNotification.setText("");
                        }
                        break;
                    // Built the same way as COMMENT, but with a different joining string resource.
                    case ALSO_COMMENT:
                        if (StringUtil.isGoodString(this.notification.getComment())) {
                            this.lblNotification.setTypeface(dimensions.noteTypeface);
                            boldBit = StringUtil.isGoodString(this.notification.getFromFullName()) ? this.notification.getFromFullName() : "";
                            messageBit = StringUtil.isGoodString(boldBit) ? toolKit.getString(2131165593) : "";
                            SpannableStringBuilder spannableString = new SpannableStringBuilder(boldBit+messageBit+ this.notification.getComment());
                            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, boldBit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            this.lblNotification.setText(spannableString, TextView.BufferType.SPANNABLE);
                        } else {
                            this.lblNotification.setText("");
                        }
                        break;
                    // A love row needs the sender name and shows the name plus a resource string,
                    // with no comment appended; without a name the label is empty.
                    case LOVE:
                        if (StringUtil.isGoodString(this.notification.getFromFullName())) {
                            this.lblNotification.setTypeface(dimensions.noteTypeface);
                            boldBit = this.notification.getFromFullName();
                            messageBit = toolKit.getString(2131165596);
                            SpannableStringBuilder spannableString = new SpannableStringBuilder(boldBit+messageBit);
                            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, boldBit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            this.lblNotification.setText(spannableString, TextView.BufferType.SPANNABLE);
                        } else {
                            this.lblNotification.setText("");
                        }
                        break;
                    // A join row shows the name in bold, then a resource string, then the event
                    // title, which becomes an empty string when it is missing.
                    case JOIN:
                        if (StringUtil.isGoodString(this.notification.getFromFullName())) {
                            this.lblNotification.setTypeface(dimensions.noteTypeface);
                            boldBit = this.notification.getFromFullName();
                            messageBit = toolKit.getString(2131165595);
                            String event = StringUtil.isGoodString(this.notification.getEventTitle()) ? this.notification.getEventTitle() : "";
                            SpannableStringBuilder spannableString = new SpannableStringBuilder(boldBit+messageBit+event);
                            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, boldBit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            this.lblNotification.setText(spannableString, TextView.BufferType.SPANNABLE);
                        } else {
                            this.lblNotification.setText("");
                        }
                        break;
                    // Any other known type shows the comment without a bold prefix.
                    default:
                        this.lblNotification.setTypeface(dimensions.noteTypeface);
                        this.lblNotification.setText(StringUtil.isGoodString(this.notification.getComment()) ? this.notification.getComment() : "");
                        break;
                }
            }
        }

        /**
         * Resets the row to blank so a recycled view shows no stale content; the notification
         * field is cleared as well.
         */
        public void recycle() {
            this.notification = null;
            setBackground(null);
            this.iconNote.setText("");
            this.lblNotification.setText("");
            this.lblElapsedTime.setText("");
            this.imgMedia.recycle();
            this.divider.setBackground(null);

        }

        /**
         * Removes only the unread styling and does not change the notification object, so a later
         * refresh shows the row as unread again unless that object now reports isRead.
         */
        public void markRead() {
            setBackground(null);
            this.divider.setBackground(null);
        }
    }
}
