/*
 * Recycler holder whose item view is the root layout of one CommentView3; recycle resets that view
 * for reuse.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Views.Comment;

import android.support.v7.widget.PhotoRecyclerView;

public class CommentViewHolder extends PhotoRecyclerView.ViewHolder {
   final public CommentView3 commentView;

   public CommentViewHolder(CommentView3 commentView) {
      super(commentView.rlMain);
      this.commentView = commentView;
   }

   public void recycle() {
      this.commentView.recycle();
   }
}
