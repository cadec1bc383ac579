/*
 * Holds one event as seen by a user, built from a Gson-mapped UserEventJSON or from an Event, and
 * tracks a profile picture uploaded from the device that the server may not show yet.
 * uploadedProfilePic stores the local file path and copies the current profilePic into
 * dirtyProfilePicMediaURL, and the picture counts as dirty while that copy still matches
 * profilePic. A later update with server data clears the copy once profilePic changes, updateDirty
 * carries it over from an older instance with the same id, and markNotDirty drops both fields.
 * UserEventJSON mirrors every field, the dirty pair included, so this state survives a round trip
 * through JSON.
 */
package com.galtatec.PhotoApp.Common.Models.Events.V1;

import com.galtatec.Library.Utils.StringUtil;

public class UserEvent
{
    protected String id;
    protected String title;
    protected String eventDate;
    protected String urlKey;
    protected String createdAt;
    protected String accessCode;
    protected String userAccess;
    protected int mediaCount;
    protected int newMediaCount;
    protected int guestCount;
    protected String profilePic;
    protected boolean eventDateApplies;

    /**
     * Copy of profilePic taken by uploadedProfilePic; update, updateDirty or markNotDirty set it
     * back to null once it no longer applies.
     */
    protected String dirtyProfilePicMediaURL;
    /**
     * Device path of the uploaded picture file; after construction only uploadedProfilePic sets it
     * and only markNotDirty clears it.
     */
    protected String localProfilePicPath;

    /**
     * The dirty pair is copied before update runs so that update can compare the stored dirty URL
     * with the incoming profilePic and drop it at once if the server already shows a different
     * picture.
     */
    public UserEvent(UserEventJSON json)
    {
        this.dirtyProfilePicMediaURL = json.dirtyProfilePicMediaURL;
        this.localProfilePicPath = json.localProfilePicPath;
        update(json);
    }

    /**
     * Overwrites every server field from json but leaves localProfilePicPath alone; a null json
     * changes nothing. Example: dirty URL "a/1.jpg" with incoming profilePic "a/2.jpg" clears the
     * dirty URL, while "A/1.JPG" keeps it because the match ignores case.
     */
    public void update(UserEventJSON json)
    {
        if(json != null)
        {
            this.id = json.id;
            this.title = json.title;
            this.eventDate = json.eventDate;
            this.eventDateApplies = json.eventDateApplies;
            this.accessCode = json.accessCode;
            this.urlKey = json.urlKey;
            this.createdAt = json.createdAt;
            this.guestCount = json.guestCount;
            this.userAccess = json.userAccess;
            this.profilePic = json.profilePic;
            this.mediaCount = json.mediaCount;
            this.newMediaCount = json.newMediaCount;

            // If either value fails StringUtil.areGoodStrings, the dirty URL is kept as it is.
            if( StringUtil.areGoodStrings(this.dirtyProfilePicMediaURL, this.profilePic)
             && !this.dirtyProfilePicMediaURL.equalsIgnoreCase(this.profilePic))
            {
                this.dirtyProfilePicMediaURL = null;
            }
        }
    }

    /**
     * Takes the dirty URL from an older instance of the same event, ids compared ignoring case,
     * and keeps it only if it still matches this instance's profilePic, which holds the newer
     * server value; localProfilePicPath is not copied. Example: old dirty "p1" with this
     * profilePic "p1" stays dirty, with "p2" it is cleared.
     */
    public void updateDirty(UserEvent newEvent)
    {
        if(newEvent != null
           && StringUtil.isGoodString(newEvent.id)
           && StringUtil.isGoodString(this.id)
           && this.id.equalsIgnoreCase(newEvent.id))
        {
            this.dirtyProfilePicMediaURL = newEvent.dirtyProfilePicMediaURL;

            //check to make sure it is still dirty
            if(!isProfilePicDirty())
            {
                this.dirtyProfilePicMediaURL = null;
            }
        }
    }

