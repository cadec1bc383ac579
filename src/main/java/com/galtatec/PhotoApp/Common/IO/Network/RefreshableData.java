/*
 * Nine constants, each naming a kind of data, with no fields or behaviour.
 */
package com.galtatec.PhotoApp.Common.IO.Network;

public enum RefreshableData {
    USER,
    USER_EVENTS,
    EVENT,
    MEDIA_LIST,
    MEDIA,
    NOTIFICATIONS,
    NOTIFICATION_SETTINGS,
    GUEST_LIST,
    SUGGESTED_EVENT_TYPES
}
