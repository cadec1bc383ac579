/*
 * Shows the comments for one media item on a screen built entirely in code: a black header with
 * the comment count, a reverse-ordered list filled by CommentAdapter, and a footer row with a
 * single-line text box and a send icon. The caller must hand over the media, its list, the current
 * user and the viewer views through the static setData before starting the activity, and onCreate
 * finishes at once if media, currentUser or mediaList is missing. Typed text goes through
 * addComment to the adapter, which reports count changes back so the header keeps in step. Back
 * clears the static fields, so the next launch needs fresh data.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PhotoLinearLayoutManager;
import android.support.v7.widget.PhotoRecyclerView;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.R;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.Models.Media.V1.Media;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaList;
import com.galtatec.PhotoApp.Common.Models.Users.V1.User;
import com.galtatec.PhotoApp.Common.Util.Filters;
import com.galtatec.PhotoApp.Common.Views.HeaderFooterRecyclerView;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.MediaPhotoViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.MediaVideoViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.UploadPhotoViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Views.Comment.CommentAdapter;

public class AlbumCommentActivity extends AbstractActivity {
    // Handed over through setData before the activity is started; cleared on back.
    public static String event_id;
    public static Media media;
    public static User currentUser;
    public static MediaList mediaList;
    /**
     * The three viewer views are passed straight to the adapter; onCreate does not check them for
     * null, so any of them may be absent.
     */
    public static MediaPhotoViewHolder.MediaPhotoView mediaPhotoView;
    public static UploadPhotoViewHolder.UploadPhotoView uploadPhotoView;
    public static MediaVideoViewHolder.MediaVideoView mediaVideoView;

    /**
     * Stores references in static fields shared by every instance, so a second call before the
     * screen opens overwrites the first. Each value's nullness is logged at verbose level to help
     * trace a launch that closes immediately.
     */
    public static void setData(String _event_id, Media _media, User _currentUser, MediaList _mediaList,
                               MediaPhotoViewHolder.MediaPhotoView _mediaPhotoView, UploadPhotoViewHolder.UploadPhotoView _uploadPhotoView,
                               MediaVideoViewHolder.MediaVideoView _mediaVideoView) {
        event_id = _event_id;
        media = _media;
        currentUser = _currentUser;
        mediaList = _mediaList;
        mediaPhotoView = _mediaPhotoView;
        uploadPhotoView = _uploadPhotoView;
        mediaVideoView = _mediaVideoView;

        Log.v("Photo.Debug.Album", "AlbumCommentActivity setData event_id null: " + (event_id == null));
        Log.v("Photo.Debug.Album", "AlbumCommentActivity setData media null: " + (media == null));
        Log.v("Photo.Debug.Album", "AlbumCommentActivity setData currentUser null: " + (currentUser == null));
        Log.v("Photo.Debug.Album", "AlbumCommentActivity setData mediaList null: " + (mediaList == null));
        Log.v("Photo.Debug.Album", "AlbumCommentActivity setData mediaPhotoView null: " + (mediaPhotoView == null));
        Log.v("Photo.Debug.Album", "AlbumCommentActivity setData uploadPhotoView null: " + (uploadPhotoView == null));
    }

    @Override
    public void onBackPressed() {
        // A back press while typing only dismisses the keyboard and keeps the screen open; the
        // next press clears the handed-over data and closes.
        if (isKeyboardRaised()) {
            lowerKeyboard();
        } else {
            // Only this path resets the statics. Leaving the screen any other way keeps the
            // references until setData or a later back press replaces them.
            event_id = null;
            media = null;
            currentUser = null;
            mediaList = null;
            mediaPhotoView = null;
            mediaVideoView = null;
            uploadPhotoView = null;
            super.onBackPressed();
        }
    }

    HeaderFooterRecyclerView mainLayout;
    TextView lblHeader;
    LinearLayout llAddComment;
    FrameLayout flSend;
    EditText txtComment;
    Icon iconSend;
    PhotoRecyclerView photoRecyclerView;
    LinearLayout llContent;

    CommentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // event_id and the three views are not part of this check; without media, user and list
        // there is nothing to show, so the activity closes without building any views.
        if (media != null && currentUser != null && mediaList != null) {
            mainLayout = new HeaderFooterRecyclerView(toolKit);
            lblHeader = toolKit.newTextView();
            llAddComment = toolKit.newLinearLayout();
            flSend = toolKit.newFrameLayout();
            txtComment = toolKit.newEditText();
            iconSend = toolKit.newIcon();

            // The list is the inner RecyclerView of HeaderFooterRecyclerView, whose header and
            // footer containers receive the label and the input row below.
            photoRecyclerView = mainLayout.recyclerView;

            llContent = toolKit.newLinearLayout();
            llContent.setOrientation(LinearLayout.VERTICAL);
            llContent.setLayoutParams(LayoutHelper.paramsScroll());
            llContent.setGravity(Gravity.CENTER);

            lblHeader.setLayoutParams(LayoutHelper.paramsF(ViewGroup.LayoutParams.WRAP_CONTENT, toolKit.dim.headerHeight, Gravity.CENTER));
            lblHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(22f));
            lblHeader.setTextColor(Color.WHITE);
            lblHeader.setGravity(Gravity.CENTER);
            lblHeader.setTypeface(toolKit.fontLight());
            // Singular only for exactly one: 0 gives "0 Comments", 1 gives "1 Comment", 5 gives "5
            // Comments".
            lblHeader.setText(media.getCommentsCount() + (media.getCommentsCount() != 1 ? " Comments" : " Comment"));

            llAddComment.setLayoutParams(LayoutHelper.paramsF(ViewGroup.LayoutParams.MATCH_PARENT, toolKit.dim.navBarHeight));
            llAddComment.setOrientation(LinearLayout.HORIZONTAL);
            llAddComment.setBackgroundColor(Color.WHITE);

            flSend.setLayoutParams(LayoutHelper.paramsL(toolKit.dim.navBarHeight, toolKit.dim.navBarHeight));
            // The text box takes the screen width minus one square send cell, so the pair fills
            // the row exactly; with a width of 1080 and navBarHeight 144, the box is 936 wide and
            // the cell 144.
            txtComment.setLayoutParams(LayoutHelper.paramsL(toolKit.dim.width - toolKit.dim.navBarHeight, ViewGroup.LayoutParams.MATCH_PARENT));
            txtComment.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            txtComment.setPadding(toolKit.size(12f), 0, toolKit.size(12f), 0);
            txtComment.setTypeface(toolKit.fontLight());
            txtComment.setHint("Add a comment...");
            txtComment.setBackground(null);
            txtComment.setFilters(Filters.mediaComment);
            txtComment.setSingleLine();

            iconSend.setLayoutParams(LayoutHelper.paramsF(toolKit.size(20f), toolKit.size(20f), Gravity.CENTER));
            iconSend.setTextColor(toolKit.getColor(R.color.steel));
            iconSend.setText(R.string.fa_paper_plane);

            mainLayout.header.setBackgroundColor(Color.BLACK);
            mainLayout.header.addView(lblHeader);

            flSend.addView(iconSend);
            llAddComment.addView(txtComment);
            llAddComment.addView(flSend);

            mainLayout.footer.addView(llAddComment);

            photoRecyclerView.setBackgroundColor(toolKit.getColor(R.color.platinumMore));
            photoRecyclerView.setBackgroundResource(R.drawable.tactile_platinum);
            photoRecyclerView.setHasFixedSize(false);

            PhotoLinearLayoutManager linearLayoutManager = new PhotoLinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            // Reverse layout puts adapter position 0 at the bottom of the list, next to the input
            // row.
            linearLayoutManager.setReverseLayout(true);
            adapter = new CommentAdapter(toolKit, event_id, media, currentUser, mediaList, mediaPhotoView, uploadPhotoView, mediaVideoView, photoRecyclerView);
            // The listener is set before init() is called, so any count change the adapter reports
            // while loading reaches the header.
            adapter.setCommentCountChangedListener(COMMENT_COUNT_CHANGED_LISTENER);
            photoRecyclerView.setLayoutManager(linearLayoutManager);
            photoRecyclerView.setAdapter(adapter);

            // The layout is attached to the content view before the adapter starts loading.
            toolKit.contentView.getContentView().addView(mainLayout.contentView);
            adapter.init();

            iconSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clickability is turned off only for the duration of the synchronous
                    // addComment call and restored right after.
                    v.setClickable(false);
                    addComment();
                    v.setClickable(true);
                }
            });

            txtComment.setImeActionLabel("Post", EditorInfo.IME_ACTION_SEND);
            txtComment.setImeOptions(EditorInfo.IME_ACTION_SEND);
            txtComment.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);

            txtComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Both the send action and IME_ACTION_NONE post the comment; returning true
                    // consumes the action, while any other action returns false and gets the
                    // default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NONE) {
                        addComment();
                        return true;
                    }

                    return false;
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Trims the text and always empties the box, even when nothing is posted. For example, "  hi "
     * becomes "hi" and is sent, while a blank or whitespace-only entry is dropped if
     * StringUtil.isGoodString rejects it.
     */
    protected void addComment() {
        String newComment = txtComment.getText().toString().trim();
        txtComment.setText("");

        if (StringUtil.isGoodString(newComment)) {
            adapter.addComment(newComment);
        }
    }

    /**
     * Rebuilds the header with the same singular/plural rule used in onCreate, so a count of 2
     * dropping to 1 shows "1 Comment".
     */
    protected final CommentAdapter.CommentCountChangedListener COMMENT_COUNT_CHANGED_LISTENER = new CommentAdapter.CommentCountChangedListener() {
        @Override
        public void onCommentCountChanged(int newCount) {
            lblHeader.setText(newCount + (newCount != 1 ? " Comments" : " Comment"));
        }
    };
}