    /**
     * Copies from an Event including its dirty pair; newMediaCount is not set here so it stays 0,
     * and a null event leaves every field at its default.
     */
    public UserEvent(Event event)
    {
        if(event != null)
        {
            this.id = event.id;
            this.title = event.title;
            this.eventDate = event.eventDate;
            this.eventDateApplies = event.eventDateApplies;
            this.accessCode = event.accessCode;
            this.urlKey = event.urlKey;
            this.createdAt = event.createdAt;
            this.guestCount = event.guestCount;
            this.userAccess = event.userAccess;
            this.profilePic = event.profilePic;
            this.mediaCount = event.mediaCount;

            this.dirtyProfilePicMediaURL = event.dirtyProfilePicMediaURL;
            this.localProfilePicPath = event.localProfilePicPath;
        }
    }

    /**
     * Access level match ignores case, so "admin" and "Super_Admin" both count; any other value or
     * a value failing isGoodString gives false.
     */
    public boolean isAdmin()
    {
        return StringUtil.isGoodString(userAccess)
                && ( "SUPER_ADMIN".equalsIgnoreCase(userAccess)
                  || "ADMIN".equalsIgnoreCase(userAccess));
    }

    public boolean isProfilePicDirty()
    {
        //dirty while a dirty url is set and the profile pic is either empty or still the same url
        return StringUtil.isGoodString(this.dirtyProfilePicMediaURL)
            && (!StringUtil.isGoodString(profilePic)
                  || dirtyProfilePicMediaURL.equalsIgnoreCase(profilePic));
    }

    /**
     * Call after uploading localFile: the current profilePic becomes the marker, so the event
     * reads as dirty until a server refresh brings a different profilePic. Example: profilePic
     * "p1" gives dirty URL "p1", and a later update with "p2" clears it.
     */
    public void uploadedProfilePic(String localFile)
    {
        this.localProfilePicPath = localFile;
        this.dirtyProfilePicMediaURL = this.profilePic;
    }

    /**
     * Clears both dirty fields whatever profilePic holds.
     */
    public void markNotDirty()
    {
        this.localProfilePicPath = null;
        this.dirtyProfilePicMediaURL = null;
    }

    public String getLocalProfilePicPath()
    {
        return this.localProfilePicPath;
    }

    /**
     * Leaves out newMediaCount and the dirty pair.
     */
    @Override
    public String toString() {
        return "UserEvent{" +
                "accessCode='" + accessCode + '\'' +
                ", id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", eventDate='" + eventDate + '\'' +
                ", eventDateApplies=" + eventDateApplies +
                ", urlKey='" + urlKey + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", guestCount=" + guestCount +
                ", userAccess='" + userAccess + '\'' +
                ", profilePic='" + profilePic + '\'' +
                ", mediaCount=" + mediaCount +
                '}';
    }

    public String getAccessCode() {
        return accessCode;
    }

    public boolean isEventDateApplies() {
        return eventDateApplies;
    }

    public int getGuestCount() {
        return guestCount;
    }

    public String getId() {
        return id;
    }

    public int getMediaCount() {
        return mediaCount;
    }

    public String getTitle() {
        return title;
    }

    public String getUserAccess() {
        return userAccess;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    /**
     * Public-field shape that Gson reads and writes; the no-argument constructor lets Gson create
     * it.
     */
    public static class UserEventJSON
    {
        public String id;
        public String title;
        public String eventDate;
        public boolean eventDateApplies;
        public String accessCode;
        public String urlKey;
        public String createdAt;
        public int guestCount;
        public String userAccess;
        public String profilePic;
        public int mediaCount;
        public int newMediaCount;

        public String dirtyProfilePicMediaURL;
        public String localProfilePicPath;

        public UserEventJSON()
        {

        }

        /**
         * Snapshots every model field, dirty pair included; a null model gives an object holding
         * only defaults.
         */
        public UserEventJSON(UserEvent model)
        {
            if(model != null)
            {
                this.id = model.id;
                this.title = model.title;
                this.eventDate = model.eventDate;
                this.eventDateApplies = model.eventDateApplies;
                this.accessCode = model.accessCode;
                this.urlKey = model.urlKey;
                this.createdAt = model.createdAt;
                this.guestCount = model.guestCount;
                this.userAccess = model.userAccess;
                this.profilePic = model.profilePic;
                this.mediaCount = model.mediaCount;
                this.newMediaCount = model.newMediaCount;

                this.dirtyProfilePicMediaURL = model.dirtyProfilePicMediaURL;
                this.localProfilePicPath = model.localProfilePicPath;
            }
        }
    }

    public int getNewMediaCount()
    {
        return this.newMediaCount;
    }
}
