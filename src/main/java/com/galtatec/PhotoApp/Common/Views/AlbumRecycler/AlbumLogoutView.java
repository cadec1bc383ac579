/*
 * Row that holds the logout entry of the album list. It has a fixed size and no children until
 * setData runs. setData empties the row and, outside edit mode, adds the given item and routes its
 * clicks to the listener's onLogout, so the row stays blank while editing.
 */
package com.galtatec.PhotoApp.Common.Views.AlbumRecycler;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;

public class AlbumLogoutView extends LinearLayout {
  private final SwitchAlbumRecyclerView.onEventSelected listener;
  private LogoutItem logout;

  /**
   * One handler is shared by every item this row shows, and it ignores which view was clicked.
   */
  private View.OnClickListener LOGOUT_CLICK = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      AlbumLogoutView.this.listener.onLogout();
    }
  };

  public AlbumLogoutView(Context context, PhotoDimensions dim, SwitchAlbumRecyclerView.onEventSelected listener) {
    super(context);

    this.listener = listener;
    this.setLayoutParams(LayoutHelper.paramsL(dim.size(340.0f), dim.size(145.0f), dim.size(10.0f), 0, 0, 0, Gravity.CENTER));
    this.setGravity(Gravity.CENTER);
  }

  public void setData(LogoutItem item, boolean isEdit) {
    // Emptying first lets a recycled row drop its previous item before a new one is added, and
    // leaves the row empty in edit mode.
    this.removeAllViews();
    if (!isEdit) {
      this.logout = item;
      this.addView(this.logout);
      this.logout.setOnClickListener(LOGOUT_CLICK);
    }
  }
}
