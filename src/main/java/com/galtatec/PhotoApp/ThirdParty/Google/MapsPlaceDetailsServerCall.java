package com.galtatec.PhotoApp.ThirdParty.Google;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;

/**
 * Place details request that sends the key and place id.
 */
public class MapsPlaceDetailsServerCall extends ServerCall {
    public MapsPlaceDetailsServerCall (String key, String place_id) {
        super();
        //  Set the flag indicating if we need to convert our parameters to json first
        url = "https://maps.googleapis.com/maps/api/place/details/json";
        wrap = false;

        //  Establish our call type
        callType = 0;

        //  Now, create our parameters
        parameters.add(new StringParameter("key", key));
        // The details endpoint expects the key spelled placeid, not place_id.
        parameters.add(new StringParameter("placeid", place_id));
    }

    /**
     * Parses nothing, so callers must read the raw response themselves.
     */
    @Override
    public void generate() {

    }
}
