/*
 * Describes a Places autocomplete request as a ServerCall. The constructor sets the URL and query
 * parameters. Once the response arrives, generate parses its raw body with Gson into prediction
 * objects, which are read through getLocationResponse.
 */
package com.galtatec.PhotoApp.ThirdParty.Google;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.google.gson.Gson;

import java.util.List;

public class MapsLocationServerCall extends ServerCall {
    /**
     * Gson maps fields to JSON keys by name, so these field names must match the response keys
     * exactly. A renamed field is silently left null.
     */
    private static class LocationSuggestJSONResponse {
        public List<PredictionJSON> predictions;
    }

    public static class PredictionJSON {
        public String description;
        public String id;
        public String place_id;
        public String reference;
        public List<String> types;
    }

    private LocationSuggestJSONResponse locationSuggestJSONResponse;

    public MapsLocationServerCall (String key, String sensor, String input) {
        super();

        //  Set the flag indicating if we need to convert our parameters to json first
        url = "https://maps.googleapis.com/maps/api/place/autocomplete/json";
        wrap = false;

        //  Establish our call type
        callType = 0;

        //  Now, create our parameters
        parameters.add(new StringParameter("key", key));
        parameters.add(new StringParameter("input", input));
    }

    public List<PredictionJSON> getLocationResponse() {
        // This is null until generate parses a response. If parsing throws, the field keeps its
        // earlier value, which is null at first. It is also null when the JSON has no predictions
        // key.
        return locationSuggestJSONResponse == null ? null : locationSuggestJSONResponse.predictions;
    }

    @Override
    public void generate() {
        try {
            Gson gson = new Gson();
            locationSuggestJSONResponse = gson.fromJson(response.rawResponse, LocationSuggestJSONResponse.class);
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
    }
}
