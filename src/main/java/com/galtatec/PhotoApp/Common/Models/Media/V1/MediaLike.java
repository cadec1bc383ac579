/*
 * Records that one user liked a media item; the model and its JSON form each hold only the user id
 * and copy it across.
 */
package com.galtatec.PhotoApp.Common.Models.Media.V1;

public class MediaLike {

    //region JSON
    public static class MediaLikeJSON {
        public String userId;

        public MediaLikeJSON() {

        }

        public MediaLikeJSON(MediaLike mediaLike) {
            if (null != mediaLike) {
                this.userId = mediaLike.userId;
            }
        }

        public MediaLike toModel() {
            return new MediaLike(this);
        }
    }
    //endregion

    protected String userId;

    public MediaLike(MediaLikeJSON mediaLike) {
        if (null != mediaLike) {
            this.userId = mediaLike.userId;
        }
    }

    /**
     * Used by Media.toggleUserLike to add a like for the local user.
     */
    public MediaLike(String userId) {
        this.userId = userId;
    }

    public MediaLikeJSON toJSON() {
        return new MediaLikeJSON(this);
    }

    public String getUserId() {
        return this.userId;
    }

    @Override
    public String toString() {
        return "MediaLike{" +
                "userId='" + userId + '\'' +
                '}';
    }
}
