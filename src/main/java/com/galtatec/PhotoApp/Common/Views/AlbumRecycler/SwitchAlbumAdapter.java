/*
 * Feeds the album list. It wraps each UserEvent in a SwitchEventItem and reports view type 1 for
 * items with an event and 2 otherwise. It creates the matching holder for each type and binds by
 * checking which holder field is set. One edit flag is shared by all rows, and changing it rebinds
 * every row so each shows or hides its edit controls.
 */
package com.galtatec.PhotoApp.Common.Views.AlbumRecycler;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Events.V1.UserEvent;

import java.util.ArrayList;

public class SwitchAlbumAdapter extends RecyclerView.Adapter<AbsSwitchAlbumViewHolder> {
  final private ArrayList<SwitchEventItem> items = new ArrayList<>();
  final private ToolKit toolKit;
  final private SwitchAlbumRecyclerView.onEventSelected listener;

  private boolean isEdit;

  public SwitchAlbumAdapter(ToolKit toolKit, SwitchAlbumRecyclerView.onEventSelected listener) {
    this.toolKit = toolKit;
    // Without stable ids, changes are matched and rebound by position only.
    setHasStableIds(false);
    this.listener = listener;
  }

  @Override
  public AbsSwitchAlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case 1:
        return AbsSwitchAlbumViewHolder.build(this.toolKit, this.listener);
      case 2:
        return AbsSwitchAlbumViewHolder.buildLogout(parent.getContext(), this.toolKit.dim, this.listener);
      default:
        // getItemViewType yields only 1 or 2, so this branch is not taken for items of this
        // adapter.
        return null;
    }
  }

  @Override
  public void onBindViewHolder(AbsSwitchAlbumViewHolder holder, int position) {
    if(holder.view != null) {
      holder.view.setData(this.items.get(position).userEvent, this.isEdit);
    } else if(holder.logoutView != null){
      holder.logoutView.setData(this.items.get(position).logoutItem, this.isEdit);
    }
  }

  @Override
  public int getItemViewType(int position) {
    return this.items.get(position).userEvent != null ? 1 : 2;
  }

  @Override
  public int getItemCount() {
    return this.items.size();
  }

  /**
   * Replaces the whole list with new wrappers, so later changes to the passed list are not seen
   * until setData runs again.
   */
  public void setData(ArrayList<UserEvent> items) {
    this.items.clear();
    for(UserEvent item : items) {
      this.items.add(new SwitchEventItem(item));
    }
    this.notifyDataSetChanged();
  }

  public void edit(boolean edit) {
    this.isEdit = edit;
    // Rebinds every current position so each row rereads isEdit; with 5 items, positions 0 to 4
    // are rebound.
    this.notifyItemRangeChanged(0, getItemCount());
  }
}
