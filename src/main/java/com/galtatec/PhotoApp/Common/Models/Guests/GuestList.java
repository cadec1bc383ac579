/*
 * Sorts guests into admins, registered guests, not registered guests and blocked users, converting
 * each GuestJSON list from the server into a list of Guest in the same grouping and order.
 */
package com.galtatec.PhotoApp.Common.Models.Guests;

import java.util.ArrayList;
import java.util.List;

public class GuestList
{
    /**
     * Gson-mapped shape with one list per group, named as in the JSON.
     */
    public static class GuestListJSON
    {
        public List<Guest.GuestJSON> admins;
        public List<Guest.GuestJSON> registered_guests;
        public List<Guest.GuestJSON> not_registered_guests;
        public List<Guest.GuestJSON> blocked_users;
    }
    
    protected final List<Guest> admins = new ArrayList<>();
    protected final List<Guest> registered_guests = new ArrayList<>();
    protected final List<Guest> not_registered_guests = new ArrayList<>();
    protected final List<Guest> blocked_users = new ArrayList<>();


    /**
     * A null json leaves all four lists empty; a non-null json must carry all four lists, since
     * each is iterated without a check.
     */
    public GuestList(GuestListJSON json)
    {
        if(json != null)
        {
            for(Guest.GuestJSON admin : json.admins)
            {
                this.admins.add(new Guest(admin));
            }

            for(Guest.GuestJSON guest : json.registered_guests)
            {
                this.registered_guests.add(new Guest(guest));
            }

            for(Guest.GuestJSON guest : json.not_registered_guests)
            {
                this.not_registered_guests.add(new Guest(guest));
            }

            for(Guest.GuestJSON user : json.blocked_users)
            {
                this.blocked_users.add(new Guest(user));
            }
        }
    }
}
