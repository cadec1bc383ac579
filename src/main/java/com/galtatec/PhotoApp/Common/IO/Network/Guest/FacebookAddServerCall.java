/*
 * Builds a request that invites Facebook friends to an event. It sends event_id, the caller's
 * Facebook id, make_admin fixed at "0", and the friends as a hand-built JSON array in fb_users.
 * Each friend becomes an object with an empty id, its Facebook id as fb_invite_token, and its name
 * and picture, with every value passed through escapeJson.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Guest;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.galtatec.PhotoApp.ThirdParty.Facebook.Model.FacebookFriend;

import java.util.List;

public class FacebookAddServerCall extends ServerCall {


    public FacebookAddServerCall(String event_id, String facebook_id, List<FacebookFriend> friends) {
        super.url = "https://api.eventshare.example/api/guest/fb_add";
        this.callType = 1;
        this.wrap = true;

        super.parameters.add(new StringParameter("event_id", event_id));
        super.parameters.add(new StringParameter("fb_id", facebook_id));
        super.parameters.add(new StringParameter("make_admin", "0"));

        // fb_users will comprise of a json formatted array
        StringBuilder str = new StringBuilder();
        str.append("[");
        // A null friends list throws here. An empty list leaves only "[" in the builder.
        for (FacebookFriend friend : friends) {
            str.append("{").append("\"id\":\"").append("").append("\",").
                    append("\"fb_invite_token\":\"").append(escapeJson(friend.getId())).append("\",").
                    append("\"name\":\"").append(escapeJson(friend.getName())).append("\",").
                    append("\"profile_pic\":\"").append(escapeJson(friend.getPicture())).append('\"');
            str.append("},");
        }
        // A length of 1 means no friend was appended, so fb_users is left out entirely. Otherwise
        // the trailing comma is cut: two friends give "[{..},{..}," which becomes "[{..},{..}]".
        if (str.length() > 1) {
            str.replace(str.length() - 1, str.length(), "");
            str.append("]");
            super.parameters.add(new StringParameter("fb_users", str.toString()));
        }
    }

    // Escapes backslashes and quotes so a value cannot break out of its JSON string
    private static String escapeJson(Object value) {
        String text = String.valueOf(value);
        // Backslashes are doubled before quotes are escaped, so the backslash added for each quote
        // is not doubled again: a"b becomes a\"b. A null value becomes the text null through
        // String.valueOf.
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
