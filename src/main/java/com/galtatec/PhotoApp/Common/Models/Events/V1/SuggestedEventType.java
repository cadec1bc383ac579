/*
 * Models one event type offered to the user, built from its JSON form or made as a custom type
 * that holds only a description. No constructor here sets isDefault; SuggestedEventTypes switches
 * it on for the default type.
 */
package com.galtatec.PhotoApp.Common.Models.Events.V1;

//event types that come from the suggested types server call
@SuppressWarnings("unused")
public class SuggestedEventType {

    public static class SuggestedEventTypeJSON {
        public String description;
        public String profilePicURL;
        public String profilePicMediaID;
        public boolean isWedPicsEventType;

        public SuggestedEventType toModel() {
            return new SuggestedEventType(this);
        }
    }

    protected String description;
    protected String profilePicURL;
    protected String profilePicMediaID;
    protected boolean isWedPicsEventType;
    protected boolean isDefault;

    /**
     * Protected, so only this package and subclasses can build an empty type. asCustom relies on
     * it.
     */
    protected SuggestedEventType() {

    }

    /**
     * isDefault is absent from the JSON form, so a type built here starts with it false. Null
     * input leaves every field null.
     */
    public SuggestedEventType(SuggestedEventType.SuggestedEventTypeJSON suggestedEventType) {
        if (suggestedEventType != null) {
            this.description = suggestedEventType.description;
            this.profilePicURL = suggestedEventType.profilePicURL;
            this.profilePicMediaID = suggestedEventType.profilePicMediaID;
            this.isWedPicsEventType = suggestedEventType.isWedPicsEventType;
        }
    }

    /**
     * Ignores the state of the instance it is called on and returns a new type whose only set
     * field is description. isDefault stays false, so EventToCreate.validate skips its description
     * check.
     */
    public SuggestedEventType asCustom(String type) {
        SuggestedEventType toReturn = new SuggestedEventType();
        toReturn.description = type;
        return toReturn;
    }

    @Override
    public String toString() {
        return "SuggestedEventType{" +
                "description='" + description + '\'' +
                ", profilePicURL='" + profilePicURL + '\'' +
                ", profilePicMediaID='" + profilePicMediaID + '\'' +
                ", isWedPicsEventType=" + isWedPicsEventType +
                ", isDefault=" + isDefault +
                '}';
    }

    public String getDescription() {
        return description;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isWedPicsEventType() {
        return isWedPicsEventType;
    }

    public String getProfilePicMediaID() {
        return profilePicMediaID;
    }

    public String getProfilePicURL() {
        return profilePicURL;
    }
}
