/*
 * Holds an alert copied from its JSON form and converts the frequency from seconds to
 * milliseconds. Only frequency, message, type and title have getters.
 */
package com.galtatec.PhotoApp.Common.Models.Device.V1;

@SuppressWarnings("unused")
public class AlertMessage {

    //server time is seconds, convert to millis

    protected String title;
    protected String message;
    protected String link;
    protected String message_type;
    protected long frequency;
    protected String blocked;
    protected String min_app_build;
    protected String max_app_build;


    /**
     * A null JSON object leaves every string null and frequency at 0.
     */
    public AlertMessage(AlertMessageJSON alertMessageJSON){
        if (alertMessageJSON != null){
            title = alertMessageJSON.title;
            message = alertMessageJSON.message;
            link = alertMessageJSON.link;
            message_type =alertMessageJSON.message_type;
            // Multiplying by 1000 turns a server value of 3600 into 3600000, the same unit and
            // one-hour value as the default in AlertDisplay.frequencyDelay.
            frequency = alertMessageJSON.frequency * 1000;
            blocked =alertMessageJSON.blocked;
            min_app_build = alertMessageJSON.min_app_build;
            max_app_build = alertMessageJSON.max_app_build;
        }
    }

    public long getFrequency() {
        return frequency;
    }

    public String getMessage() {
        return message;
    }

    public String getMessage_type() {
        return message_type;
    }

    public String getTitle() {
        return title;
    }


    public static class AlertMessageJSON {
        public String title;
        public String message;
        public String link;
        public String message_type;
        public long frequency;
        public String blocked;
        public String min_app_build;
        public String max_app_build;
    }
}
