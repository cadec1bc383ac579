/*
 * Turns one guest record from the server, whose flags arrive as 0/1 integers, into a model with
 * boolean flags, and exposes its identity, contact and status fields. GuestJSON is the raw shape
 * with snake_case fields as named in the JSON, and the constructor maps it, treating a flag as
 * true only when it equals 1. The equals overload compares guests by user id, or by name when
 * either user id is missing.
 */
package com.galtatec.PhotoApp.Common.Models.Guests;

import com.galtatec.Library.Debug.Log;

public class Guest
{
    public static class GuestJSON
    {
        public String name;
        public String email;
        public String type_id;
        public String invitee_id;
        public String user_id;
        public String type;
        public int is_registered;
        public String admin_status;
        public int is_editable;
        public int is_blocked;
        public String fb_id;
        public String user_status;
        public String profile_pic_media_id;
        public String profile_picture;
        public int has_default_profile_pic;
        public int can_be_deleted;
    }
    
    protected String name;
    protected String email;
    protected String type_id;
    protected String invitee_id;
    protected String user_id;
    protected String type;
    protected boolean is_registered;
    protected String admin_status;
    protected boolean is_editable;
    protected boolean is_blocked;
    protected String fb_id;
    protected String user_status;
    protected String profile_pic_media_id;
    protected String profile_picture;
    protected boolean has_default_profile_pic;
    protected boolean can_be_deleted;

    
    /**
     * A null json leaves every field null or false. Example: is_blocked of 1 gives true, while 0
     * or 2 gives false.
     */
    public Guest(GuestJSON json)
    {
        if(json == null)
        {
            name = null;
            email = null;
            type_id = null;
            user_id = null;
            type = null;
            is_registered = false;
            admin_status = null;
            is_editable = false;
            is_blocked = false;
            fb_id = null;
            user_status = null;
            profile_pic_media_id = null;
            profile_picture = null;
            has_default_profile_pic = false;
            can_be_deleted = false;
            
        }
        
        else
        {
            name = json.name;
            email = json.email;
            type_id = json.type_id;
            invitee_id = json.invitee_id;
            user_id = json.user_id;
            type = json.type;
            is_registered = (json.is_registered == 1);
            admin_status = json.admin_status;
            is_editable = (json.is_editable == 1);
            is_blocked = (json.is_blocked == 1);
            fb_id = json.fb_id;
            user_status = json.user_status;
            profile_pic_media_id = json.profile_pic_media_id;
            profile_picture = json.profile_picture;
            has_default_profile_pic = (json.has_default_profile_pic == 1);
            can_be_deleted = (json.can_be_deleted == 1);
        }
    }

    public String getName()
    {
        return this.name;
    }

    public String getUserId()
    {
        return this.user_id;
    }

    public String getInviteId()
    {
        return this.invitee_id;
    }

    public String getEmail()
    {
        return this.email;
    }

    public boolean getIsEditable()
    {
        return this.is_editable;
    }

    public String getProfilePicture()
    {
        return this.profile_picture;
    }
    
    public String getAdminStatus()
    {
        return this.admin_status;
    }

    public void setAdminStatus(String status)
    {
        this.admin_status = status;
    }

    public boolean isRegisteredGuest() { return this.is_registered; }

    public boolean isBlocked()
    {
        return this.is_blocked;
    }

    public boolean canBeDeleted()
    {
        return this.can_be_deleted;
    }

    public boolean hasDefaultProfilePic() {
        return has_default_profile_pic;
    }

    public void setIsBlocked(boolean isBlocked)
    {
        this.is_blocked = isBlocked;
    }

    /**
     * Compares user ids ignoring case when both are present, otherwise names ignoring case.
     * Example: ids "U7" and "u7" are equal; with one id null, names "Ann" and "ANN" are equal. If
     * this guest's name is null the exception is logged and the result is false.
     */
    public boolean equals(Guest obj)
    {
        boolean equal = false;
        if(obj.user_id == null || this.user_id == null)
        {
            //without user ids on both sides, fall back to comparing names
            try
            {
                equal = this.name.equalsIgnoreCase(obj.name);
            }
            catch(Exception e)
            {
                Log.printStackTrace(e);
            }
        }
        else
        {
            equal = this.getUserId().equalsIgnoreCase(obj.getUserId());
        }
        return equal;
    }

    @Override
    public String toString()
    {
        return "name: [" + name + "] user_id: [" + user_id + "] email: [" + email + "] type: [" + type + "]";
    }
}
