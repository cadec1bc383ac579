/*
 * Tag type that carries no data; converting in either direction creates an empty object, so
 * Media's tag list keeps the length of the JSON list.
 */
package com.galtatec.PhotoApp.Common.Models.Media.V1;

public class MediaTag {

    //region JSON
    public static class MediaTagJSON {
        public MediaTagJSON() {

        }

        public MediaTagJSON(MediaTag mediaTag) {

        }

        public MediaTag toModel() {
            return new MediaTag(this);
        }
    }
    //endregion

    public MediaTag(MediaTagJSON mediaTag) {

    }

    public MediaTagJSON toJSON() {
        return new MediaTagJSON(this);
    }
}
