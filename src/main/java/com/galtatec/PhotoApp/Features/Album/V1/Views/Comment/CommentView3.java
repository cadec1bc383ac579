/*
 * Builds and fills one comment row: a header with picture and name, the comment text, a loading
 * label and a bottom spacer, placed over a three-page pager whose outer pages are delete panels.
 * setData works out the text, name, picture and whether deletion is allowed. update then lays the
 * row out left- or right-aligned, puts the pager on its empty middle page and allows swiping only
 * when deletion is allowed. A tap on either delete panel hands the currently bound comment to the
 * adapter's delete listener. recycle clears the row for reuse.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Views.Comment;

import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.galtatec.PhotoApp.Common.Models.Media.V1.Media;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaComment;
import com.galtatec.PhotoApp.Common.Models.Profile.V1.Profile;
import com.galtatec.PhotoApp.Common.Models.Users.V1.User;
import com.galtatec.PhotoApp.Common.Views.AsyncImageView;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Common.Views.LockableViewPager;
import com.google.ads.conversiontracking.R;

public class CommentView3 {
   /**
    * The comment last bound; the delete click reads it at click time, so one listener serves every
    * rebinding, and after a null bind it passes null, which deleteComment ignores.
    */
   protected MediaComment comment;

   final protected ToolKit toolKit;
   final protected Media media;
   final protected Event event;

   final protected RelativeLayout rlMain;
   final protected LinearLayout llContent;
   final protected TextView lblLoadingMore;
   final protected LinearLayout llHeader;
      final protected TextView lblProfile;
      final protected AsyncImageView imgProfile;
   final protected TextView lblComment;
   final protected Space bottom;

   final protected FrameLayout flPager;
   final protected LockableViewPager viewPager;
      final protected DeleteView deleteLeft;
      final protected DeleteView deleteRight;
      final protected Space spaceCenter;

   public CommentView3(ToolKit tk, final CommentAdapter.CommentDeleteListener listener, Media media, Event event) {
      this.toolKit = tk;
      this.media = media;
      this.event = event;

      // The row is inflated from a layout resource and its children are found by numeric resource
      // ids, so each cast must match that layout; the pager pages are built in code below.
      this.rlMain = (RelativeLayout) this.toolKit.inflate(R.layout.common_signin_btn_dark_text_focused);
      this.llContent = (LinearLayout) rlMain.findViewById(2131427374);
         this.lblLoadingMore = (TextView) rlMain.findViewById(2131427375);
         this.llHeader = (LinearLayout) rlMain.findViewById(2131427376);
            this.lblProfile = (TextView) rlMain.findViewById(2131427377);
            this.imgProfile = (AsyncImageView) rlMain.findViewById(2131427378);
         this.lblComment = (TextView) rlMain.findViewById(2131427379);
         this.bottom = (Space) rlMain.findViewById(2131427380);

      this.flPager = (FrameLayout) rlMain.findViewById(2131427381);
         this.viewPager = (LockableViewPager) rlMain.findViewById(2131427382);
            this.deleteLeft = new DeleteView(toolKit);
            this.deleteRight = new DeleteView(toolKit);
            this.spaceCenter = new Space(this.toolKit.context);

      // Every dimension goes through toolKit.size.
      this.llContent.setPadding(this.toolKit.size(12), this.toolKit.size(10), this.toolKit.size(12), this.toolKit.size(4));

      this.lblLoadingMore.setTypeface(this.toolKit.fontLight());
      this.lblLoadingMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.toolKit.size(16));
      this.lblLoadingMore.setPadding(0, this.toolKit.size(20), 0, this.toolKit.size(10));

      this.imgProfile.setLayoutParams(LayoutHelper.paramsL(this.toolKit.size(36), this.toolKit.size(36)));

      this.lblProfile.setPadding(this.toolKit.size(8), 0, this.toolKit.size(8), 0);
      this.lblProfile.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.toolKit.size(18));
      this.lblProfile.setTypeface(this.toolKit.fontLight());

      this.lblComment.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.toolKit.size(16));
      this.lblComment.setTypeface(this.toolKit.fontRegular());

      this.bottom.getLayoutParams().height = this.toolKit.size(20);

      this.spaceCenter.setLayoutParams(LayoutHelper.paramsFMatchMatch());

      // With a null listener, the delete panels still show but do nothing when tapped.
      if (listener != null) {
         View.OnClickListener deleteClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               listener.onDeleteComment(comment);
            }
         };

         // Listeners go on each panel's icon and label only, not on the panel itself.
         this.deleteLeft.iconDelete.setOnClickListener(deleteClick);
         this.deleteLeft.lblDelete.setOnClickListener(deleteClick);

         this.deleteRight.iconDelete.setOnClickListener(deleteClick);
         this.deleteRight.lblDelete.setOnClickListener(deleteClick);
      }

      // Pages: delete on the left, empty center, delete on the right
      PagerAdapter adapter = new PagerAdapter() {
         @Override
         public int getCount() {
            // Fixed at three pages, and page 1, the empty space, is where every bind leaves the
            // pager.
            return 3;
         }

         @Override
         public boolean isViewFromObject(View view, Object o) {
            return (view == o);
         }

         @Override
         public Object instantiateItem(ViewGroup container, int position) {
            View view = null;

            switch (position) {
               case 0:
                  Log.v("Photo.Debug.Album", "instantiateItem 0");
                  // Each page view is a single instance reused across instantiations, and its tag
                  // records the container it was last added to. It is removed from there first
                  // because an Android view can have only one parent.
                  if (deleteLeft.getTag() != null) {
                     ((ViewGroup) deleteLeft.getTag()).removeView(deleteLeft);
                  }
                  deleteLeft.setTag(container);
                  container.addView(deleteLeft);
                  view = deleteLeft;
                  break;
               case 1:
                  Log.v("Photo.Debug.Album", "instantiateItem 1");
                  if (spaceCenter.getTag() != null) {
                     ((ViewGroup) spaceCenter.getTag()).removeView(spaceCenter);
                  }
                  spaceCenter.setTag(container);
                  container.addView(spaceCenter);
                  view = spaceCenter;
                  break;
               case 2:
                  Log.v("Photo.Debug.Album", "instantiateItem 2");
                  if (deleteRight.getTag() != null) {
                     ((ViewGroup) deleteRight.getTag()).removeView(deleteRight);
                  }
                  deleteRight.setTag(container);
                  container.addView(deleteRight);
                  view = deleteRight;
                  break;
            }

            return view;
         }

         @Override
         public void destroyItem(ViewGroup container, int position, Object object) {
            // The page's tag still names this container afterwards; instantiateItem uses it to
            // detach the view before adding it again.
            container.removeView((View)object);
         }
      };

      viewPager.setAdapter(adapter);

      // Both are hidden by default; the adapter turns them on by position after binding.
      lblLoadingMore.setVisibility(View.GONE);
      bottom.setVisibility(View.GONE);
   }

   /**
    * Must be called after setData, since update hides this label again.
    */
   public void showLoadingMore() {
      this.lblLoadingMore.setVisibility(View.VISIBLE);
   }

   public void showBottomPadding() { this.bottom.setVisibility(View.VISIBLE); }

   /**
    * Paging is switched on around setCurrentItem and then left off, so a reset row rests on the
    * centre page and cannot be swiped.
    */
   public void recycle() {
      this.lblProfile.setText("");
      this.imgProfile.recycle();
      this.lblComment.setText("");

      this.lblLoadingMore.setVisibility(View.GONE);
      this.viewPager.setPagingEnabled(true);
      this.viewPager.setCurrentItem(1);
      this.viewPager.setPagingEnabled(false);

      this.lblLoadingMore.setVisibility(View.GONE);
      this.bottom.setVisibility(View.GONE);
   }

   /**
    * Form for the current user's own rows: isOwnComment is always true, so the row is
    * right-aligned. Deletion depends only on the comment having a non-empty id. Example: a comment
    * just posted has no id, so it shows without swipe until the server call sets one and the
    * adapter rebinds it.
    */
   public void setData(MediaComment comment, User currentUser) {
      this.comment = comment;

      // The field is already null here, so a later delete tap passes null.
      if (this.comment == null) {
         this.recycle();
      } else {
         String text;
         if (StringUtil.isGoodString(comment.getComment())) {
            text = comment.getComment();
         } else {
            text = "";
         }

         String name;
         String profileURL;
         boolean isDefaultPic;

         if (currentUser == null) {
            name = "";
            profileURL = null;
            isDefaultPic = false;
         } else {
            profileURL = currentUser.getProfile_picture();
            name = currentUser.getFullName();
            isDefaultPic = currentUser.isHas_default_profile_pic();
         }

         boolean canDelete = StringUtil.isGoodString(comment.getId());
         update(text, name, profileURL, canDelete, true, isDefaultPic);
      }
   }

   /**
    * Form for other users' rows: the row counts as one's own when the profile's user id equals the
    * current user's id, ignoring case. Deletion needs a non-empty comment id and then one of three
    * things: the comment is one's own, the profile's user owns the media, or the event reports the
    * viewer as admin. Example: an admin viewing another user's saved comment gets a left-aligned
    * row that can be swiped to delete.
    */
   public void setData(MediaComment comment, final Profile profile, final User currentUser) {
      this.comment = comment;

      if (this.comment == null) {
         this.recycle();
      } else {
         String text;
         if (StringUtil.isGoodString(comment.getComment())) {
            text = comment.getComment();
         } else {
            text = "";
         }

         String name;
         String profileURL;
         boolean isDefaultPic;

         if (profile == null) {
            name = "";
            profileURL = null;
            isDefaultPic = false;
         } else {
            profileURL = profile.getProfile_picture();
            name = profile.getFullName();
            isDefaultPic = profile.isHas_default_profile_pic();
         }

         boolean isOwnComment = false;
         if (currentUser != null && StringUtil.isGoodString(currentUser.id)
            && profile != null && StringUtil.isGoodString(profile.getUser_id())
               && profile.getUser_id().equalsIgnoreCase(currentUser.id)) {
            isOwnComment = true;
         }

         update(text, name, profileURL, StringUtil.isGoodString(comment.getId()) && (isOwnComment ||
                 (media != null && StringUtil.isGoodString(media.getUserId()) && media.getUserId().equalsIgnoreCase(profile.getUser_id()))
                 ||
                 (event != null && event.isAdmin())
         ), isOwnComment, isDefaultPic);

      }
   }

   /**
    * Rebuilds the whole layout on every bind because the view is reused for rows of either
    * alignment. It resets the pager and hides the loading label and spacer, so any show calls must
    * come after it.
    */
   protected void update(String comment, String name, String profileURL, boolean canDelete, boolean isOwnComment, boolean isDefaultPic) {
      Log.v("Photo.Debug.Album", "Update Comment View " +
            "\n-comment: " + comment +
            "\n-name: " + name +
            "\n-canDelete: " + canDelete +
            "\n-isOwnComment: " + isOwnComment +
            "\n-isDefaultPic: " + isDefaultPic
      );

      this.lblComment.setText(comment);
      this.lblProfile.setText(name);
      // A default picture is tinted with a resource colour; otherwise -1 is passed.
      imgProfile.setColor(isDefaultPic ? toolKit.getColor(2131296258) : -1);
      imgProfile.setData(profileURL);

      final float INDENT_1 = 44;
      final float INDENT_2 = 12;
      // The header children are re-added on every bind so their order follows the alignment: name
      // then picture for one's own comment, picture then name otherwise.
      this.llHeader.removeAllViews();
      this.llHeader.setGravity((isOwnComment ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
      if (isOwnComment) {
         this.llHeader.addView(lblProfile);
         this.llHeader.addView(imgProfile);
      } else {
         this.llHeader.addView(imgProfile);
         this.llHeader.addView(lblProfile);
      }

      this.lblComment.setGravity((isOwnComment ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
      // Example: for one's own comment, padding is size(12) on the left and size(44) on the right,
      // leaving the wide indent under the picture on the right; other rows get the mirror image.
      this.lblComment.setPadding(this.toolKit.size(isOwnComment ? INDENT_2 : INDENT_1), 0, this.toolKit.size(isOwnComment ? INDENT_1 : INDENT_2), 0);

      // Paging is enabled while moving to page 1 and then set to canDelete, so rows that cannot be
      // deleted cannot be swiped off the centre.
      this.viewPager.setPagingEnabled(true);
      this.viewPager.setCurrentItem(1);
      this.viewPager.setPagingEnabled(canDelete);

      this.lblLoadingMore.setVisibility(View.GONE);
      this.bottom.setVisibility(View.GONE);
   }

   /**
    * One delete panel: an icon and a label side by side, centred on a coloured background;
    * CommentView3 makes one for each side of the pager.
    */
   public static class DeleteView extends LinearLayout {
      final public Icon iconDelete;
      final public TextView lblDelete;

      public DeleteView(ToolKit toolKit) {
         super(toolKit.context);

         this.setOrientation(HORIZONTAL);
         this.setGravity(Gravity.CENTER);
         this.setBackgroundColor(toolKit.getColor(2131296341));

         this.iconDelete = toolKit.newIcon();
         this.iconDelete.setText(2131165401);
         this.iconDelete.setTextColor(toolKit.getColor(2131296258));
         this.iconDelete.setLayoutParams(LayoutHelper.paramsL(toolKit.size(20), toolKit.size(20), 0, 0, toolKit.size(8), 0));

         this.lblDelete = toolKit.newTextView();
         this.lblDelete.setTypeface(toolKit.fontLight());
         this.lblDelete.setText(2131165238);
         this.lblDelete.setTextColor(toolKit.getColor(2131296258));
         this.lblDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(18));
         this.lblDelete.setGravity(Gravity.CENTER);
         this.lblDelete.setLayoutParams(LayoutHelper.paramsLWrapMatch());

         this.addView(iconDelete);
         this.addView(lblDelete);
      }
   }
}
