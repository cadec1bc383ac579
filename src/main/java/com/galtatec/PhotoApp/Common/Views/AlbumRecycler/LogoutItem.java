/*
 * Text view subtype shown inside the logout row, with only a protected no-argument constructor.
 */
package com.galtatec.PhotoApp.Common.Views.AlbumRecycler;

import android.widget.TextView;

public class LogoutItem extends TextView {
  protected LogoutItem() {
    super(null);
  }
}
