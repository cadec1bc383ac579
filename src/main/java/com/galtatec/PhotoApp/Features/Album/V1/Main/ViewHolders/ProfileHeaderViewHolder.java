/*
 * Binds the album's profile header row, choosing between the signed-in user's record and another
 * member's profile by the given id, and fills a custom LinearLayout with the picture, a capped
 * post count and the current event title. The holder looks up data through StaticData and hands it
 * to ProfileHeaderView.setData, which stores it and calls refresh. Any missing piece routes to
 * recycle instead, so no stale content from an earlier bind remains. All sizes come from a
 * ViewDimensions built once from a ToolKit, and header taps are forwarded to an
 * AlbumActionListener along with whatever object is currently bound.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders;

import android.graphics.Color;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaList;
import com.galtatec.PhotoApp.Common.Models.Profile.V1.Profile;
import com.galtatec.PhotoApp.Common.Models.Users.V1.User;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Common.Views.SimpleCircleAsyncImageView;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumAction;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumActionListener;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumViewMode;

import java.io.File;

public class ProfileHeaderViewHolder extends AbstractAlbumViewHolder {
	
	protected ProfileHeaderViewHolder(View itemView) {
		super(itemView);
	}
	
	/**
	 * Resolves what to show for profile_id. The post count comes from the shared media list, or 0
	 * when that list is absent. The record comes from the user store when the id matches the
	 * signed-in user's id ignoring case, and otherwise from the media list's profiles. A null id,
	 * or any lookup that returns null, clears the view instead of leaving data from a previous
	 * bind.
	 */
	public void setData(Event event, String profile_id){
		if(profile_id == null){
			recycle();
		} else {
			MediaList ml = StaticData.eventData().getMediaList(null, null);
			int postCount = 0;
			if(ml != null){
				postCount = ml.mediaCount(profile_id);
			}
			if(profile_id.equalsIgnoreCase(StaticData.userID())){
				User me = StaticData.userData().getUser(null, null);
				if(me != null){
					((ProfileHeaderView) itemView).setData(me, event, postCount);
				} else {
					recycle();
				}
			} else {
				if(ml != null){
					Profile p = ml.getProfile(profile_id);
					if(p != null){
						((ProfileHeaderView) itemView).setData(p, event, postCount);
					} else {
						recycle();
					}
				} else {
					recycle();
				}
			}
		}
	}
	
	@Override
	public void recycle() {
		((ProfileHeaderView) itemView).recycle();
	}

	/**
	 * Header view whose content depends on two bound fields: data, which holds either a User or a
	 * Profile, and isOwnProfile, which decides whether the edit area and the album drop-down icon
	 * are shown.
	 */
	public static class ProfileHeaderView extends LinearLayout {
		
		/**
		 * Set only by the setData overloads and cleared by recycle. refresh branches on its
		 * runtime type, and click actions pass it to the listener as it is, so it can be null
		 * after recycle.
		 */
		public Object data;
		
		protected Event event;
		protected int mediaCount;
		protected final int resViewModeFull = 2131165436;
		protected final int resViewModeThumbs = 2131165438;
		
		final ViewDimensions dimensions;
		
		/**
		 * Mode in effect before any bind; setViewMode replaces it.
		 */
		protected AlbumViewMode viewMode = AlbumViewMode.PROFILE_FULL;
		//If false, this is a friend's profile
		protected boolean isOwnProfile = false;
		
		protected final Space bufferTop;
		
		protected final LinearLayout llCenter;
		protected final FrameLayout flEdit;
		protected final TextView lblEdit;
		protected final FrameLayout flPicture;
		protected final SimpleCircleAsyncImageView imgProfile;
		protected final LinearLayout llPosts;
		protected final TextView lblPost;
		protected final TextView lblPostCount;
		
		protected final LinearLayout llBottom;
		protected final FrameLayout flAlbum;
		protected final LinearLayout llAlbum;
		protected final Icon iconAlbum;
		protected final TextView lblAlbum;
		protected final Icon iconDropDown;
		protected final FrameLayout flTagged;
		protected final Icon iconTagged;
		protected final FrameLayout flViewMode;
		protected final Icon iconViewMode;
		
		protected final View buffer;
		
		/**
		 * Builds the widget tree once. Each child comes from the ToolKit factories and takes its
		 * LayoutParams from the shared dimensions. The root stacks the top spacer, the center row
		 * (edit, picture, posts), the bottom row holding the album bar, and a white strip. The
		 * view starts unbound with isOwnProfile false, so the two apply calls at the end hide the
		 * edit area and drop-down until a setData says otherwise.
		 */
		public ProfileHeaderView(ToolKit parent, ViewDimensions dimensions, AlbumActionListener manager){
			super(parent.context);
			this.dimensions = dimensions;
			bufferTop = new Space(parent.context);
			llCenter = parent.newLinearLayout();
			flEdit = parent.newFrameLayout();
			lblEdit = parent.newTextView();
			flPicture = parent.newFrameLayout();
			imgProfile = new SimpleCircleAsyncImageView(parent);
			llPosts = parent.newLinearLayout();
			lblPost = parent.newTextView();
			lblPostCount = parent.newTextView();
			llBottom = parent.newLinearLayout();
			flAlbum = parent.newFrameLayout();
			llAlbum = parent.newLinearLayout();
			iconAlbum = parent.newIcon();
			lblAlbum = parent.newTextView();
			iconDropDown = parent.newIcon();
			flTagged = parent.newFrameLayout();
			iconTagged = parent.newIcon();
			flViewMode = parent.newFrameLayout();
			iconViewMode = parent.newIcon();
			buffer = parent.newView();
			
			// paramsMain is a StaggeredGridLayoutManager params object marked full span, so this
			// header stretches across every column of the grid.
			this.setLayoutParams(dimensions.paramsMain);
			this.setBackgroundColor(parent.getColor(2131296276));
			this.setOrientation(VERTICAL);
			
			bufferTop.setLayoutParams(dimensions.paramsTop);
			
			llCenter.setLayoutParams(dimensions.paramsCenter);
			llCenter.setOrientation(HORIZONTAL);
			llCenter.setGravity(Gravity.CENTER);
			
			llBottom.setLayoutParams(dimensions.paramsBottom);
			
			flEdit.setLayoutParams(dimensions.paramsFlEdit);
			lblEdit.setLayoutParams(dimensions.paramsLblEdit);
			lblEdit.setTextColor(Color.WHITE);
			// Text sizes from ViewDimensions are ToolKit.size results applied as pixel values with
			// COMPLEX_UNIT_PX rather than being read as sp.
			lblEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.textSizeEdit);
			lblEdit.setTypeface(parent.fontLight());
			
			flPicture.setLayoutParams(dimensions.paramsFlProfile);
			
			imgProfile.setLayoutParams(dimensions.paramsImgProfile);
			imgProfile.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			llPosts.setLayoutParams(dimensions.paramsLlPosts);
			llPosts.setOrientation(VERTICAL);
			llPosts.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			llPosts.setPadding(0, 0, 0, dimensions.postBottomPadding);
			
			lblPost.setTextColor(Color.WHITE);
			lblPost.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.textSizePosts);
			lblPost.setText(2131165257);
			lblPost.setTypeface(parent.fontLight());
			lblPost.setGravity(Gravity.CENTER);
			
			lblPostCount.setTextColor(Color.WHITE);
			lblPostCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.textSizePostCount);
			lblPostCount.setGravity(Gravity.CENTER);
			lblPostCount.setTypeface(parent.fontLight());
			
			flAlbum.setLayoutParams(dimensions.paramsFlAlbum);
			flAlbum.setBackgroundColor(parent.getColor(2131296280));
			flAlbum.setPadding(dimensions.flAlbumSidePadding, 0, dimensions.flAlbumSidePadding, 0);
			
			llAlbum.setLayoutParams(dimensions.paramsLlAlbum);
			llAlbum.setOrientation(LinearLayout.HORIZONTAL);
			llAlbum.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			
			iconAlbum.setLayoutParams(dimensions.paramsIconAlbum);
			iconAlbum.setTextColor(Color.WHITE);
			iconAlbum.setText(2131165492);
			
			lblAlbum.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.textSizeAlbum);
			lblAlbum.setTextColor(Color.WHITE);
			lblAlbum.setTypeface(parent.fontLight());
			lblAlbum.setSingleLine();
			
			iconDropDown.setLayoutParams(dimensions.paramsIconDropDown);
			iconDropDown.setTextColor(Color.WHITE);
			iconDropDown.setText(2131165410);
			
			flTagged.setLayoutParams(dimensions.pramsFLTagged);
			flTagged.setBackgroundColor(parent.getColor(2131296279));
			
			iconTagged.setLayoutParams(dimensions.paramsIconTagged);
			iconTagged.setTextColor(Color.WHITE);
			
			flViewMode.setLayoutParams(dimensions.paramsFlViewMode);
			flViewMode.setBackgroundColor(parent.getColor(2131296280));
			iconViewMode.setLayoutParams(dimensions.paramsIconViewMode);
			iconViewMode.setTextColor(Color.WHITE);
			
			// A screen-wide strip bottomPadding tall, giving a white gap below the album bar.
			buffer.setLayoutParams(LayoutHelper.paramsL(parent.dim.width, dimensions.bottomPadding));
			buffer.setBackgroundColor(Color.WHITE);
			
			flEdit.addView(lblEdit);
			
			flPicture.addView(imgProfile);
			
			llPosts.addView(lblPost);
			llPosts.addView(lblPostCount);
			
			llAlbum.addView(iconAlbum);
			llAlbum.addView(lblAlbum);
			
			flAlbum.addView(llAlbum);
			flAlbum.addView(iconDropDown);
			
			flTagged.addView(iconTagged);
			
			flViewMode.addView(iconViewMode);
			
			llCenter.addView(flEdit);
			llCenter.addView(flPicture);
			llCenter.addView(llPosts);
			
			llBottom.addView(flAlbum);
			
			addView(bufferTop);
			addView(llCenter);
			addView(llBottom);
			addView(buffer);
			
			applyViewMode();
			applyVisibility();
			
			// Without a manager no click handler is attached.
			if(manager != null){
				// One shared listener routes by comparing the clicked view's identity with each
				// container and sends the matching AlbumAction. It reads data at click time, so
				// the object sent is whatever is bound when the tap happens.
				View.OnClickListener ON_CLICK = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(v == flEdit){
							manager.onAction(AlbumAction.GO_TO_EDIT_PROFILE, data);
						} else if(v == flAlbum){
							manager.onAction(AlbumAction.GO_TO_SWITCH_EVENT, data);
						} else if(v == flTagged){
							manager.onAction(AlbumAction.PERFORM_TOGGLE_TAGGED_MEDIA, data);
						} else if(v == flViewMode){
							manager.onAction(AlbumAction.PERFORM_TOGGLE_VIEW_MODE, data);
						}
					}
				};
				// The listener is set on flAlbum here, so taps on the album bar produce
				// GO_TO_SWITCH_EVENT.
				flAlbum.setOnClickListener(ON_CLICK);
			}
		}
		
		/**
		 * Binds the signed-in user's record. isOwnProfile becomes true, so refresh shows the edit
		 * area and drop-down, and the User branch of refresh can prefer a locally stored picture.
		 */
		protected void setData(User user, Event theEvent, int count){
			data = user;
			event = theEvent;
			mediaCount = count;
			isOwnProfile = true;
			refresh();
		}
		
		/**
		 * Binds another member's profile; isOwnProfile false hides the edit area and drop-down on
		 * refresh.
		 */
		protected void setData(Profile profile, Event theEvent, int count){
			data = profile;
			event = theEvent;
			mediaCount = count;
			isOwnProfile = false;
			refresh();
		}
		
		/**
		 * Redraws everything from the bound fields, and falls back to recycle when nothing is
		 * bound. Visibility is reapplied first, so a drop-down hidden below for a missing title
		 * shows again on a later refresh that has a titled event for one's own profile.
		 */
		public void refresh(){
			if(data == null){
				recycle();
			} else {
				applyViewMode();
				applyVisibility();
				// Counts above 9999 are capped: 12000 shows as 9999+, while 9999 itself shows as
				// 9999.
				lblPostCount.setText(mediaCount > 9999 ? String.valueOf(9999) + "+" : String.valueOf(mediaCount));
				if(data instanceof User){
					// A default picture gets a white color filter. Otherwise the filter is
					// cleared, so a reused view does not keep the tint from an earlier bind.
					if(((User) data).isHas_default_profile_pic()){
						imgProfile.setColorFilter(Color.WHITE);
					} else {
						imgProfile.clearColorFilter();
					}
					// A dirty picture with a usable local path is shown from that file through
					// setDataNoCache. If the file no longer exists, or the picture is not dirty,
					// the remote profile_picture is used instead.
					if(((User) data).isProfilePicDirty() && StringUtil.isGoodString(((User) data).getLocalProfilePicPath())){
						File f = new File(((User) data).getLocalProfilePicPath());
						if(f.exists()){
							imgProfile.setDataNoCache(f);
						} else {
							imgProfile.setData(((User) data).getProfile_picture());
						}
					}else{
						imgProfile.setData(((User) data).getProfile_picture());
					}
				} else if(data instanceof Profile){
					if(((Profile) data).isHas_default_profile_pic()){
						imgProfile.setColorFilter(Color.WHITE);
					} else {
						imgProfile.clearColorFilter();
					}
					imgProfile.setData(((Profile) data).getProfile_picture());
				}
				// With no event or a blank title, the album label is emptied and both album icons
				// are hidden.
				if(event != null && StringUtil.isGoodString(event.getTitle())){
					lblAlbum.setText(event.getTitle());
					iconAlbum.setVisibility(View.VISIBLE);
				} else {
					lblAlbum.setText("");
					iconDropDown.setVisibility(View.GONE);
					iconAlbum.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * Resets every bound field, including the view mode, which becomes FEED_FULL rather than
		 * the initial PROFILE_FULL. It also clears the picture, the post count and the album title.
		 */
		protected void recycle(){
			data = null;
			event = null;
			mediaCount = 0; 
			imgProfile.setImageDrawable(null);
			lblPostCount.setText("");
			lblAlbum.setText("");
			isOwnProfile = false;
			viewMode = AlbumViewMode.FEED_FULL;
			applyViewMode();
			applyVisibility();
		}
		
		/**
		 * Stores the mode and reapplies it; visibility and bound content are left as they are.
		 */
		public void setViewMode(AlbumViewMode viewMode){
			this.viewMode = viewMode;
			applyViewMode();
		}
		
		protected void applyViewMode(){
		}
		
		protected void applyVisibility(){
			//Edit is only visible for your own profile
			flEdit.setVisibility(isOwnProfile ? View.VISIBLE : View.GONE);
			//Drop down is only visible for your own profile
			iconDropDown.setVisibility(!isOwnProfile ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Precomputed sizes and LayoutParams derived from ToolKit.size and the ToolKit's width and
	 * headerHeight. It is built once and handed to each header view that uses it.
	 */
	public static class ViewDimensions {
		public final int textSizeEdit;
		public final int textSizePosts;
		public final int textSizePostCount;
		public final int textSizeAlbum;
		public final int bottomPadding;
		public final StaggeredGridLayoutManager.LayoutParams paramsMain;
		public final LinearLayout.LayoutParams paramsTop;
		public final LinearLayout.LayoutParams paramsCenter;
		public final LinearLayout.LayoutParams paramsBottom;
		
		public final LinearLayout.LayoutParams paramsFlProfile;
		public final FrameLayout.LayoutParams paramsImgProfile;
		public final LinearLayout.LayoutParams paramsFlEdit;
		public final FrameLayout.LayoutParams paramsLblEdit;
		public final LinearLayout.LayoutParams paramsLlPosts;
		public final int postBottomPadding;
		
		public final LinearLayout.LayoutParams paramsFlAlbum;
		public final int flAlbumSidePadding;
		public final LinearLayout.LayoutParams pramsFLTagged;
		public final LinearLayout.LayoutParams paramsFlViewMode;
		public final FrameLayout.LayoutParams paramsLlAlbum;
		public final LinearLayout.LayoutParams paramsIconAlbum;
		public final FrameLayout.LayoutParams paramsIconDropDown;
		public final FrameLayout.LayoutParams paramsIconTagged;
		public final FrameLayout.LayoutParams paramsIconViewMode;
		
		public final int defaultProfilePicColor;
		
		public ViewDimensions(ToolKit parent){
			bottomPadding = parent.size(6.0F);
			
			textSizeEdit = parent.size(22.0F);
			textSizePosts = parent.size(22.0F);
			textSizePostCount = parent.size(40.0F);
			textSizeAlbum = parent.size(18.0F);
			
			int centerSection = parent.size(192.0F);
			int profilePicSize = parent.size(164.0F);
			// The center row splits the width left over after the square picture area. The edit
			// area gets half, rounded down, and the posts area gets the rest, so the three widths
			// always add up to the full width. For a width of 1081 and a center of 384, the
			// leftover 697 gives edit 348 and posts 349.
			int flEditWidth = (parent.dim.width - centerSection) / 2;
			int flPostWidth = (parent.dim.width - centerSection) - flEditWidth;
			int bottomSection = parent.size(50.0F);
			int iconAlbumSize = parent.size(30.0F);
			int iconDropDownSize = parent.size(18.0F);
			int iconTaggedSize = parent.size(24.0F);
			int iconViewModeSize = parent.size(24.0F);
			int flTaggedLeftMargin = parent.size(1.0F);
			int flTaggedRightMargin =  parent.size(1.0F);
			
			paramsMain = new StaggeredGridLayoutManager.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsMain.setFullSpan(true);
			paramsTop = LayoutHelper.paramsL(LinearLayout.LayoutParams.MATCH_PARENT, parent.dim.headerHeight);
			paramsCenter = LayoutHelper.paramsL(LinearLayout.LayoutParams.MATCH_PARENT, centerSection);
			paramsBottom = LayoutHelper.paramsL(LinearLayout.LayoutParams.MATCH_PARENT, bottomSection);
			paramsFlProfile = LayoutHelper.paramsL(centerSection, centerSection);
			// The 164-unit picture is centred inside its 192-unit square frame, leaving an even
			// border on all sides.
			paramsImgProfile = LayoutHelper.paramsF(profilePicSize, profilePicSize, Gravity.CENTER);
			paramsFlEdit = LayoutHelper.paramsL(flEditWidth, centerSection);
			paramsLblEdit = LayoutHelper.paramsFWrapWrap();
			paramsLblEdit.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			paramsLlPosts = LayoutHelper.paramsL(flPostWidth, centerSection);
			postBottomPadding = parent.size(20.0F);
			paramsFlAlbum = LayoutHelper.paramsL(parent.dim.width, bottomSection);
			flAlbumSidePadding = parent.size(12.0F);
			pramsFLTagged = LayoutHelper.paramsL(bottomSection, bottomSection, flTaggedLeftMargin, 0, flTaggedRightMargin, 0);
			paramsFlViewMode = LayoutHelper.paramsL(bottomSection, bottomSection);
			paramsLlAlbum = LayoutHelper.paramsFWrapWrap();
			paramsLlAlbum.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			paramsIconAlbum = LayoutHelper.paramsL(iconAlbumSize, iconAlbumSize, 0, 0, parent.size(10.0F), 0);
			paramsIconDropDown = LayoutHelper.paramsF(iconDropDownSize, iconDropDownSize, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			paramsIconTagged = LayoutHelper.paramsF(iconTaggedSize, iconTaggedSize, Gravity.CENTER);
			paramsIconViewMode = LayoutHelper.paramsF(iconViewModeSize, iconViewModeSize, Gravity.CENTER);
			
			defaultProfilePicColor = parent.getColor(2131296278);
		}
	}
}
