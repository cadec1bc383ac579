package com.galtatec.PhotoApp.Common.IO.Network.Notification.Push;

import android.os.Bundle;

import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.Notification;
import com.galtatec.PhotoApp.Common.StaticData;
import com.google.gson.Gson;

/**
 * Where a push or an in-app notification leads: GO_TO is a NotificationType name, the ids name
 * its target.
 */
public class GoToModel {
    public String GO_TO;
    public String EVENT_ID;
    public String MEDIA_ID;
    public String USER_ID;

    /**
     * Reads the push extras "go_to", "event_id", "media_id" and "user_id".
     */
    public GoToModel(Bundle intentExtras) {
        // A null bundle leaves every field null.
        if (intentExtras != null) {
            GO_TO = intentExtras.getString("go_to");
            EVENT_ID = intentExtras.getString("event_id");
            MEDIA_ID = intentExtras.getString("media_id");
            USER_ID = intentExtras.getString("user_id");
        }
    }

    public GoToModel(Notification notification) {
        if (notification != null) {
            // The notification's type serves as the GO_TO name; USER_ID is never set from a
            // notification.
            GO_TO = notification.getType();
            EVENT_ID = notification.getEventId();
            MEDIA_ID = notification.getMediaId();
        }
    }

    /**
     * True when the target album is not the current one.
     */
    public boolean needsSwitchEvent() {
        // The id is compared with StaticData.eventID() ignoring case, and only when it passes
        // StringUtil.isGoodString.
        return StringUtil.isGoodString(EVENT_ID) && !EVENT_ID.equalsIgnoreCase(StaticData.eventID());
    }

    public String toJSONString() {
        // Gson writes the public field names as they stand (GO_TO, EVENT_ID and so on) and leaves
        // out null fields.
        return new Gson().toJson(this);
    }

    public static GoToModel fromJSONString(String jsonString) {
        try {
            // Malformed JSON gives null instead of an exception.
            return new Gson().fromJson(jsonString, GoToModel.class);
        } catch (Exception e) {
            return null;
        }
    }
}
