/*
 * Supplies location suggestions to an AutoCompleteTextView without any local filtering. For input
 * longer than three characters, the filter schedules a remote lookup 250 ms later and cancels any
 * lookup still pending. It then returns at once. When suggestions come back, LOCATION_LISTENER
 * turns them into LocationPrediction objects and swaps the whole list in. getCount, getItem and
 * getView all read that list. Each row is a fixed-width frame holding a text view of up to two
 * lines.
 */
package com.galtatec.PhotoApp.Features.CreateAlbum.Views;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.Run;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.IO.Network.LocationPrediction;
import com.galtatec.PhotoApp.ThirdParty.Google.MapsController;
import com.galtatec.PhotoApp.ThirdParty.Google.MapsLocationServerCall;
import com.galtatec.PhotoApp.ThirdParty.Google.MapsPlaceDetailsServerCall;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class EventLocationAutoCompleteAdapter extends ArrayAdapter<LocationPrediction> implements Filterable {
    /**
     * Current suggestions; null until the first response is handled, and afterwards replaced as a
     * whole rather than edited.
     */
    private ArrayList<LocationPrediction> resultList;
    private final int textSize, padding, width;
    /**
     * Pending delayed lookup, kept so that newer input can cancel it.
     */
    private ScheduledFuture<?> future = null;
    /**
     * The text has padding on its left, top and bottom but none on the right, and long
     * descriptions are cut to two lines with an ending ellipsis.
     */
    class ViewHolder {
        final FrameLayout layout;
        final TextView txt;
        ViewHolder(Context context){
            layout = new FrameLayout(context);
            txt = new TextView(context);

            txt.setTextColor(0xFF000000);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            txt.setPadding(padding, padding, 0, padding);
            txt.setMaxLines(2);
            txt.setEllipsize(TextUtils.TruncateAt.END);

            layout.setLayoutParams(new AbsListView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            txt.setLayoutParams(LayoutHelper.paramsF(width, ViewGroup.LayoutParams.WRAP_CONTENT));

            layout.addView(txt);
        }
    }

    public EventLocationAutoCompleteAdapter(ToolKit toolKit){
        // The row layout argument goes unused because getView builds each row itself.
        super(toolKit.context, 0);
        textSize = toolKit.size(15f);
        padding = toolKit.size(6f);
        width = toolKit.size(288f);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row already carries its holder in its tag, so its views are reused rather
        // than rebuilt.
        if (convertView == null) {
            holder = new EventLocationAutoCompleteAdapter.ViewHolder(getContext());
            convertView = holder.layout;
            convertView.setTag(holder);
        } else {
            holder = (EventLocationAutoCompleteAdapter.ViewHolder)convertView.getTag();
        }
        holder.txt.setText(resultList.get(position).description);
        return convertView;
    }
    @Override
    public int getCount() {
        return resultList.size();
    }
    @Override
    public LocationPrediction getItem(int index) {
        return resultList.get(index);
    }

    // debounced lookup; results arrive through LOCATION_LISTENER rather than publishResults
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            // Only input longer than three characters triggers a lookup: "Rome" (4) does, "Rom"
            // (3) does not.
            if (constraint != null && constraint.length() > 3) {
                if(future != null) {
                    // cancel(false) does not interrupt a lookup that has already started. Typing
                    // again within 250 ms replaces the pending one, so only the last text of a
                    // quick burst is sent.
                    future.cancel(false);
                }
                future = Run.later(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MapsController.getFullSuggested(constraint.toString(), LOCATION_LISTENER);
                        }
                        catch (Exception e){
                        }
                    }
                }, 250L, TimeUnit.MILLISECONDS);
            }
            // Returns right after scheduling, so the filter's worker is not held for the network
            // call.
            return null;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        }
    };

    private OnLocationSuggestionsListener LOCATION_LISTENER = new OnLocationSuggestionsListener(){

        @Override
        public void onLocationReceived(MapsLocationServerCall predictions) {
            ArrayList<LocationPrediction> ret = new ArrayList<LocationPrediction>();
            List<MapsLocationServerCall.PredictionJSON> predictionJSONs = predictions.getLocationResponse();

            // Entries whose conversion throws are skipped, so the list can be shorter than the
            // response.
            for (int i = 0; i < predictionJSONs.size(); i++) {
                try{
                    ret.add(new LocationPrediction(predictionJSONs.get(i).description, predictionJSONs.get(i).id, predictionJSONs.get(i).place_id,
                            predictionJSONs.get(i).reference,
                            predictionJSONs.get(i).types));
                }
                catch (Exception e){

                }
            }
            final ArrayList<LocationPrediction> copy = ret;
            // The swap and notifyDataSetChanged run together inside Run.ui, so the adapter's
            // readers see the new list only alongside its change notice.
            Run.ui(new Runnable() {
                @Override
                public void run() {
                    resultList = copy;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onPlaceDetailsReceived(MapsPlaceDetailsServerCall details) {

        }
    };
    /**
     * Used for both suggestion and place-details replies; each implementation in these files fills
     * in only one of the two methods.
     */
    public interface OnLocationSuggestionsListener{
        void onLocationReceived(MapsLocationServerCall predictions);
        void onPlaceDetailsReceived(MapsPlaceDetailsServerCall details);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
