/*
 * Builds a request to the event location update endpoint. The one-argument constructor sends only
 * event_id, and the five-argument one adds an address plus optional coordinates and place details.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Event;

import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;

public class UpdateLocationServerCall extends ServerCall {

    public UpdateLocationServerCall(String event_id) {
        super.url = "https://api.eventshare.example/api/event/update_location";
        this.callType = 1;
        this.wrap = true;

        super.parameters.add(new StringParameter("event_id", event_id));
    }

    public UpdateLocationServerCall(String event_id, String address, String latitude, String placeInfo, String longitude) {
        super.url = "https://api.eventshare.example/api/event/update_location";
        this.callType = 1;
        this.wrap = true;

        super.parameters.add(new StringParameter("event_id", event_id));
        // address is added without any check, unlike the fields below it.
        super.parameters.add(new StringParameter("address", address));
        // Latitude and longitude are checked separately, so one can be sent without the other.
        if (StringUtil.isGoodString(latitude)) {
            super.parameters.add(new StringParameter("latitude", latitude));
        }
        if (StringUtil.isGoodString(longitude)) {
            super.parameters.add(new StringParameter("longitude", longitude));
        }
        if (StringUtil.isGoodString(placeInfo)) {
            // placeInfo is sent under the key placeDetails.
            super.parameters.add(new StringParameter("placeDetails", placeInfo));
        }
    }
}
