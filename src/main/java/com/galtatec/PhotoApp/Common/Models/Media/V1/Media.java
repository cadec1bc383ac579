/*
 * Holds one media item for the feed, built from and turned back into the flat MediaJSON shape that
 * Gson reads and writes. Data moves from JSON to the model through update, which copies the scalar
 * fields, turns the 0/1 ints into booleans, rebuilds the four child lists from their JSON forms
 * and then picks the default and video formats; toJSON does the reverse copy. Local edits to
 * comments and likes change only this object's lists and counters. markNeedsUpdate and needsUpdate
 * let callers flag that fresh data is wanted, and uniqueID is fixed at construction as the feed
 * identity.
 */
package com.galtatec.PhotoApp.Common.Models.Media.V1;

import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.Library.Utils.TimeUtil;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Features.Album.V1.Main.DisplayableMedia;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Media implements DisplayableMedia {

    //region JSON
    public static class MediaJSON {
        public String id;
        public int likesCount;
        public int commentsCount;
        public int tagsCount;
        public String caption;
        public String lastCaptionedBy;
        public String userId;
        public String createdAt;
        public int isFlagged;
        public int isDeleted;
        public int mediaType;
        public int userLike;
        public String mimeType;
        public List<MediaFormat.MediaFormatJSON> mediaDetails;
        public List<MediaComment.MediaCommentJSON> mediaComments;
        public List<MediaLike.MediaLikeJSON> mediaLikes;
        public List<MediaTag.MediaTagJSON> mediaTags;
        /**
         * Carried in the JSON so that a Media rebuilt from it keeps the same identity.
         */
        public long uniqueID;

        public MediaJSON() {

        }

        /**
         * The lists are created before the null check, so a null media gives empty lists rather
         * than null ones; booleans go back to 1 or 0 and each child is converted through its own
         * toJSON.
         */
        public MediaJSON(Media media) {

            mediaDetails = new ArrayList<>();
            mediaComments = new ArrayList<>();
            mediaLikes = new ArrayList<>();
            mediaTags = new ArrayList<>();

            if (media != null) {
                this.id = media.id;
                this.likesCount = media.likesCount;
                this.commentsCount = media.commentsCount;
                this.tagsCount = media.tagsCount;
                this.caption = media.caption;
                this.lastCaptionedBy = media.lastCaptionedBy;
                this.userId = media.userId;
                this.createdAt = media.createdAt;
                this.isFlagged = media.isFlagged ? 1 : 0;
                this.isDeleted = media.isDeleted ? 1 : 0;
                this.mediaType = media.mediaType;
                this.userLike = media.userLike ? 1 : 0;
                this.mimeType = media.mimeType;

                for (MediaFormat mediaFormat : media.mediaDetails) {
                    this.mediaDetails.add(mediaFormat.toJSON());
                }
                for (MediaComment mediaComment : media.mediaComments) {
                    this.mediaComments.add(mediaComment.toJSON());
                }
                for (MediaLike mediaLike : media.mediaLikes) {
                    this.mediaLikes.add(mediaLike.toJSON());
                }
                for (MediaTag mediaTag : media.mediaTags) {
                    this.mediaTags.add(mediaTag.toJSON());
                }

                uniqueID = media.uniqueID;
            }
        }

        /**
         * Collects the distinct user ids on this media: the owner, every commenter and every
         * liker, with repeats collapsing in the set. Null lists are skipped. For example, owner A
         * with a comment by B and likes by A and C gives {A, B, C}.
         */
        public Set<String> profileIds() {

            Set<String> toReturn = new HashSet<>();

            toReturn.add(this.userId);

            if (this.mediaComments != null) {
                for (MediaComment.MediaCommentJSON toCheck : this.mediaComments) {
                    toReturn.add(toCheck.userId);
                }
            }

            if (this.mediaLikes != null) {
                for (MediaLike.MediaLikeJSON toCheck : this.mediaLikes) {
                    toReturn.add(toCheck.userId);
                }
            }

            //Tags not included

            return toReturn;
        }

        public Media toModel() {
            return new Media(this);
        }
    }
    //endregion

    //region Variables
    protected boolean isLoaded = false;
    /**
     * Set by markNeedsUpdate and cleared only by update, so it stays true until new JSON is
     * applied.
     */
    protected boolean needsUpdate = false;
    protected String caption;
    protected String id;
    protected int likesCount;
    protected int commentsCount;
    protected int tagsCount;
    protected String lastCaptionedBy;
    protected String userId;
    protected String createdAt;
    protected boolean isFlagged;
    protected boolean isDeleted;
    protected int mediaType;
    protected boolean userLike;

    /**
     * The lists are final and update only clears and refills them, so a list reference taken from
     * a getter stays the same object across updates.
     */
    protected final ArrayList<MediaFormat> mediaDetails = new ArrayList<>();
    protected final ArrayList<MediaComment> mediaComments = new ArrayList<>();
    protected final ArrayList<MediaLike> mediaLikes = new ArrayList<>();
    protected final ArrayList<MediaTag> mediaTags = new ArrayList<>();

    /**
     * Chosen by genDefaultFormat during update; null when no format name matches, which makes both
     * feed URLs null.
     */
    protected MediaFormat defaultFormat;
    /**
     * Set to the first format named VIDEO, ignoring case, found during update.
     */
    protected MediaFormat videoFormat;

    /**
     * Final, so each constructor must set it: copied from the JSON, or taken from
     * TimeUtil.nowSync() when only an id is known.
     */
    protected final long uniqueID;
    /**
     * Derived from createdAt by TimeUtil.photoTimeMS in update and handed to the feed by
     * getCreatedAtMSFeed.
     */
    protected long createdAtMs;

    protected String mimeType;
    //endregion

    //region DisplayableMedia
    @Override
    public long getUniqueIdFeed(){
        return uniqueID;
    }

    public String fullMediaURLFeed(){
        // Null when update found no usable format or when no JSON has been applied yet.
        return (null != this.defaultFormat) ? this.defaultFormat.url : null;
    }

    @Override
    public long getCreatedAtMSFeed(){
        return this.createdAtMs;
    }

    /**
     * The thumbnail uses the same URL as the full image.
     */
    public String thumbMediaURLFeed() {return fullMediaURLFeed();}
    //endregion

    public Media(MediaJSON media) {
        // update fills every field except uniqueID. That field is final, so it is set right after
        // from the JSON value.
        update(media);
        this.uniqueID = media.uniqueID;
    }

    /**
     * Placeholder for media known only by id: isLoaded stays false and the lists stay empty until
     * update supplies data.
     */
    public Media(String mediaId) {
        this.id = mediaId;
        this.isLoaded = false;
        this.uniqueID = TimeUtil.nowSync();
    }

    // region Update
    public void addComment(MediaComment comment) {
        // The comment is appended and the count raised by one locally; null is ignored.
        if (null != comment) {
            mediaComments.add(comment);
            commentsCount += 1;
        }
    }

    public void removeComment(MediaComment comment) {
        if (null != comment) {
            // MediaComment does not override equals, so only this exact instance is removed. The
            // count drops only when a removal happened and the count is above zero.
            if (mediaComments.remove(comment)) {
                if (commentsCount > 0) {
                    commentsCount -= 1;
                }
            }
        }
    }

    /**
     * Replaces the whole state from JSON; a null argument leaves the object unchanged. A flag
     * becomes true only for the exact value 1, so 0 or any other number reads as false.
     */
    public void update(MediaJSON media) {
        if (null != media) {
            this.id = media.id;
            this.likesCount = media.likesCount;
            this.commentsCount = media.commentsCount;
            this.tagsCount = media.tagsCount;
            this.caption = media.caption;
            this.lastCaptionedBy = media.lastCaptionedBy;
            this.userId = media.userId;
            this.createdAt = media.createdAt;
            this.isFlagged = (media.isFlagged == 1);
            this.isDeleted = (media.isDeleted == 1);
            this.mediaType = media.mediaType;
            this.userLike = (media.userLike == 1);
            this.mimeType = media.mimeType;

            this.createdAtMs = TimeUtil.photoTimeMS(this.createdAt);
            
            // The formats must be rebuilt, and mimeType already assigned, before genDefaultFormat
            // runs, because it reads both.
            mediaDetails.clear();
            for (MediaFormat.MediaFormatJSON toAdd : media.mediaDetails) {
                mediaDetails.add(toAdd.toModel());
            }
            defaultFormat = genDefaultFormat();

            // Only the first format named VIDEO, ignoring case, is kept.
            for (MediaFormat format : mediaDetails) {
                if ("VIDEO".equalsIgnoreCase(format.getFormat())) {
                    videoFormat = format;
                    break;
                }
            }

            mediaComments.clear();
            for (MediaComment.MediaCommentJSON toAdd : media.mediaComments) {
                mediaComments.add(toAdd.toModel());
            }

            mediaLikes.clear();
            for (MediaLike.MediaLikeJSON toAdd : media.mediaLikes) {
                mediaLikes.add(toAdd.toModel());
            }
            mediaTags.clear();
            for (MediaTag.MediaTagJSON toAdd : media.mediaTags) {
                mediaTags.add(toAdd.toModel());
            }

            // Marks the data as present and clears any pending refresh request.
            this.isLoaded = true;
            this.needsUpdate = false;
        }
    }

    public void markNeedsUpdate() {
        // This is only a flag; nothing here fetches data, and the next update clears it.
        needsUpdate = true;
    }

    public boolean needsUpdate() {
        return needsUpdate;
    }

    /**
     * Picks the format to show in a fixed order: for a GIF mime type the first fullweb format,
     * otherwise the first mobile, then phone, then fullweb, else null. Names are compared ignoring
     * case. Example: formats [fullweb, phone] with image/jpeg give phone, and with image/gif they
     * give fullweb.
     */
    protected MediaFormat genDefaultFormat() {

        MediaFormat toReturn = null;

        if (!this.mediaDetails.isEmpty()) {

            //If GIF, return fullweb..
            if (StringUtil.isGoodString(mimeType) && mimeType.toLowerCase(Locale.US).contains("gif")) {
                for (MediaFormat toCheck : mediaDetails) {
                    if (toCheck.format.equalsIgnoreCase("fullweb")) {
                        return toCheck;
                    }
                }
            }

            for (MediaFormat toCheck : mediaDetails) {
                if (toCheck.format.equalsIgnoreCase("mobile")) {
                    toReturn = toCheck;
                    break;
                }
            }
            if (null != toReturn) {
                return toReturn;
            }

            for (MediaFormat toCheck : mediaDetails) {
                if (toCheck.format.equalsIgnoreCase("phone")) {
                    toReturn = toCheck;
                    break;
                }
            }
            if (null != toReturn) {
                return toReturn;
            }

            for (MediaFormat toCheck : mediaDetails) {
                if (toCheck.format.equalsIgnoreCase("fullweb")) {
                    toReturn = toCheck;
                    break;
                }
            }
        }
        return toReturn;
    }
    //endregion

    //region Getters
    public MediaFormat getDefaultFormat() {
        return this.defaultFormat;
    }

    public MediaFormat getVideoFormat() {return this.videoFormat;}

    public boolean isLoaded() {
        return this.isLoaded;
    }

    public String getCaption() {
        return this.caption;
    }

    public int getCommentsCount() {
        return this.commentsCount;
    }

    public String getId() {
		return this.id;
	}

    public boolean isDeleted() {
        return this.isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean isFlagged() {
        return this.isFlagged;
    }

    public void setIsFlagged(boolean isFlagged) {
        this.isFlagged = isFlagged;
    }

    public boolean isVideo() {
	    //TODO : 2 == Video
        return this.mediaType == 2;
    }

    public int getLikesCount() {
        return this.likesCount;
    }

    public ArrayList<MediaComment> getMediaComments() {
        // Returns the live list, not a copy, so a caller's changes alter this media; the same
        // holds for the format and like lists.
        return this.mediaComments;
    }

    public ArrayList<MediaFormat> getMediaDetails() {
        return this.mediaDetails;
    }

    public ArrayList<MediaLike> getMediaLikes() {
        return this.mediaLikes;
    }

    public String getUserId() {
		return this.userId;
	}

	public String getMimeType() {
		return mimeType;
	}

    public boolean isUserLike() {
    	return this.userLike;
	}
    //endregion

    public boolean toggleUserLike() {

        // Flips the local user's like and keeps the count and list in step. Liking puts a
        // MediaLike for the user at the front; unliking removes the first like whose userId
        // matches ignoring case. The count moves by one whatever the user id and never drops below
        // zero, while the list changes only when StaticData.userID() is a good string. Returns the
        // new state.
        String localUser = StaticData.userID();

        this.userLike = !this.userLike;

        if (this.userLike) {
            this.likesCount += 1;
            if (StringUtil.isGoodString(localUser)) {
                this.mediaLikes.add(0, new MediaLike(localUser));
            }
        } else {
            if (this.likesCount > 0) {
                this.likesCount -= 1;
            }
            if (StringUtil.isGoodString(localUser)) {
                MediaLike toRemove = null;
                for (MediaLike toCheck : this.mediaLikes) {
                    if (localUser.equalsIgnoreCase(toCheck.userId)) {
                        toRemove = toCheck;
                        break;
                    }
                }
                if (null != toRemove) {
                    this.mediaLikes.remove(toRemove);
                }
            }
        }
        return this.userLike;
    }

    public long getUniqueID() {
        return this.uniqueID;
    }

    //region JSON
	public MediaJSON toJSON() {
        return new MediaJSON(this);
    }

    public String toJSONString() {

        String toReturn = null;

        try {
            // Serialises through MediaJSON; any exception is swallowed, and the method then
            // returns null.
            toReturn = new Gson().toJson(this.toJSON());
        } catch (Exception e) {
            //eat
        }

        return toReturn;
    }

    public static Media fromJSONString(String json) {

        Media toReturn = null;

        try {
            // Any failure during parsing or conversion, including a null parse result reaching
            // toModel, leaves the result null.
            toReturn = new Gson().fromJson(json, MediaJSON.class).toModel();
        } catch (Exception e) {
            //eat
        }

        return toReturn;
    }
    //endregion

    @Override
    public String toString() {
        return "Media{" +
                "caption='" + caption + '\'' +
                ", isLoaded=" + isLoaded +
                ", needsUpdate=" + needsUpdate +
                ", id='" + id + '\'' +
                ", likesCount=" + likesCount +
                ", commentsCount=" + commentsCount +
                ", tagsCount=" + tagsCount +
                ", lastCaptionedBy='" + lastCaptionedBy + '\'' +
                ", userId='" + userId + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", isFlagged=" + isFlagged +
                ", isDeleted=" + isDeleted +
                ", mediaType=" + mediaType +
                ", userLike=" + userLike +
                ", mediaDetails=" + mediaDetails +
                ", mediaComments=" + mediaComments +
                ", mediaLikes=" + mediaLikes +
                ", mediaTags=" + mediaTags +
                ", defaultFormat=" + defaultFormat +
                ", videoFormat=" + videoFormat +
                ", uniqueID=" + uniqueID +
                ", createdAtMs=" + createdAtMs +
                ", mimeType=" + mimeType +
                '}';
    }
}
