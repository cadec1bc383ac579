/*
 * Represents one comment on a media item, moved between the MediaCommentJSON wire form and the
 * model by field-for-field copies. A comment can also be made locally with placeholder values so
 * it can be shown at once. It is later filled in from a returned MediaCommentJSON through
 * updateAdded, which takes the ids and text but keeps the local elapsedTime and allow_delete.
 */
package com.galtatec.PhotoApp.Common.Models.Media.V1;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.TimeUtil;

public class MediaComment {

    //region JSON
    public static class MediaCommentJSON {
        public String id;
        public String comment;
        public String mediaId;
        public String createdAt;
        public String userId;
        public String elapsedTime;
        public String allow_delete;

        public MediaCommentJSON() {

        }

        /**
         * A null comment leaves every field null.
         */
        public MediaCommentJSON(MediaComment mediaComment) {
            if (null != mediaComment) {
                this.id = mediaComment.id;
                this.comment = mediaComment.comment;
                this.mediaId = mediaComment.mediaId;
                this.createdAt = mediaComment.createdAt;
                this.userId = mediaComment.userId;
                this.elapsedTime = mediaComment.elapsedTime;
                this.allow_delete = mediaComment.allow_delete;
            }
        }

        public MediaComment toModel() {
            return new MediaComment(this);
        }
    }
    //endregion

    protected String id;
    protected String comment;
    protected String mediaId;
    protected String createdAt;
    protected String userId;
    protected String elapsedTime;
    protected String allow_delete;

    /**
     * No-arg constructor for subclasses; leaves every field null.
     */
    protected MediaComment() {
        super();
    }

    public MediaComment(MediaCommentJSON mediaComment) {
        this.update(mediaComment);
    }

    /**
     * Builds a comment that has no id or mediaId yet: elapsedTime reads "Just now", allow_delete
     * is "0" and createdAt comes from TimeUtil.photoDateFormatGMT().
     */
    public MediaComment(String comment, String userID) {
        this.comment = comment;
        this.userId = userID;
        this.elapsedTime = "Just now";
        this.allow_delete = "0";
        this.createdAt = TimeUtil.photoDateFormatGMT();
    }

    /**
     * Full overwrite from JSON, null fields included; a null argument changes nothing.
     */
    public void update(MediaCommentJSON mediaComment) {
        if (null != mediaComment) {
            this.id = mediaComment.id;
            this.comment = mediaComment.comment;
            this.mediaId = mediaComment.mediaId;
            this.createdAt = mediaComment.createdAt;
            this.userId = mediaComment.userId;
            this.elapsedTime = mediaComment.elapsedTime;
            this.allow_delete = mediaComment.allow_delete;
        }
    }

    /**
     * Partial overwrite for a locally made comment: id, text, mediaId, createdAt and userId come
     * from the JSON, while elapsedTime and allow_delete keep their current values.
     */
    public void updateAdded(MediaCommentJSON mediaComment) {
        if (null != mediaComment) {
            this.id = mediaComment.id;
            this.comment = mediaComment.comment;
            this.mediaId = mediaComment.mediaId;
            this.createdAt = mediaComment.createdAt;
            this.userId = mediaComment.userId;

            Log.v("Photo.Debug.Album", "media comment updated! " + this.toString());
        }
    }

    public MediaCommentJSON toJSON() {
        return new MediaCommentJSON(this);
    }

    public String getComment() {
        return this.comment;
    }

    public String getId() {
        return this.id;
    }

    public String getUserId() {
        return this.userId;
    }

    @Override
    public String toString() {
        return "MediaComment{" +
                "allow_delete='" + allow_delete + '\'' +
                ", id='" + id + '\'' +
                ", comment='" + comment + '\'' +
                ", mediaId='" + mediaId + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", userId='" + userId + '\'' +
                ", elapsedTime='" + elapsedTime + '\'' +
                '}';
    }
}
