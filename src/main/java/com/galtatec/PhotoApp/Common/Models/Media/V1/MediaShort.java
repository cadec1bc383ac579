/*
 * Pairs a media id with its user id and gives the pair value equality, so instances can serve as
 * keys in hash sets and maps. The model is built only from MediaShortJSON, which has no conversion
 * to a model of its own.
 */
package com.galtatec.PhotoApp.Common.Models.Media.V1;

public class MediaShort {

    //region JSON
    public static class MediaShortJSON {
        public String id;
        public String user_id;

        public MediaShortJSON() {

        }

        public MediaShortJSON(MediaShort mediaShort) {
            if (null != mediaShort) {
                this.id = mediaShort.id;
                this.user_id = mediaShort.user_id;
            }
        }
    }
    //endregion

    private String id;
    private String user_id;

    public MediaShort(MediaShortJSON mediaShort) {
        if (null != mediaShort) {
            this.id = mediaShort.id;
            this.user_id = mediaShort.user_id;
        }
    }

    public String getId() {
        return this.id;
    }

    public String getUser_id() {
        return this.user_id;
    }

    @Override
    public boolean equals(Object o) {
        boolean toReturn;

        if (this == o) {
            toReturn = true;
        } else if (o == null || getClass() != o.getClass()) {
            toReturn = false;
        } else {
            MediaShort that = (MediaShort) o;
            toReturn = (id.equals(that.id) && user_id.equals(that.user_id));
        }

        return toReturn;
    }

    @Override
    public int hashCode() {
        // Combines both fields with the usual 31 multiplier, so objects equal by equals share a
        // hash.
        int result = id.hashCode();
        result = 31 * result + user_id.hashCode();
        return result;
    }
}
