/*
 * Models an event and converts it to and from EventJSON, the flat form passed through Gson.
 * EventJSON carries every field, including the two local profile-picture markers, so a
 * toJSONString and fromJSONString round trip keeps them. update copies every field except those
 * markers and then drops the dirty URL once isProfilePicDirty says it no longer applies. The
 * picture cycle runs uploadedProfilePic, then later updates, then either markNotDirty or the
 * automatic clear in update.
 */
package com.galtatec.PhotoApp.Common.Models.Events.V1;

import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Models.Location.V1.Location;
import com.galtatec.PhotoApp.Features.Album.V1.Main.FeedItem;
import com.google.gson.Gson;

public class Event implements FeedItem {

    /**
     * Gson maps by field name, so these names must match the JSON keys exactly.
     */
    public static class EventJSON {

        public String id;
        public String createdAt;
        public String createdBy;
        public String title;
        public String eventType;
        public String about;
        public String eventDate;
        public boolean eventDateApplies;

        public String profilePic;
        public String profilePicMediaID;
        public boolean isDefaultProfilePic;

        public String accessCode;
        public String urlKey;
        public int codeChangesRemaining;

        public Location.LocationJSON location;
        public int guestCount;

        public boolean isPrivate;
        public boolean allowShareSocial;
        public boolean guestCanInvite;
        public boolean guestCanInviteFacebook;

        //This is the user's access to this event, e.g. super_admin or admin
        public String userAccess;

        public int mediaCount;

        public String createdByFirstName;
        public String createdByLastName;

        public String dirtyProfilePicMediaURL;
        public String localProfilePicPath;

        public EventJSON() {
        }

        /**
         * Copies every model field, including dirtyProfilePicMediaURL and localProfilePicPath, so
         * the result can be stored and restored later with toModel. A null event leaves all fields
         * at their defaults.
         */
        public EventJSON(Event event) {
            if (event != null) {
                this.id = event.id;
                this.createdAt = event.createdAt;
                this.createdBy = event.createdBy;
                this.title = event.title;
                this.eventType = event.eventType;
                this.about = event.about;
                this.eventDate = event.eventDate;
                this.eventDateApplies = event.eventDateApplies;

                this.profilePic = event.profilePic;
                this.profilePicMediaID = event.profilePicMediaID;
                this.isDefaultProfilePic = event.isDefaultProfilePic;

                this.accessCode = event.accessCode;
                this.urlKey = event.urlKey;
                this.codeChangesRemaining = event.codeChangesRemaining;

                // Location is converted to its own JSON form rather than shared, and a null
                // location stays null.
                this.location = (event.location == null) ? null : new Location.LocationJSON(event.location);
                this.guestCount = event.guestCount;

                this.isPrivate = event.isPrivate;
                this.allowShareSocial = event.allowShareSocial;
                this.guestCanInvite = event.guestCanInvite;
                this.guestCanInviteFacebook = event.guestCanInviteFacebook;

                this.userAccess = event.userAccess;

                this.mediaCount = event.mediaCount;

                this.createdByFirstName = event.createdByFirstName;
                this.createdByLastName = event.createdByLastName;

                this.dirtyProfilePicMediaURL = event.dirtyProfilePicMediaURL;
                this.localProfilePicPath = event.localProfilePicPath;
            }
        }

        /**
         * Goes through the Event(EventJSON) constructor, which restores the dirty markers before
         * applying update.
         */
        public Event toModel() {
            return new Event(this);
        }


    }

    /**
     * Fields mirror EventJSON one to one. createdBy is private and has no getter, so it is read
     * only by EventJSON and toString.
     */
    protected String id;
    protected String createdAt;
    private String createdBy;
    protected String title;
    protected String eventType;
    protected String about;
    protected String eventDate;
    protected boolean eventDateApplies;
    protected String profilePic;
    protected String profilePicMediaID;
    protected boolean isDefaultProfilePic;
    protected String accessCode;
    protected String urlKey;
    protected int codeChangesRemaining;
    protected Location location;
    protected int guestCount;
    protected boolean isPrivate;
    protected boolean allowShareSocial;
    protected boolean guestCanInvite;
    protected boolean guestCanInviteFacebook;
    protected String userAccess;
    protected int mediaCount;
    protected String createdByFirstName;
    protected String createdByLastName;
    /**
     * dirtyProfilePicMediaURL holds the profilePic value captured when a local picture was
     * uploaded, and localProfilePicPath holds the local file. uploadedProfilePic sets both and
     * markNotDirty clears both.
     */
    protected String dirtyProfilePicMediaURL;
    protected String localProfilePicPath;

