/*
 * Turns a suggested-types reply, either the server call's response class or this class's own JSON
 * form, into an ordered list of SuggestedEventType plus one default type. Both constructors follow
 * the same steps: convert each listed item in order, then, if a default is present, flag it
 * isDefault and set its description to "Other".
 */
package com.galtatec.PhotoApp.Common.Models.Events.V1;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.Event.SuggestedTypesServerCall;

import java.util.ArrayList;
import java.util.List;

public class SuggestedEventTypes {

    public static class SuggestedEventTypesJSON {

        public SuggestedEventType.SuggestedEventTypeJSON defaults;
        public List<SuggestedEventType.SuggestedEventTypeJSON> suggestedEventTypes;
    }

    /**
     * Filled only by the constructors, and it stays empty when the input or its list is null.
     */
    private final List<SuggestedEventType> suggestedEventTypes = new ArrayList<>();
    private SuggestedEventType defaults;

    public SuggestedEventTypes(SuggestedTypesServerCall.SuggestedTypesJSONResponse suggestedTypesJSONResponse){
        if (suggestedTypesJSONResponse != null){

            if (suggestedTypesJSONResponse.suggestedEventTypes != null){
                for (SuggestedEventType.SuggestedEventTypeJSON suggestedEventTypeJSON : suggestedTypesJSONResponse.suggestedEventTypes){
                    SuggestedEventType temp = suggestedEventTypeJSON.toModel();
                    // Each converted type is also logged at verbose level under the create-event
                    // tag.
                    Log.v("Photo.Debug.Create.Event", "Type: " + temp.toString());
                    suggestedEventTypes.add(temp);
                }
            }

            if (suggestedTypesJSONResponse.defaults != null){
               defaults = suggestedTypesJSONResponse.defaults.toModel();
                // The server's description for the default is discarded, so the default always
                // reads "Other".
                defaults.isDefault = true;
                defaults.description = "Other";

                Log.v("Photo.Debug.Create.Event", "Default: " + defaults.toString());
            }

        }
    }

    /**
     * Performs the same conversion as the constructor above, but without logging, for the JSON
     * form this class defines.
     */
    public SuggestedEventTypes(SuggestedEventTypesJSON suggestedEventTypes){
        if (suggestedEventTypes != null){

            if (suggestedEventTypes.suggestedEventTypes != null){
                for (SuggestedEventType.SuggestedEventTypeJSON suggestedEventTypeJSON : suggestedEventTypes.suggestedEventTypes){
                    this.suggestedEventTypes.add(suggestedEventTypeJSON.toModel());
                }
            }

            if (suggestedEventTypes.defaults != null){
                this.defaults = suggestedEventTypes.defaults.toModel();
                this.defaults.isDefault = true;
                this.defaults.description = "Other";
            }

        }
    }

    public SuggestedEventType getDefaults() {
        return defaults;
    }

    /**
     * Returns the internal list itself, so any change a caller makes to it also changes this
     * object.
     */
    public List<SuggestedEventType> getTypes(){
       return suggestedEventTypes;
    }
}
