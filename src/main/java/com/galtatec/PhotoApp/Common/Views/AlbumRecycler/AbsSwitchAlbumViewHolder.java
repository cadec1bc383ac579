/*
 * Wraps one row view of the album list so the adapter can tell which kind of row it holds. Each
 * constructor sets exactly one view field and leaves the rest null, and the adapter's bind step
 * checks those fields to pick the album or logout path. The two static factories each build a
 * fresh row view of their kind and wrap it in a holder.
 */
package com.galtatec.PhotoApp.Common.Views.AlbumRecycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;

public class AbsSwitchAlbumViewHolder extends RecyclerView.ViewHolder {
  final AlbumItemView view;
  final CardDeleteView tempView;
  final AlbumLogoutView logoutView;

  /**
   * An album-row holder keeps logoutView null, which is how binding recognises it as an album row.
   */
  public AbsSwitchAlbumViewHolder(AlbumItemView item) {
    super(item);

    this.view = item;
    this.tempView = null;
    this.logoutView = null;
  }

  public AbsSwitchAlbumViewHolder(AlbumLogoutView logout) {
    super(logout);

    this.view = null;
    this.tempView = null;
    this.logoutView = logout;
  }

  public static AbsSwitchAlbumViewHolder build(ToolKit toolKit,
                                               SwitchAlbumRecyclerView.onEventSelected listener) {
    return new AbsSwitchAlbumViewHolder(new AlbumItemView(toolKit, listener));
  }

  public static AbsSwitchAlbumViewHolder buildLogout(Context context,
                                                     PhotoDimensions dim,
                                                     SwitchAlbumRecyclerView.onEventSelected listener) {
    return new AbsSwitchAlbumViewHolder(new AlbumLogoutView(context, dim, listener));
  }
}
