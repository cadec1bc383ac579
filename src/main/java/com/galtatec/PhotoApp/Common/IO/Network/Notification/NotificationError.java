package com.galtatec.PhotoApp.Common.IO.Network.Notification;

/**
 * Failure kinds for notification loading.
 */
public enum NotificationError
{
    NO_DATA_FOUND, SERVER_ERROR, FIRST_PAGE_NOT_LOADED, NETWORK_ERROR
}
