/*
 * Wraps a RecyclerView with a vertical linear layout and a GuestListAdapter built from the given
 * dimensions, tool kit and selection listener. Every data change is forwarded straight to that
 * adapter. Callers either pass grouped lists to setData, which are laid out in order, or edit
 * single rows by adapter position.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.GuestListRecycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Guests.Guest;
import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;

import java.util.ArrayList;

public class GuestListRecyclerView extends RecyclerView
{
	private final PhotoDimensions dim;
	private GuestListAdapter adapter;

	public GuestListRecyclerView(Context context, ToolKit toolKit, PhotoDimensions dim, onGuestSelected listener)
	{
		super(context);
		this.dim = dim;
		setLayoutManager(new LinearLayoutManager(context));
		adapter = new GuestListAdapter(this.dim, toolKit, listener);
		setAdapter(adapter);
	}

	public void setData(ArrayList<ArrayList<GuestListWrapperItem>> items)
	{
		adapter.setItems(items);
	}

	public void removeItem(int item)
	{
		adapter.removeItem(item);
	}

	public void moveItem(int from, int to)
	{
		adapter.moveItem(from, to);
	}

	public void addItem(GuestListWrapperItem item)
	{
		adapter.addItem(item);
	}

	/**
	 * Callbacks for actions on a guest; the adapter hands this listener only to holders it builds
	 * for guest rows, not header rows.
	 */
	public interface onGuestSelected
	{
		public void onGuestPromoted(Guest guest);
		public void onGuestDemoted(Guest guest);
		public void onGuestBlocked(Guest guest);
		public void onGuestUnblocked(Guest guest);
		public void onGuestRemoved(Guest guest);
	}
}
