/*
 * Pairs a friend model with a mutable selection flag that starts false; the row click handler
 * flips the flag in place and each later bind reads it back.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.FriendsRecycler;

import com.galtatec.PhotoApp.ThirdParty.Facebook.Model.FacebookFriend;

public class FacebookFriendItem {
    public FacebookFriend friend;
    public boolean isSelected = false;

    public FacebookFriendItem(FacebookFriend friend) {
        this.friend = friend;
    }

    public FacebookFriendItem(FacebookFriend friend, boolean isSelected){
        this.friend = friend;
        this.isSelected = isSelected;
    }
}
