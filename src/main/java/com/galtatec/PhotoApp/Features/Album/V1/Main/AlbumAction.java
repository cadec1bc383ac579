package com.galtatec.PhotoApp.Features.Album.V1.Main;

/**
 * Actions that album views send to an AlbumActionListener. Some are sent with a data object, such
 * as SHOW_EVENT_INFO with the current event.
 */
public enum AlbumAction {

    // region << View Mode >>
    PERFORM_TOGGLE_VIEW_MODE,
    // endregion

    // region << Love >>
    PERFORM_TOGGLE_LOVE,
    PERFORM_TOGGLE_TAGGED_MEDIA,
    TAG_FEED_MEDIA,
    // endregion

    // region << Album Actions >>
    PERFORM_OPEN_SIDEBAR,
    GO_TO_EDIT_EVENT,
    GO_TO_EDIT_PROFILE,
    GO_TO_SWITCH_EVENT,
    GO_TO_INVITE,
    GO_TO_FULL_SCREEN,
    GO_TO_PROFILE,
    GO_TO_LOVES,
    GO_TO_TAGS,
    GO_TO_TAG_GUESTS,
    /**
     * The name uses a zero, not the letter O, so callers must use this exact spelling.
     */
    G0_TO_CREATE_EVENT,
    SHOW_EVENT_INFO,
    SHOW_COMMENTS,
    SHOW_SETTINGS,
    CLICK_NOTIFICATION,
    SHOW_NOTIFICATION_SETTINGS,
    SAVE_NOTIFICATION_SETTINGS,
    // endregion

    // region << CaptureNav >>
    GO_TO_CAPTURE,
    GO_TO_FEED,
    // endregion

    // region << NavBar >>
    NAV_BAR_GO_TO_INVITE,
    NAV_BAR_GO_TO_PROFILE,
    NAV_BAR_GO_TO_NOTIFICATIONS,
    // endregion

    // region << QA FEED >>
    VIEW_QA_DETAILS,
    // endregion

    // region << SIDEBAR >>
    SIDEBAR_GO_TO_INVITE_GUESTS,
    SIDEBAR_GO_TO_GUEST_LIST,
    SIDEBAR_SHARE_ALBUM_FACEBOOK,
    SIDEBAR_VIEW_INTRO,
    SIDEBAR_GO_TO_CREATE_EVENT,
    SIDEBAR_SHOW_CONTACT_SUPPORT,
    SIDEBAR_SHOW_RECOMMEND_PHOTO,
    SIDEBAR_SHOW_RATE_PHOTO,
    SIDEBAR_LOGOUT,
    // endregion
}
