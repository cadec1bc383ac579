/*
 * Requests the user's notification settings and, only after a successful call, parses the reply
 * with Gson. getSettings wraps that parse in a NotificationSettings, or returns null when generate
 * did not run, the call failed, or parsing failed and was logged.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Notification;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NoteSetting;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NotificationSettings;
import com.google.gson.Gson;

import java.util.List;

/**
 * Fetches the user's push settings.
 */
public class NotificationSettingsServerCall extends ServerCall {
    protected NotificationSettingsJSONResponse notificationSettingsJSONResponse;

    public NotificationSettingsServerCall() {
        url = "https://api.pictures.example/api/notification/settings";
        wrap = true;
    }

    @Override
    public void generate() {
        if (isCallSuccessful()) {
            try {
                notificationSettingsJSONResponse = new Gson().fromJson(response.rawResponse, NotificationSettingsJSONResponse.class);
            } catch (Exception ex) {
                Log.printStackTrace(ex);
            }
        }
    }

    public NotificationSettings getSettings() {
        return notificationSettingsJSONResponse != null ? new NotificationSettings(notificationSettingsJSONResponse) : null;
    }

    public static class NotificationSettingsJSONResponse {
        /**
         * Gson fills this from the reply's settings array.
         */
        public List<NoteSetting.NoteSettingJSON> settings;
    }
}