    /**
     * Three cases. A dirty URL failing isGoodString gives false. A good dirty URL with a
     * profilePic failing isGoodString gives true. Otherwise the result is true only when the two
     * URLs match ignoring case. Example: after uploadedProfilePic with profilePic "a", dirty is
     * "a" and this returns true; once update brings profilePic "b", this returns false and update
     * clears the dirty URL.
     */
    public boolean isProfilePicDirty(){
        //If invalid dirty URL, just mark it not dirty...
        if (!StringUtil.isGoodString(dirtyProfilePicMediaURL)) {
            return false;
        }

        //If we don't have a good original URL, then we're dirty if the [dirty] string is good
        if (!StringUtil.isGoodString(profilePic))
            return true;

        //If the strings are equal, the contents is still dirty, but will be valid
        return dirtyProfilePicMediaURL.equalsIgnoreCase(profilePic);
    }

    /**
     * Snapshots the current profilePic as the dirty URL, so the event stays dirty until profilePic
     * changes to a different value. If profilePic fails isGoodString at this moment,
     * isProfilePicDirty reports false right away.
     */
    public void uploadedProfilePic(String localProfilePicPath){
        this.localProfilePicPath = localProfilePicPath;
        this.dirtyProfilePicMediaURL = profilePic;
    }


    /**
     * After this, isProfilePicDirty returns false and getLocalProfilePicPath returns null.
     */
    public void markNotDirty(){
        this.localProfilePicPath = null;
        this.dirtyProfilePicMediaURL = null;
    }

    public String getLocalProfilePicPath() {
        return localProfilePicPath;
    }

    /**
     * Joins the creator's first and last name with a space, skipping any part that fails
     * isGoodString and a last name of ".". Examples: "Ann" and "." give "Ann", null and "Lee" give
     * "Lee", and both missing give "".
     */
    public String getFullName(){
        StringBuilder sb = new StringBuilder();

        if (StringUtil.isGoodString(createdByFirstName)) {
            sb.append(createdByFirstName);
            if (StringUtil.isGoodString(createdByLastName) && !createdByLastName.equalsIgnoreCase(".")) {
                sb.append(" ").append(createdByLastName);
            }
        } else if (StringUtil.isGoodString(createdByLastName) && !createdByLastName.equalsIgnoreCase(".")) {
            sb.append(createdByLastName);
        }
        return sb.toString();
    }

    /**
     * True only for userAccess equal to SUPER_ADMIN or ADMIN ignoring case, so "admin" counts and
     * any other or missing value does not.
     */
    public boolean isAdmin() {
        return StringUtil.isGoodString(userAccess) && ("SUPER_ADMIN".equalsIgnoreCase(userAccess) || "ADMIN".equalsIgnoreCase(userAccess));
    }


    /**
     * The markers are set before update because update ends by checking isProfilePicDirty, which
     * reads them. Set afterwards, the check would see null and the restored values would never be
     * checked. A null EventJSON yields an Event with all fields at defaults.
     */
    public Event(EventJSON event) {
        if (event != null){
            this.dirtyProfilePicMediaURL = event.dirtyProfilePicMediaURL;
            this.localProfilePicPath = event.localProfilePicPath;
            update(event);
        }
    }

    /**
     * The event argument must not be null, as its fields are read directly. Every field except the
     * two local markers is overwritten. The last step clears dirtyProfilePicMediaURL when it no
     * longer counts as dirty against the new profilePic, which is how a change of picture ends the
     * dirty state.
     */
    public void update(EventJSON event) {
        this.id = event.id;
        this.createdAt = event.createdAt;
        this.createdBy = event.createdBy;
        this.title = event.title;
        this.eventType = event.eventType;
        this.about = event.about;
        this.eventDate = event.eventDate;
        this.eventDateApplies = event.eventDateApplies;

        this.profilePic = event.profilePic;
        this.profilePicMediaID = event.profilePicMediaID;
        this.isDefaultProfilePic = event.isDefaultProfilePic;

        this.accessCode = event.accessCode;
        this.urlKey = event.urlKey;
        this.codeChangesRemaining = event.codeChangesRemaining;

        // A new Location is built from the JSON form on each call, replacing any Location set
        // earlier through setLocation.
        this.location = (event.location == null) ? null : new Location(event.location);
        this.guestCount = event.guestCount;

        this.isPrivate = event.isPrivate;
        this.allowShareSocial = event.allowShareSocial;
        this.guestCanInvite = event.guestCanInvite;
        this.guestCanInviteFacebook = event.guestCanInviteFacebook;

        this.userAccess = event.userAccess;

        this.mediaCount = event.mediaCount;

        this.createdByFirstName = event.createdByFirstName;
        this.createdByLastName = event.createdByLastName;

        if (!isProfilePicDirty())
            this.dirtyProfilePicMediaURL = null;
    }

