/*
 * Feeds a flat list of wrapper items into a RecyclerView, where each item is either a guest row or
 * a section header. setItems flattens grouped lists into the shared items list and redraws
 * everything. addItem, removeItem and moveItem edit that same list and send the matching
 * fine-grained change notice. The view type picked for each position decides which holder build
 * overload is used, and binding then fills whichever of the holder's views is present.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.GuestListRecycler;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;

import java.util.ArrayList;

public class GuestListAdapter extends RecyclerView.Adapter<AbsGuestViewHolder>
{
	private final GuestListRecyclerView.onGuestSelected listener;
	private final PhotoDimensions dim;
	private final ToolKit toolKit;
	protected final ArrayList<GuestListWrapperItem> items = new ArrayList<>();

	public GuestListAdapter(PhotoDimensions dim, ToolKit toolKit, GuestListRecyclerView.onGuestSelected listener)
	{
		this.dim = dim;
		this.listener = listener;
		this.toolKit = toolKit;
		setHasStableIds(false);
	}

	@Override
	public AbsGuestViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		AbsGuestViewHolder holder = null;
		switch (viewType)
		{
			case 1:
				holder =  AbsGuestViewHolder.build(toolKit, dim, listener);
				break;
			case 2:
				holder = AbsGuestViewHolder.build(toolKit, dim);
				break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(AbsGuestViewHolder holder, int position)
	{
		// A null view is taken to mean a header holder, so its llTitle gets the header text
		// instead of guest data.
		if (holder.view != null)
		{
			holder.view.setData(items.get(position).guest, toolKit);
		}
		else
		{
			holder.llTitle.setData(items.get(position).header);
		}
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	// 1 = guest row, 2 = section header
	@Override
	public int getItemViewType(int position)
	{
		// An item carrying a guest is always type 1; items made with the header constructor have a
		// null guest and fall to 2.
		return items.get(position).guest != null ? 1 : 2;
	}

	public void addItem(GuestListWrapperItem guest)
	{
		items.add(guest);
		notifyItemInserted(items.size() - 1);
	}

	public void removeItem(int item)
	{
		items.remove(item);
		notifyItemRemoved(item);
	}

	public void moveItem(int oldPosition, int newPosition)
	{
		GuestListWrapperItem temp = items.remove(oldPosition);
		items.add(newPosition, temp);
		notifyItemMoved(oldPosition, newPosition);
		// The moved row is also marked changed so it is rebound at its new position, not only
		// shifted.
		notifyItemChanged(newPosition);
	}

	public void setItems(ArrayList<ArrayList<GuestListWrapperItem>> items)
	{
		this.items.clear();
		for (ArrayList<GuestListWrapperItem> innerList : items)
		{
			for (GuestListWrapperItem item : innerList)
			{
				this.items.add(item);
			}
		}
		notifyDataSetChanged();
	}
}
