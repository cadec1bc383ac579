/*
 * One list entry for the adapter, drawn as an album row when its event is non-null and as a logout
 * row otherwise.
 */
package com.galtatec.PhotoApp.Common.Views.AlbumRecycler;

import com.galtatec.PhotoApp.Common.Models.Events.V1.UserEvent;

public class SwitchEventItem {
  public final UserEvent userEvent;
  public final LogoutItem logoutItem;

  public SwitchEventItem(UserEvent userEvent) {
    this.userEvent = userEvent;
    this.logoutItem = null;
  }
}
