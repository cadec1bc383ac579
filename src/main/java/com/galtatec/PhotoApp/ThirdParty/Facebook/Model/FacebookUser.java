/*
 * Builds an immutable snapshot of a Facebook user profile from a JSON object. Id, email and
 * relationship status are exposed by getters, and every field appears in toString.
 */
package com.galtatec.PhotoApp.ThirdParty.Facebook.Model;

import org.json.JSONObject;

public class FacebookUser {
	private final String id, first_name, last_name, email, gender, picture, birthday, relationship_status;

    /**
     * Unlike the album and friend models, this constructor has no null check, so p must be
     * non-null and must contain picture.data for the URL.
     */
    public FacebookUser(JSONObject p) {
        id = p.optString("id");
        first_name = p.optString("first_name");
        last_name = p.optString("last_name");

        email = p.optString("email");
        gender = p.optString("gender");
        birthday = p.optString("birthday");
        relationship_status = p.optString("relationship_status");

        JSONObject pictureObj = p.optJSONObject("picture");
        JSONObject pictureDataObj = pictureObj.optJSONObject("data");
        picture = pictureDataObj.optString("url");
    }

    public String getId() {
        return this.id;
    }

    public String getEmail() {
        return this.email;
    }

	public String getRelationshipStatus() {
		return this.relationship_status;
	}

    @Override
	public String toString() {
		// First and last name are joined with a space into a single bracketed name entry.
		return "id : [" + this.id + "]" +
				" name : [" + this.first_name+" " +this.last_name+ "]" +
				" email : [" + this.email + "]" +
				" gender : [" + this.gender + "]" +
				" picture url : ["+ this.picture + "]"+
				" birthday : [" + this.birthday + "]"+
				" relationship_status : [" + this.relationship_status + "]";
	}
}
