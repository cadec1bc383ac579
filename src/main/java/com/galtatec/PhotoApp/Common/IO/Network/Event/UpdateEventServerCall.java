/*
 * Builds a partial update of an event's details. event_id is always sent, and each other field is
 * added only when present, so an omitted field is left out of the request rather than sent empty.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Event;

import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;

public class UpdateEventServerCall extends ServerCall {

    public UpdateEventServerCall(String event_id, String title, String type, String about, String timeZone, String event_date, Boolean eventDateApplies) {
        super.url = "https://api.eventshare.example/api/event/update";
        this.callType = 1;
        this.wrap = true;

        super.parameters.add(new StringParameter("event_id", event_id));
        if (StringUtil.isGoodString(title)) {
            super.parameters.add(new StringParameter("title", title));
        }
        if (StringUtil.isGoodString(type)) {
            super.parameters.add(new StringParameter("type", type));
        }
        if (StringUtil.isGoodString(about)) {
            super.parameters.add(new StringParameter("about", about));
        }
        if (StringUtil.isGoodString(timeZone)) {
            super.parameters.add(new StringParameter("timeZone", timeZone));
        }
        if (StringUtil.isGoodString(event_date)) {
            // The argument event_date is sent under the key eventDate.
            super.parameters.add(new StringParameter("eventDate", event_date));
        }
        // Null leaves the flag out. Otherwise toString gives "true" or "false", so a false value
        // is still sent.
        if (eventDateApplies != null) {
            super.parameters.add(new StringParameter("eventDateApplies", eventDateApplies.toString()));
        }
    }
}
