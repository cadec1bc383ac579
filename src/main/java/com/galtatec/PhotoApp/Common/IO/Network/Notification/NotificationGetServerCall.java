/*
 * Requests a page of notifications and, only when the call succeeds, parses the raw reply with
 * Gson into NotificationGetJSONResponse. Both getters build their results from that parsed object,
 * so before a successful generate both return null. A parse failure is logged and leaves the field
 * null.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Notification;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.Notification;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.Notifications;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches one page of the user's notifications, newest first.
 */
public class NotificationGetServerCall extends ServerCall {
    protected NotificationGetJSONResponse notificationGetJSONResponse;

    public NotificationGetServerCall(String first_id, String last_id) {
        url = "https://api.pictures.example/api/notification/";
        wrap = true;

        // Both ids are always added, even when null.
        parameters.add(new StringParameter("first_id", first_id));
        parameters.add(new StringParameter("last_id", last_id));
    }

    @Override
    public void generate() {
        if (isCallSuccessful()) {
            try {
                notificationGetJSONResponse = new Gson().fromJson(response.rawResponse, NotificationGetJSONResponse.class);
            } catch (Exception ex) {
                Log.printStackTrace(ex);
            }
        }
    }

    public Notifications getNotifications() {
        // Wraps the whole parsed reply; it is null when nothing was parsed.
        return notificationGetJSONResponse != null ? new Notifications(notificationGetJSONResponse) : null;
    }

    /**
     * Null when nothing was parsed.
     */
    public List<Notification> getNotificationPage() {
        if (notificationGetJSONResponse == null || notificationGetJSONResponse.messages == null) {
            return null;
        }
        // Builds a new list on each call. An empty messages array gives an empty list, not null.
        List<Notification> toReturn = new ArrayList<>();
        for (Notification.NotificationJSON notificationJSON : notificationGetJSONResponse.messages) {
            toReturn.add(new Notification(notificationJSON));
        }
        return toReturn;
    }

    /**
     * Gson maps the reply's messages array onto this field.
     */
    public static class NotificationGetJSONResponse {
        public List<Notification.NotificationJSON> messages;
    }
}
