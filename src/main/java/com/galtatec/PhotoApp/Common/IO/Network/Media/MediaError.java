/*
 * Four constants naming media failure cases, from an unloaded id list to a server error.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Media;

public enum MediaError
{
    ID_LIST_NOT_LOADED, NO_DATA_FOUND, NETWORK_ERROR, SERVER_ERROR
}
