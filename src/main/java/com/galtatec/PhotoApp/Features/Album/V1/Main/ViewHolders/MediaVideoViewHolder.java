/*
 * Shows a media item with a video as a vertical feed card: header, a frame holding the video and a
 * hidden deleted/flagged overlay, then caption, buttons, loves and comments. The holder passes
 * setData, recycle and releaseVideo on to its MediaVideoView item view, which fills each section
 * from the Media and looks up user profiles through the MediaList. The card height follows the
 * video format: setData scales the video against the screen width, a half-width minimum and the
 * usable screen height, all precomputed once in ViewDimensions. It then hands the URL, thumbnail
 * and a per-view ExoVideoPlayer to the FeedVideoView. A null media or list falls back to recycle,
 * which clears the sections and restores the square default frame.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders;

import android.graphics.Color;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Media.V1.CommentPair;
import com.galtatec.PhotoApp.Common.Models.Media.V1.Media;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaComment;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaFormat;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaLike;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaList;
import com.galtatec.PhotoApp.Common.Models.Profile.V1.Profile;
import com.galtatec.PhotoApp.Common.Models.Users.V1.User;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Views.Video.ExoVideoPlayer;
import com.galtatec.PhotoApp.Common.Views.Video.FeedVideoView;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumActionListener;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumItemButtons;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumItemComment;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumItemComments;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumItemHeader;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumItemLoves;

import java.util.ArrayList;
import java.util.List;

public class MediaVideoViewHolder extends AbstractAlbumViewHolder
{
	protected MediaVideoViewHolder(View itemView)
	{
		super(itemView);
	}

	/**
	 * The item view must be a MediaVideoView, since every call here casts itemView to it. A null
	 * media skips only the log line and is still passed on.
	 */
	public void setData(Media media, MediaList mediaList)
	{
		if (media != null)
		{
			Log.d("Photo.Debug.ExoFeed", "MediaVideoViewHolder.setData() media ID: " + media.getId());
		}
		((MediaVideoView)itemView).setData(media, mediaList);
	}

	@Override
	public void recycle()
	{
		((MediaVideoView)itemView).recycle();
	}

	public void releaseVideo()
	{
		((MediaVideoView)itemView).releaseVideo();
	}

	public static class MediaVideoView extends LinearLayout
	{
		/**
		 * Last bound item, cleared to null by recycle; recycle and releaseVideo read it only for
		 * their log lines.
		 */
		public         Media    media;
		/**
		 * Created on the first bind that has a video format and then kept for every later bind of
		 * this view.
		 */
		protected      ExoVideoPlayer videoPlayer;
		protected final FrameLayout   flMedia;
		protected final FeedVideoView videoView;
		protected final ViewDimensions dimensions;
		public final    TextView       lblCaption;
		public final    TextView       lblDeleted;

		protected final AlbumItemHeader header;
		public final    AlbumItemButtons    buttons;
		public final    AlbumItemLoves      loves;
		public final    AlbumItemComments   comments;

		public MediaVideoView(ToolKit toolKit, ViewDimensions viewDimensions, AlbumActionListener albumActionListener)
		{
			super(toolKit.context);

			dimensions = viewDimensions;

			header = new AlbumItemHeader(toolKit, dimensions.headerViewDimensions, albumActionListener);

			flMedia = toolKit.newFrameLayout();
			videoView = new FeedVideoView(toolKit);
			lblCaption = toolKit.newTextView();

			buttons = new AlbumItemButtons(toolKit, dimensions.buttonViewDimensions, albumActionListener);
			loves = new AlbumItemLoves(toolKit, dimensions.lovesViewDimensions, albumActionListener);
			comments = new AlbumItemComments(toolKit, dimensions.commentViewDimensions, albumActionListener);

			lblDeleted = toolKit.newTextView();
			lblDeleted.setTextColor(Color.BLACK);
			lblDeleted.setTypeface(toolKit.fontRegular());
			lblDeleted.setGravity(Gravity.CENTER);
			lblDeleted.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.textSizeDeleted);
			lblDeleted.setLayoutParams(dimensions.paramsDeleted);
			lblDeleted.setBackgroundColor(dimensions.overlayColor);
			lblDeleted.setLayoutParams(dimensions.paramsOverlay);

			setOrientation(LinearLayout.VERTICAL);

			flMedia.setLayoutParams(dimensions.paramsDefaultContent);
			flMedia.setBackgroundColor(dimensions.backgroundColor);
			videoView.setLayoutParams(dimensions.paramsDefaultImage);

			lblCaption.setLayoutParams(dimensions.paramsCaption);
			final TextView textView = lblCaption;
			textView.setTypeface(toolKit.fontRegular());
			textView.setBackgroundColor(Color.BLACK);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.textSizeCaption);

			flMedia.addView(videoView);
			flMedia.addView(lblDeleted);

			// Add order sets the vertical order of the card, from the header at the top to the
			// comments at the bottom.
			addView(header);
			addView(flMedia);
			addView(lblCaption);
			addView(buttons);
			addView(loves);
			addView(comments);
			// The overlay stays hidden until setData meets a flagged or deleted item.
			lblDeleted.setVisibility(GONE);
		}

		public void setData(Media data, MediaList mediaList)
		{
			media = data;
			// Both arguments are needed because every section resolves its user profiles through
			// mediaList.
			if (media != null && mediaList != null)
			{
				header.setData(media, mediaList.getProfile(media.getUserId()));
				buttons.setData(this, media.isUserLike(), true);

				// loves
				List<Profile> lovesProfiles = new ArrayList<>();
				// Likes whose user has no profile in the list are skipped, so lovesProfiles can be
				// shorter than the like count passed alongside it.
				for (MediaLike like : media.getMediaLikes())
				{
					Profile toAdd = mediaList.getProfile(like.getUserId());
					if (toAdd != null)
						lovesProfiles.add(toAdd);
				}
				loves.setData(this, media.isUserLike(), media.getLikesCount(), StaticData.userData().getUser(null, null), lovesProfiles);

				// comments
				List<CommentPair> commentPairs = new ArrayList<>();
				for (MediaComment comment : media.getMediaComments())
				{
					// Unlike likes, every comment is kept, and the looked-up profile goes into the
					// pair as returned, even when it is null.
					commentPairs.add(new CommentPair(comment, mediaList.getProfile(comment.getUserId())));
				}
				// The total comes from the media's own count, separate from the pairs built above.
				comments.setData(this, commentPairs, media.getCommentsCount());


				// caption
				if (StringUtil.isGoodString(media.getCaption()))
				{
					lblCaption.setText(media.getCaption());
					lblCaption.setVisibility(VISIBLE);
				}
				else
				{
					lblCaption.setText("");
					lblCaption.setVisibility(GONE);
				}

				// video
				MediaFormat format = media.getVideoFormat();
				// Without a video format the frame falls back to the square default and the video
				// view gets no new data.
				if (format == null)
				{
					flMedia.setLayoutParams(dimensions.paramsDefaultContent);
					videoView.setLayoutParams(dimensions.paramsDefaultImage);
				}
				else
				{
					int mediaWidth = format.getWidth();
					int mediaHeight = format.getHeight();
					// Float division, so a zero height gives an infinite ratio instead of
					// throwing.
					float mediaRatio = (float)mediaWidth / (float)mediaHeight;
					int displayWidth;
					int displayHeight;

					if (format.isPortrait())
					{
						// A portrait video wider than the viewport ratio is sized by width, using
						// the same rule as landscape.
						if (mediaRatio > dimensions.viewPortRatio)
						{
							if (mediaWidth < dimensions.screenWidth)
							{
								// The width doubles when that still fits the screen, and is raised
								// to minWidth when the doubled width is too small. With
								// screenWidth 1080 and minWidth 540, a 480x270 video becomes 960
								// wide and 960*270/480 = 540 high.
								if ((mediaWidth * 2) < dimensions.screenWidth)
								{
									if ((mediaWidth * 2) > dimensions.minWidth)
									{
										displayWidth = (mediaWidth * 2);
										displayHeight = (int)((float)(displayWidth * mediaHeight) / (float)mediaWidth);
									}
									else
									{
										displayWidth = dimensions.minWidth;
										displayHeight = (int)((float)(displayWidth * mediaHeight) / (float)mediaWidth);
									}
								}
								else
								{
									displayWidth = dimensions.screenWidth;
									displayHeight = (int)((float)(displayWidth * mediaHeight) / (float)mediaWidth);
								}
							}
							else
							{
								displayWidth = dimensions.screenWidth;
								displayHeight = (int)((float)(displayWidth * mediaHeight) / (float)mediaWidth);
							}
						}
						else if (mediaRatio < dimensions.viewPortRatio)
						{
							if (mediaHeight < dimensions.viewPortHeight)
							{
								if ((mediaHeight * 2) < dimensions.viewPortHeight)
									displayHeight = (mediaHeight * 2);
								else
									displayHeight = dimensions.viewPortHeight;

								displayWidth = (int)((float)(displayHeight * mediaWidth) / (float)mediaHeight);

								if (displayWidth < dimensions.minWidth)
									displayWidth = dimensions.minWidth;
							}
							else
							{
								displayHeight = dimensions.viewPortHeight;
								displayWidth = (int)((float)(displayHeight * mediaWidth) / (float)mediaHeight);

								if (displayWidth < dimensions.minWidth)
									displayWidth = dimensions.minWidth;
							}
						}
						else
						{
							// A ratio exactly equal to viewPortRatio uses the same width-driven
							// rule as the first branch.
							if (mediaWidth < dimensions.screenWidth)
							{
								if ((mediaWidth * 2) < dimensions.screenWidth)
								{
									if ((mediaWidth * 2) > dimensions.minWidth)
									{
										displayWidth = (mediaWidth * 2);
										displayHeight = (int)((float)(displayWidth * mediaHeight) / (float)mediaWidth);
									}
									else
									{
										displayWidth = dimensions.minWidth;
										displayHeight = (int)((float)(displayWidth * mediaHeight) / (float)mediaWidth);
									}
								}
								else
								{
									displayWidth = dimensions.screenWidth;
									displayHeight = (int)((float)(displayWidth * mediaHeight) / (float)mediaWidth);
								}
							}
							else
							{
								displayWidth = dimensions.screenWidth;
								displayHeight = (int)((float)(displayWidth * mediaHeight) / (float)mediaWidth);
							}
						}
					}
					else
					{
						// Videos that are not portrait are always sized by width. A 720x1280 input
						// would fill 1080 wide and come out 1920 high.
						if (mediaWidth < dimensions.screenWidth)
						{
							if ((mediaWidth * 2) < dimensions.screenWidth)
							{
								if ((mediaWidth * 2) > dimensions.minWidth)
								{
									displayWidth = (mediaWidth * 2);
									displayHeight = (int)((float)(displayWidth * mediaHeight) / (float)mediaWidth);
								}
								else
								{
									displayWidth = dimensions.minWidth;
									displayHeight = (int)((float)(displayWidth * mediaHeight) / (float)mediaWidth);
								}
							}
							else
							{
								displayWidth = dimensions.screenWidth;
								displayHeight = (int)((float)(displayWidth * mediaHeight) / (float)mediaWidth);
							}
						}
						else
						{
							displayWidth = dimensions.screenWidth;
							displayHeight = (int)((float)(displayWidth * mediaHeight) / (float)mediaWidth);
						}
					}

					if (videoPlayer == null)
					{
						videoPlayer = new ExoVideoPlayer();
					}

					// Only displayHeight reaches the layout. The frame and the video always span
					// the full screen width, so displayWidth matters only through the height it
					// produces.
					flMedia.setLayoutParams(LayoutHelper.paramsL(dimensions.screenWidth, displayHeight));
					videoView.setLayoutParams(LayoutHelper.paramsF(dimensions.screenWidth, displayHeight, Gravity.CENTER));
					videoView.setImageParams(dimensions.screenWidth, displayHeight);
					// The stored player instance goes with the URL, so one ExoVideoPlayer serves
					// every item this view is bound to.
					videoView.setData(format.getUrl(), media.thumbMediaURLFeed(), videoPlayer, media.getId());
				}

				// if post is flagged or deleted, hide the post
				if (media.isFlagged() || media.isDeleted())
				{
					buttons.setVisibility(View.GONE);
					loves.setData(null, false, 0, null, (User)null);
					comments.setData(null, null, 0);
					header.displayDeleted();
					lblCaption.setText("");
					lblCaption.setVisibility(View.GONE);

					// set the deleted or flagged overlay
					lblDeleted.setText("This " + (media.isVideo() ? "Video" : "Photo") + " has been " + (media.isFlagged() ? "flagged" : "deleted"));
					lblDeleted.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				// in case we got called with no data
				recycle();
			}
		}

		/**
		 * Clears each section and restores the square default frame. It does not touch the video
		 * view; that is left to releaseVideo.
		 */
		public void recycle()
		{
			if (media != null)
			{
				Log.d("Photo.Debug.ExoFeed", "MediaVideoViewHolder.recycle() media ID: " + media.getId());
			}

			media = null;
			header.recycle();
			flMedia.setLayoutParams(dimensions.paramsDefaultContent);
			buttons.recycle();
			loves.recycle();
			comments.recycle();
			lblCaption.setText("");
			lblCaption.setVisibility(View.GONE);
			lblDeleted.setVisibility(View.GONE);
		}

		/**
		 * Releases playback through the video view but keeps the videoPlayer field, so the next
		 * bind passes the same instance back in.
		 */
		public void releaseVideo()
		{
			if (media != null)
			{
				Log.d("Photo.Debug.ExoFeed", "MediaVideoViewHolder.releaseVideo() media ID: " + media.getId());
			}

			videoView.releasePlayer();
		}
	}

	// Data-only Class

	public static class ViewDimensions
	{
		/**
		 * Grid params with full span, so the card covers every column of the staggered grid.
		 */
		public final StaggeredGridLayoutManager.LayoutParams paramsMain;
		public final AlbumItemHeader.ViewDimensions          headerViewDimensions;
		public final AlbumItemButtons.ViewDimensions         buttonViewDimensions;
		public final AlbumItemLoves.ViewDimensions           lovesViewDimensions;
		public final AlbumItemComment.ViewDimensions         commentViewDimensions;

		public final  int   viewPortHeight;
		public final  int   screenWidth;
		public final  int   minWidth;
		public final  float viewPortRatio;
		public final  int   textSizeCaption;
		public final  int   backgroundColor;
		public final  LinearLayout.LayoutParams paramsDefaultContent;
		public final  FrameLayout.LayoutParams  paramsDefaultImage;
		public final  LinearLayout.LayoutParams paramsCaption;
		public final  int                       textSizeDeleted;
		public final  FrameLayout.LayoutParams  paramsDeleted;
		public final  FrameLayout.LayoutParams  paramsOverlay;
		public final  int                       overlayColor;

		public ViewDimensions(ToolKit toolKit,
							  AlbumItemHeader.ViewDimensions headerViewDimensions,
							  AlbumItemButtons.ViewDimensions buttonViewDimensions,
							  AlbumItemLoves.ViewDimensions lovesViewDimensions,
							  AlbumItemComment.ViewDimensions commentViewDimensions)
		{
			paramsMain = new StaggeredGridLayoutManager.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsMain.setFullSpan(true);

			this.headerViewDimensions = headerViewDimensions;
			this.buttonViewDimensions = buttonViewDimensions;
			this.lovesViewDimensions = lovesViewDimensions;
			this.commentViewDimensions = commentViewDimensions;

			// Usable height is the screen height minus the status bar and navigation bar.
			viewPortHeight = toolKit.dim.height - toolKit.dim.statusbarHeight - toolKit.dim.navBarHeight;
			screenWidth = toolKit.dim.width;
			minWidth = screenWidth / 2;
			// Half the screen width over the usable height. For 1080 wide and 1800 usable high
			// this is 540/1800 = 0.3; portrait videos are compared against it to choose
			// width-driven or height-driven sizing.
			viewPortRatio = (float)minWidth / (float)viewPortHeight;

			textSizeCaption = toolKit.size(18.0F);
			backgroundColor = toolKit.getColor(2131296268);
			// A screenWidth square, used when there is no video format and after recycle.
			paramsDefaultContent = LayoutHelper.paramsL(screenWidth, screenWidth);
			paramsDefaultImage = LayoutHelper.paramsF(screenWidth, screenWidth, Gravity.CENTER);
			paramsCaption = LayoutHelper.paramsL(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

			textSizeDeleted = toolKit.size(24.0F);
			paramsDeleted = LayoutHelper.paramsFWrapWrap();
			paramsDeleted.gravity = Gravity.CENTER;
			// The overlay matches its parent frame on both axes, so the deleted notice covers the
			// video area.
			paramsOverlay = LayoutHelper.paramsFMatchMatch();
			overlayColor = toolKit.getColor(2131296340);
		}
	}
}
