/*
 * Holds one place suggestion: its description, identifiers and place types, fixed at construction.
 * Details and coordinates are filled in later through setPlaceDetails.
 */
package com.galtatec.PhotoApp.Common.IO.Network;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocationPrediction implements Serializable {
    public final String description;
    public final String id;
    public final String place_id;
    public final String reference;
    /**
     * The caller's list is copied into this one, so later changes to it have no effect here. A
     * null list makes the constructor throw.
     */
    public final ArrayList<String> types = new ArrayList<String>();

    /**
     * These three fields stay null until setPlaceDetails is called.
     */
    public String placeDetails = null;
    public String latitude = null;
    public String longitude = null;

    public LocationPrediction(String description, String id, String place_id, String reference, List<String> types) {
        this.description = description;
        this.id = id;
        this.place_id = place_id;
        this.reference = reference;
        this.types.addAll(types);
    }

    public void setPlaceDetails(String details, String latitude, String longitude) {
        this.placeDetails = details;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Returns only the description. Anything that shows these objects as text shows that string.
     */
    @Override
    public String toString() {
        return description;
    }
}
