/*
 * An empty listener interface; it declares no methods for implementers to provide.
 */
package com.galtatec.PhotoApp.Features.Album.V1.SideBar;

public interface SideBarActionListener {
}
