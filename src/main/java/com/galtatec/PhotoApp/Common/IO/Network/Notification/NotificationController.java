/*
 * Builds the notification server calls and runs each one through make, which always reports back
 * to the listener and returns the call itself. Callers tell success from failure only through the
 * returned call's own state, because any exception from makeCall is logged and swallowed. The Call
 * value passed to the listener says which request finished, so one listener can serve all five.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Notification;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.JSONFactoryV2;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NoteSetting;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NotificationSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app notification calls; the listener is notified and the call returned whether or not it
 * succeeded.
 */
public class NotificationController {
    public enum Call {
        GET,
        GET_SETTINGS,
        UPDATE_SETTINGS,
        UPDATE_ALL,
        UPDATE
    }

    public static interface NotificationListener {
        void onServerCall(Call which, ServerCall serverCall);
    }

    /**
     * Generic in T so each public method returns its own concrete call type. The listener runs in
     * finally, so it fires before the return even if makeCall throws.
     */
    protected static <T extends ServerCall> T make(T call, Call which, NotificationListener listener) {
        try {
            JSONFactoryV2.makeCall(call);
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        } finally {
            if (listener != null)
                listener.onServerCall(which, call);
        }
        return call;
    }

    public static NotificationGetServerCall get(NotificationListener listener) {
        // Passes null for both ids, so it asks for the first page.
        return get(null, null, listener);
    }

    /**
     * The page that follows last_id; without it, the first page.
     */
    public static NotificationGetServerCall get(String first_id, String last_id, NotificationListener listener) {
        return make(new NotificationGetServerCall(first_id, last_id), Call.GET, listener);
    }

    public static NotificationSettingsServerCall getSettings(NotificationListener listener) {
        return make(new NotificationSettingsServerCall(), Call.GET_SETTINGS, listener);
    }

    /**
     * Sends each setting under its type, 1 for on and 0 for off.
     */
    public static ServerCall updateSettings(NotificationSettings settings, NotificationListener listener) {
        // Builds a flat list that alternates setting type and flag. For example, settings a on and
        // b off give a, 1, b, 0, which the update call reads back as two name and value pairs.
        // Null settings give no parameters at all.
        List<String> keysAndValues = new ArrayList<>();
        if (settings != null) {
            for (NoteSetting setting : settings.getSettings()) {
                keysAndValues.add(setting.getType());
                keysAndValues.add(setting.getValue() ? "1" : "0");
            }
        }
        return make(new NotificationUpdateServerCall("update_settings", keysAndValues.toArray(new String[0])), Call.UPDATE_SETTINGS, listener);
    }

    public static ServerCall updateAll(NotificationListener listener) {
        return make(new NotificationUpdateServerCall("update_all"), Call.UPDATE_ALL, listener);
    }

    /**
     * Marks one notification read.
     */
    public static ServerCall update(String notification_id, NotificationListener listener) {
        // Sends the id and status as two pairs under the update action.
        return make(new NotificationUpdateServerCall("update", "id", notification_id, "status", "R"), Call.UPDATE, listener);
    }
}
