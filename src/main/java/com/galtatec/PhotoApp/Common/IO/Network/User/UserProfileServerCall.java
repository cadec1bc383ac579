/*
 * Requests public profiles for a list of user ids. After a successful call, generate parses the
 * reply with Gson, and getProfiles turns each ProfileJSON in it into a Profile.
 */
package com.galtatec.PhotoApp.Common.IO.Network.User;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.galtatec.PhotoApp.Common.Models.Profile.V1.Profile;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the public profiles of the given users, sending their ids as one comma-joined list.
 */
public class UserProfileServerCall extends ServerCall {
    protected UserProfileJSONResponse userProfileJSONResponse;

    public UserProfileServerCall(List<String> user_ids) {
        url = "https://api.eventshare.example/api/user/profiles";
        wrap = true;

        // A null or empty list adds no ids parameter at all. For ["a","b","c"], the builder starts
        // with "a" and then appends ",b" and ",c", giving "a,b,c".
        if (user_ids != null && !user_ids.isEmpty()) {
            StringBuilder builder = new StringBuilder(user_ids.get(0));
            for (int i = 1; i < user_ids.size(); i++) {
                builder.append(",").append(user_ids.get(i));
            }
            parameters.add(new StringParameter("ids", builder.toString()));
        }
    }

    @Override
    public void generate() {
        // Parses only a successful call. A parse failure is logged and leaves the response null.
        if (isCallSuccessful()) {
            try {
                userProfileJSONResponse = new Gson().fromJson(response.rawResponse, UserProfileJSONResponse.class);
            } catch (Exception ex) {
                Log.printStackTrace(ex);
            }
        }
    }

    /**
     * Returns a new list on every call. The list is empty when the call failed, parsing failed or
     * the reply had no users.
     */
    public List<Profile> getProfiles() {
        List<Profile> toReturn = new ArrayList<>();
        if (userProfileJSONResponse != null && userProfileJSONResponse.users != null) {
            for (Profile.ProfileJSON profileJSON : userProfileJSONResponse.users) {
                toReturn.add(new Profile(profileJSON));
            }
        }
        return toReturn;
    }

    public static class UserProfileJSONResponse {
        public List<Profile.ProfileJSON> users;
    }
}
