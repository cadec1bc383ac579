/*
 * Runs Google Maps Places requests for location autocomplete and for place details. Each method
 * builds a call object, sends it through JSONFactoryV2 and then hands the call itself to the
 * listener. The listener reads the results from that object.
 */
package com.galtatec.PhotoApp.ThirdParty.Google;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.JSONFactoryV2;
import com.galtatec.PhotoApp.Features.CreateAlbum.Views.EventLocationAutoCompleteAdapter;

public class MapsController {
    public static final void getFullSuggested(String location, EventLocationAutoCompleteAdapter.OnLocationSuggestionsListener locationSuggestionsListener) throws Exception {
        MapsLocationServerCall call = new MapsLocationServerCall("YOUR_GOOGLE_MAPS_API_KEY", "true", location);
        try {
            // Any exception from the request is logged and swallowed. The finally block still
            // notifies the listener, so the listener must cope with a call that holds no results.
            JSONFactoryV2.makeSynchronizedCall(call);
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        } finally {
            if (locationSuggestionsListener != null) locationSuggestionsListener.onLocationReceived(call);
        }
    }

    public static final void getPlaceDetails(String place_id, EventLocationAutoCompleteAdapter.OnLocationSuggestionsListener locationSuggestionsListener) throws Exception {
        MapsPlaceDetailsServerCall call = new MapsPlaceDetailsServerCall("YOUR_GOOGLE_MAPS_API_KEY", place_id);
        try {
            JSONFactoryV2.makeSynchronizedCall(call);
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        } finally {
            // The listener is notified here even on failure, through the details callback rather
            // than onLocationReceived.
            if (locationSuggestionsListener != null) locationSuggestionsListener.onPlaceDetailsReceived(call);
        }
    }
}
