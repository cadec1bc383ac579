/*
 * Shows up to the last three comments beneath an album item, optionally preceded by a clickable
 * label giving the total count. Two input shapes are accepted, LegacyMediaComment lists and
 * CommentPair lists, each with a setData that stores the item and calls the matching update. Each
 * update clears the layout and re-adds the label and three reused AlbumItemComment rows, passing
 * each row its position for striping. Clicking the label sends SHOW_COMMENTS with the currently
 * bound data object. recycle hides the whole block and clears every row.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Media.V1.CommentPair;
import com.galtatec.PhotoApp.Common.Models.Media.V1.LegacyMediaComment;
import com.galtatec.PhotoApp.Common.Models.Profile.V1.Profile;
import com.galtatec.PhotoApp.Common.Models.Users.V1.User;

import java.util.List;

@SuppressWarnings("all")
public class AlbumItemComments extends LinearLayout {
    protected final AlbumItemComment.ViewDimensions viewDimensions;
    protected final TextView lblAllComments;
    protected final AlbumItemComment comment1;
    protected final AlbumItemComment comment2;
    protected final AlbumItemComment comment3;
    protected Object data;

    public AlbumItemComments(ToolKit tk, AlbumItemComment.ViewDimensions viewDimensions, final AlbumActionListener listener) {
        super(tk.context);
        this.viewDimensions = viewDimensions;

        this.setOrientation(LinearLayout.VERTICAL);
        this.setPadding(0, tk.size(4), 0, 0);

        this.lblAllComments = tk.newTextView();
        this.lblAllComments.setMinimumHeight(tk.dim.feedPartHeight - tk.size(6));
        this.lblAllComments.setTextColor(viewDimensions.textColor);
        this.lblAllComments.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewDimensions.textSize);
        this.lblAllComments.setPadding(viewDimensions.sidePadding, 0, viewDimensions.sidePadding, 0);
        this.lblAllComments.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The label uses the regular font, while the comment rows use the light and medium fonts
        // from ViewDimensions.
        this.lblAllComments.setTypeface(tk.fontRegular());

        // Three rows are created once and reused on every bind, which caps the display at three
        // comments.
        this.comment1 = new AlbumItemComment(tk, viewDimensions);
        this.comment2 = new AlbumItemComment(tk, viewDimensions);
        this.comment3 = new AlbumItemComment(tk, viewDimensions);

        if (listener != null) {
            lblAllComments.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This reads the data field at click time, so it reports whichever item was
                    // bound last.
                    listener.onAction(AlbumAction.SHOW_COMMENTS, data);
                }
            });
        }
    }

    public void setData(List<LegacyMediaComment> comments, int totalComments, Object data) {
        this.data = data;
        // The legacy path passes false, so the total-count label is never shown for legacy comment
        // lists.
        this.update(totalComments, comments, false);
    }


    public void setData(Object data, List<CommentPair> comments, int totalComments) {
        this.data = data;
        // The CommentPair path passes true, so the label appears when there are more than three
        // comments.
        this.update(comments, totalComments, true);
    }

    public void update(int totalComments, List<LegacyMediaComment> comments, boolean setAllCommentsText) {
        // A null list or a zero total hides the whole block, even if the list has entries.
        if (comments == null || totalComments == 0) {
            recycle();
            return;
        }

        // Children are cleared first because the same label and row views are re-added, and adding
        // a view that already has a parent throws.
        this.removeAllViews();

        if (totalComments > 3 && setAllCommentsText) {
            // For a total of 7, the label reads allComments1 + "7" + allComments2.
            this.lblAllComments.setText(viewDimensions.allComments1 + totalComments + viewDimensions.allComments2);
            this.addView(lblAllComments);
        }

        //Show only the last three comments, keeping their order.
        List<LegacyMediaComment> workingComments;

        // Keeps the newest three in their original order: with 5 comments, positions 2 to 4 are
        // shown as rows 0 to 2. subList is a view of the caller's list.
        if (comments.size() > 3) {
            workingComments = comments.subList(comments.size() - 3, comments.size());
        } else {
            workingComments = comments;
        }

        for (int i = 0; i < workingComments.size() && i < 3; i++) {
            LegacyMediaComment comment = workingComments.get(i);
            AlbumItemComment workingView = null;

            switch (i) {
                case 0:
                    workingView = this.comment1;
                    break;
                case 1:
                    workingView = this.comment2;
                    break;
                case 2:
                    workingView = this.comment3;
                    break;
            }

            // A null comment skips its slot but still uses up its index, so the remaining rows
            // keep their slot and stripe color.
            if (workingView == null || comment == null) continue;
            String fullName = comment.getFullName();
            workingView.setData(data, fullName, comment.getComment(), i);
            this.addView(workingView);
        }
        // The block is visible whenever any child was added, including the label alone.
        this.setVisibility(this.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public void update(List<CommentPair> comments, int totalComments, boolean setAllCommentsText) {
        if (comments == null || totalComments == 0) {
            recycle();
            return;
        }

        this.removeAllViews();

        if (totalComments > 3 && setAllCommentsText) {
            this.lblAllComments.setText(viewDimensions.allComments1 + totalComments + viewDimensions.allComments2);
            this.addView(lblAllComments);
        }

        //Show only the last three comments, keeping their order.
        List<CommentPair> workingComments;

        if (comments.size() > 3) {
            workingComments = comments.subList(comments.size() - 3, comments.size());
        } else {
            workingComments = comments;
        }

        for (int i = 0; i < workingComments.size() && i < 3; i++) {
            CommentPair comment = workingComments.get(i);
            AlbumItemComment workingView = null;

            switch (i) {
                case 0:
                    workingView = this.comment1;
                    break;
                case 1:
                    workingView = this.comment2;
                    break;
                case 2:
                    workingView = this.comment3;
                    break;
            }

            if (workingView == null || comment == null) continue;
            String fullName = null;
            // The author name comes from either a Profile or a User; any other profile type leaves
            // it null, so that row shows the comment text only.
            if (comment.profile instanceof Profile) {
                fullName = ((Profile) comment.profile).getFullName();
            } else if (comment.profile instanceof User) {
                fullName = ((User) comment.profile).getFullName();
            }

            // A pair without a comment object passes null text, so the row shows the name alone or
            // recycles itself if the name is also missing.
            workingView.setData(data, fullName, comment.comment != null ? comment.comment.getComment() : null, i);
            this.addView(workingView);
        }
        this.setVisibility(this.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public void recycle() {
        this.setVisibility(View.GONE);
        this.removeAllViews();
        // The label text is cleared so a stale count cannot show if the label is re-added before
        // it is set again.
        this.lblAllComments.setText("");
        this.comment1.recycle();
        this.comment2.recycle();
        this.comment3.recycle();
        this.data = null;
    }
}
