/*
 * Nine named sidebar choices covering navigation, album sharing, support, rating, closing and
 * logout.
 */
package com.galtatec.PhotoApp.Features.Album.V1.SideBar;

public enum SideBarAction {
    GO_TO_INVITE_GUESTS, GO_TO_GUEST_LIST, SHARE_ALBUM_FACEBOOK, GO_TO_CREATE_EVENT,
    SHOW_CONTACT_SUPPORT, SHOW_RECOMMEND_PHOTO, SHOW_RATE_PHOTO, CLOSE_SIDE_BAR, LOGOUT
}
