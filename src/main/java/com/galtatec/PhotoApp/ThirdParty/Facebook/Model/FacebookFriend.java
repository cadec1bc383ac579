/*
 * Holds a Facebook friend's id, name and picture URL, either read from a JSON object or passed in
 * directly, and exposes them through getters and toString.
 */
package com.galtatec.PhotoApp.ThirdParty.Facebook.Model;

import org.json.JSONObject;

public class FacebookFriend {
	private String name, picture, id;

    public FacebookFriend(final JSONObject friendObj) {
        // A null object leaves every field null instead of throwing.
        if (friendObj == null) {
            this.id = null;
            this.name = null;
            this.picture = null;
            return;
        }

        this.id = friendObj.optString("id");
        this.name = friendObj.optString("name");

        // The picture URL sits two levels down, under picture and then data, so both nested
        // objects must be present in the JSON.
        JSONObject pictureObj = friendObj.optJSONObject("picture");
        JSONObject pictureDataObj = pictureObj.optJSONObject("data");
        this.picture = pictureDataObj.optString("url");

	}

    public String getPicture() {
        return this.picture;
    }

    public String getName() {
        return this.name;
    }

    public String getId() {
        return this.id;
    }

    @Override
	public String toString() {
		String friend = "id: [" + this.id + "]\n name: [" + this.name + "]\n picture: [" + this.picture +"]";
		return friend;
	}

	public FacebookFriend(String name, String id, String pic) {
		this.name = name;
		this.id = id;
		this.picture = pic;
	}
}
