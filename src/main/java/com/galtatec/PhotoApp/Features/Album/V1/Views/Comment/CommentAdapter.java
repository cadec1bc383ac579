/*
 * Backs a recycler list of one media item's comments, newest first, and keeps the media's own
 * comment list, the attached photo or video view and a count listener in step with it.
 * Construction only stores references; init seeds rows from the comments cached on the media and,
 * when fewer are cached than the media's comment count, fetches the full set in the background.
 * When the fetch succeeds, the rows are rebuilt on the UI thread. Comments added or deleted
 * meanwhile are replayed from addedComments and removedComments. addComment and deleteComment
 * change the local rows and views at once, then send their server calls through Run.now.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Views.Comment;

import android.support.v7.widget.PhotoRecyclerView;
import android.view.ViewGroup;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.IO.Network.Comment.CommentAddServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.Comment.CommentController;
import com.galtatec.PhotoApp.Common.IO.Network.Comment.CommentGetServerCall;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.galtatec.PhotoApp.Common.Models.Media.V1.CommentPair;
import com.galtatec.PhotoApp.Common.Models.Media.V1.Media;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaComment;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaList;
import com.galtatec.PhotoApp.Common.Models.Profile.V1.Profile;
import com.galtatec.PhotoApp.Common.Models.Users.V1.User;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.MediaPhotoViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.MediaVideoViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.UploadPhotoViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CommentAdapter extends PhotoRecyclerView.Adapter<CommentViewHolder> {
   final protected ToolKit toolKit;
   final protected String event_id;
   final protected Media media;
   final protected User currentUser;
   final protected Event event;
   final protected MediaList mediaList;
   protected final MediaPhotoViewHolder.MediaPhotoView mediaPhotoView;
   protected final MediaVideoViewHolder.MediaVideoView mediaVideoView;
   protected final UploadPhotoViewHolder.UploadPhotoView uploadPhotoView;
   final protected PhotoRecyclerView recyclerView;

   /**
    * Rows in display order, index 0 being the newest; getItemCount and onBindViewHolder read it
    * directly, so every change must be followed by the matching notify call.
    */
   final protected List<CommentPair> comments = new ArrayList<>();
   /**
    * Pairs posted through addComment, kept so the rebuild in init can append them to the server's
    * list instead of losing them.
    */
   final protected List<CommentPair> addedComments = new ArrayList<>();
   /**
    * Server ids of comments deleted here; the rebuild in init drops rows whose id matches one of
    * these, ignoring case.
    */
   final protected List<String> removedComments = new ArrayList<>();
   /**
    * True only while the full fetch is pending; onBindViewHolder then shows the loading label on
    * the last row, which is the oldest comment.
    */
   final protected AtomicBoolean loadingComments = new AtomicBoolean(false);

   /**
    * Handed to every CommentView3 so a tap on either delete panel comes back to deleteComment.
    */
   final protected CommentDeleteListener COMMENT_DELETE_LISTENER = new CommentDeleteListener() {
      @Override
      public void onDeleteComment(MediaComment comment) {
         deleteComment(comment);
      }
   };

   protected CommentCountChangedListener listener;

   public CommentAdapter(
         final ToolKit tk,
         final String event_id,
         final Media media,
         final User currentUser,
         final MediaList mediaList,
         final MediaPhotoViewHolder.MediaPhotoView mediaPhotoView,
         final UploadPhotoViewHolder.UploadPhotoView uploadPhotoView,
         final MediaVideoViewHolder.MediaVideoView mediaVideoView,
         final PhotoRecyclerView recyclerView
   ) {
      super();
      this.toolKit = tk;
      this.event_id = event_id;
      this.media = media;
      this.currentUser = currentUser;
      this.mediaList = mediaList;
      this.mediaPhotoView = mediaPhotoView;
      this.mediaVideoView = mediaVideoView;
      this.uploadPhotoView = uploadPhotoView;
      this.recyclerView = recyclerView;
      // CommentView3 reads this event's admin flag to decide whether any comment may be deleted.
      this.event = StaticData.eventData().getEvent(toolKit, null);
      setHasStableIds(false);
   }

   /**
    * Example: the media caches 3 comments but reports 10, so 3 rows show at once with the loading
    * label on the oldest, and the fetch is started; with 10 of 10 cached, nothing is fetched.
    */
   public void init() {
      List<MediaComment> mediaComments = media.getMediaComments();
      int totalComments = media.getCommentsCount();
      for (final MediaComment comment : mediaComments) {
         comments.add(new CommentPair(comment, mediaList.getProfile(comment.getUserId())));
      }

      // Newest comment first
      Collections.reverse(comments);

      if (comments.size() < totalComments) {
         loadingComments.set(true);

         Run.now(new Runnable() {
            @Override
            public void run() {
               final CommentGetServerCall serverCall = CommentController.get(media.getId(), null);

               // Cleared whether or not the call succeeds; on failure the seeded rows simply stay.
               loadingComments.set(false);
               if (serverCall.isCallSuccessful()) {
                  final List<MediaComment> refreshedComments = serverCall.getComments();
                  Run.ui(new Runnable() {
                     @Override
                     public void run() {
                        // Locks comments, then addedComments, then removedComments, the same
                        // nesting addComment uses for its first two lists.
                        synchronized (comments) {
                           synchronized (addedComments) {
                              synchronized (removedComments) {
                                 // Update the media comments
                                 media.getMediaComments().clear();
                                 media.getMediaComments().addAll(refreshedComments);

                                 // The old row count is kept so exactly those rows are reported
                                 // removed before the new ones are reported inserted.
                                 int removed = comments.size();
                                 comments.clear();
                                 for (MediaComment comment : media.getMediaComments()) {
                                    comments.add(new CommentPair(comment, mediaList.getProfile(comment.getUserId())));
                                 }
                                 // Server comments come first, then local additions, so the list
                                 // is oldest first until the reverse below.
                                 for (CommentPair comment : addedComments) {
                                    comments.add(comment);
                                 }

                                 // Matches are gathered first and removed afterwards because
                                 // comments is being iterated; only the first pair matching each
                                 // id is taken.
                                 List<CommentPair> toRemove = new ArrayList<>();
                                 for (String removedId : removedComments) {
                                    for (CommentPair pair : comments) {
                                       if (removedId.equalsIgnoreCase(pair.comment.getId())) {
                                          toRemove.add(pair);
                                          break;
                                       }
                                    }
                                 }
                                 comments.removeAll(toRemove);

                                 // The views get the list while it is still oldest first.
                                 if (mediaPhotoView != null) {
                                    mediaPhotoView.comments.update(comments, comments.size(), true);
                                 }
                                 if (mediaVideoView != null) {
                                    mediaVideoView.comments.update(comments, comments.size(), true);
                                 }

                                 Collections.reverse(comments);
                                 // Example: 3 seeded rows, a fetch of 10, one local addition and
                                 // one deletion leave 10 rows, reported as 3 removed at 0 and 10
                                 // inserted at 0.
                                 notifyItemRangeRemoved(0, removed);
                                 notifyItemRangeInserted(0, comments.size());
                              }
                           }
                        }
                     }
                  });
               }
            }
         });
      }
   }

   /**
    * The new comment has no server id yet, so its row is bound without the swipe to delete until
    * the background call fills in toAdd and the row is rebound.
    */
   public void addComment(final String comment) {
      Log.v("Photo.Debug.Album", "CommentAdapter addComment: " + comment);
      synchronized (comments) {
         synchronized (addedComments) {
            // Add the comments to the views
            final MediaComment toAdd = new MediaComment(comment, currentUser.user_id);
            final CommentPair commentPair = new CommentPair(toAdd, currentUser);

            media.addComment(toAdd);
            addedComments.add(commentPair);

            comments.add(0, commentPair);
            // Inserting at 0 keeps the newest-first order and matches the notify position.
            notifyItemInserted(0);

            // Update the photo view in chronological order
            List<CommentPair> toUpdate = new ArrayList<>(comments);
            // A reversed copy is used so the photo view gets oldest first while the rows stay
            // newest first.
            Collections.reverse(toUpdate);

            Log.v("Photo.Debug.Album", "CommentAdapter addComment mediaPhotoView null: " + (mediaPhotoView == null));
            if (mediaPhotoView != null) {
               mediaPhotoView.comments.update(toUpdate, toUpdate.size(), true);
            }

            if (listener != null) {
               listener.onCommentCountChanged(media.getCommentsCount());
            }

            // Scrolls to row 0, the new comment, 100 ms later through Run.uiLater.
            Run.uiLater(new Runnable() {
               @Override
               public void run() {
                  recyclerView.smoothScrollToPosition(0);
               }
            }, 100);

            Run.now(new Runnable() {
               @Override
               public void run() {
                  CommentAddServerCall serverCall = CommentController.add(event_id, media.getId(), comment, null);
                  // toAdd is the same object held by commentPair and by the media, so whatever the
                  // call sets on it shows up when the row is rebound.
                  serverCall.updateComment(toAdd);

                  Run.ui(new Runnable() {
                     @Override
                     public void run() {
                        // The index is looked up again because rows may have moved since the
                        // insert; if the pair is gone, nothing is notified.
                        int index = comments.indexOf(commentPair);
                        Log.v("Photo.Debug.Album", "comment added index is: " + index);
                        if (index >= 0 && index < comments.size()) {
                           Log.v("Photo.Debug.Album", "comment added notify changed: " + index);
                           notifyItemChanged(index);
                        }
                     }
                  });
               }
            });
         }
      }
   }

   /**
    * Finds the first row whose comment equals the given one, removes it from the media and the
    * rows, refreshes the photo view and the count, then asks the server to delete it. A null
    * comment does nothing. A comment that has no row is still removed from the media and sent to
    * the server.
    */
   public void deleteComment(final MediaComment comment) {
      if (comment != null) {
         int commentIndex = -1;
         for (int i = 0; i < comments.size() && commentIndex == -1; i++) {
            CommentPair pair = comments.get(i);
            if (comment.equals(pair.comment)) {
               commentIndex = i;
            }
         }

         media.removeComment(comment);
         // Only non-empty ids are recorded, since the rebuild in init matches rows by id.
         if (StringUtil.isGoodString(comment.getId())) {
            removedComments.add(comment.getId());
         }

         if (commentIndex > -1) {
            comments.remove(commentIndex);
            notifyItemRemoved(commentIndex);
         }

         if (mediaPhotoView != null) {
            List<CommentPair> toUpdate = new ArrayList<>(comments);
            Collections.reverse(toUpdate);

            mediaPhotoView.comments.update(toUpdate, toUpdate.size(), true);
         }

         if (listener != null) {
            listener.onCommentCountChanged(media.getCommentsCount());
         }

         Run.now(new Runnable() {
            @Override
            public void run() {
               CommentController.delete(comment.getId(), media.getId(), null);
            }
         });
      }
   }

   @Override
   public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // A single view type: each holder gets its own CommentView3 wired to this adapter's delete
      // listener.
      return new CommentViewHolder(new CommentView3(toolKit, COMMENT_DELETE_LISTENER, media, event));
   }

   @Override
   public void onBindViewHolder(CommentViewHolder holder, int position) {
      // The profile's type picks the binding: a User goes to the own-comment form, a Profile to
      // the form that compares user ids, and anything else resets the row.
      CommentPair commentPair = comments.get(position);
      if (commentPair.profile instanceof User) {
         holder.commentView.setData(commentPair.comment, currentUser);
      } else if (commentPair.profile instanceof Profile) {
         holder.commentView.setData(commentPair.comment, (Profile) commentPair.profile, currentUser);
      } else {
         holder.recycle();
      }

      if (position == comments.size() - 1 && loadingComments.get()) {
         holder.commentView.showLoadingMore();
         // The log reads commentPair.comment, and any exception from it is only printed.
         try {
            Log.v("Photo.Debug.Album", "show loading more on " + commentPair.comment.getComment());
         } catch (Exception e) {
            Log.printStackTrace(e);
         }
      }

      // Row 0, the newest comment, is the one given the bottom spacer.
      if (position == 0) {
         holder.commentView.showBottomPadding();
         try {
            Log.v("Photo.Debug.Album", "show padding on " + commentPair.comment.getComment());
         } catch (Exception e) {
            Log.printStackTrace(e);
         }
      }
   }

   @Override
   public int getItemCount() {
      return comments.size();
   }

   public void setCommentCountChangedListener(CommentCountChangedListener listener) {
      this.listener = listener;
   }

   /**
    * Receives media.getCommentsCount after each local add or delete.
    */
   public interface CommentCountChangedListener {
      void onCommentCountChanged(int count);
   }

   public interface CommentDeleteListener {
      void onDeleteComment(MediaComment comment);
   }
}
