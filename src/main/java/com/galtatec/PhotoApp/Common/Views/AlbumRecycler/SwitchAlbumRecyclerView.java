/*
 * Vertical album list that owns its adapter and forwards setData and edit calls to it. Callers
 * pass one onEventSelected listener, which the row views call when an album is selected, edited or
 * deleted, or when logout is tapped.
 */
package com.galtatec.PhotoApp.Common.Views.AlbumRecycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Events.V1.UserEvent;
import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;

import java.util.ArrayList;

public class SwitchAlbumRecyclerView extends RecyclerView {
  private SwitchAlbumAdapter adapter;
  private final PhotoDimensions dim;

  public SwitchAlbumRecyclerView(ToolKit toolKit, onEventSelected listener) {
    super(toolKit.context);

    this.dim = toolKit.dim;
    setLayoutManager(new LinearLayoutManager(toolKit.context));

    this.adapter = new SwitchAlbumAdapter(toolKit, listener);
    this.setAdapter(this.adapter);
  }

  public void setData(ArrayList<UserEvent> items) {
    this.adapter.setData(items);
  }

  public void edit(boolean isEdit) {
    this.adapter.edit(isEdit);
  }

  /**
   * Album-row callbacks receive the event bound to the row at the moment of the click.
   */
  public interface onEventSelected {
    void onSelected(UserEvent userEvent);
    void onEdit(UserEvent userEvent);
    void onDeleted(UserEvent userEvent);
    void onLogout();
  }
}