    public Event.EventJSON toJSON() {
        return new Event.EventJSON(this);
    }

    /**
     * Any exception during serialization is swallowed and null is returned, so callers must handle
     * null.
     */
    public String toJSONString() {
        String toReturn = null;
        try {
            toReturn = new Gson().toJson(toJSON());
        } catch (Exception ignored) {
        }
        return toReturn;
    }

    /**
     * Returns null when parsing throws, and also when Gson yields no object, such as for null
     * input, because toModel then throws inside the try.
     */
    public static Event fromJSONString(String eventJSON){
        Event toReturn = null;
        try {
            toReturn = new Gson().fromJson(eventJSON, Event.EventJSON.class).toModel();
        } catch (Exception ignored){
        }
        return toReturn;
    }



    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public boolean isAllowShareSocial() {
        return allowShareSocial;
    }

    public void setAllowShareSocial(boolean allowShareSocial) {
        this.allowShareSocial = allowShareSocial;
    }

    public boolean getCanInviteFacebook() {
        return guestCanInviteFacebook;
    }

    public int getCodeChangesRemaining() {
        return codeChangesRemaining;
    }

    public void setCodeChangesRemaining(int codeChangesRemaining) {
        this.codeChangesRemaining = codeChangesRemaining;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public boolean isEventDateApplies() {
        return eventDateApplies;
    }

    public void setEventDateApplies(boolean eventDateApplies) {
        this.eventDateApplies = eventDateApplies;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getId() {
        return id;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public int getMediaCount() {
        return mediaCount;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic){
        this.profilePic = profilePic;
    }
    public boolean hasDefaultProfilePic(){
        return this.isDefaultProfilePic;
    }
    public void setIsDefaultProfilePic(boolean isDefaultProfilePic){
        this.isDefaultProfilePic = isDefaultProfilePic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrlKey() {
        return urlKey;
    }



    public String getUserAccess() {
        return userAccess;
    }



    public boolean isGuestCanInvite() {
        return guestCanInvite;
    }

    public void setGuestCanInvite(boolean guestCanInvite) {
        this.guestCanInvite = guestCanInvite;
    }

    public void setProfilePicMediaID(String profilePicMediaID) {
        this.profilePicMediaID = profilePicMediaID;
    }


    /**
     * Leaves out isDefaultProfilePic and both local markers, so this text does not show the
     * picture upload state.
     */
    @Override
    public String toString() {
        return "Event{" +
                "about='" + about + '\'' +
                ", id='" + id + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", createdBy='" + createdBy + '\'' +
                ", title='" + title + '\'' +
                ", eventType='" + eventType + '\'' +
                ", eventDate='" + eventDate + '\'' +
                ", eventDateApplies=" + eventDateApplies +
                ", profilePic='" + profilePic + '\'' +
                ", profilePicMediaID='" + profilePicMediaID + '\'' +
                ", accessCode='" + accessCode + '\'' +
                ", urlKey='" + urlKey + '\'' +
                ", codeChangesRemaining=" + codeChangesRemaining +
                ", location=" + location +
                ", guestCount=" + guestCount +
                ", isPrivate=" + isPrivate +
                ", allowShareSocial=" + allowShareSocial +
                ", guestCanInvite=" + guestCanInvite +
                ", guestCanInviteFacebook=" + guestCanInviteFacebook +
                ", userAccess='" + userAccess + '\'' +
                ", mediaCount=" + mediaCount +
                ", createdByFirstName='" + createdByFirstName + '\'' +
                ", createdByLastName='" + createdByLastName + '\'' +
                '}';
    }
}
