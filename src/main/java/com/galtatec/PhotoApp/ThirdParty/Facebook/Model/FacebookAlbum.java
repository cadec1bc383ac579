/*
 * Copies an album's created_time, name and id from a Facebook JSON object into final public
 * fields.
 */
package com.galtatec.PhotoApp.ThirdParty.Facebook.Model;

import org.json.JSONObject;

public class FacebookAlbum {
    public final String createAt;
    public final String name;
    public final String albumId;

    public FacebookAlbum(final JSONObject jsonObject) {
        if (jsonObject == null) {
            this.createAt = null;
            this.name = null;
            this.albumId = null;
            return;
        }

        // optString gives its default rather than null for a missing key, so only a null object
        // leaves these fields null.
        this.createAt = jsonObject.optString("created_time");
        this.name = jsonObject.optString("name");

        this.albumId = jsonObject.optString("id");
    }

    public String getName() {
        return this.name;
    }
}
