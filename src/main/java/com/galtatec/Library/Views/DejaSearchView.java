/*
 * Extends SearchView by finding the platform's internal search plate, query text field and
 * magnifier icon once, in the constructor, through resource ids looked up by name. Each setter
 * then restyles only the view it holds, and the plate and text setters do nothing when their view
 * was not found.
 */
package com.galtatec.Library.Views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

public class DejaSearchView extends SearchView {

    private final TextView searchText;
    private final View searchPlate;
    private final ImageView magIcon;

    public DejaSearchView(Context context) {

        super(context);

        // getIdentifier with a fully qualified android:id name needs no separate type or package.
        // The lookup relies on the platform keeping these internal ids.
        int searchPlateId = getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        searchPlate = findViewById(searchPlateId);

        if (searchPlate != null) {
            int searchTextId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            searchText = (TextView) searchPlate.findViewById(searchTextId);

            searchText.setGravity(Gravity.CENTER_VERTICAL);
        }
        else {
            searchText = null;
        }

        int magId = getResources().getIdentifier("android:id/search_mag_icon", null, null);
        magIcon = (ImageView)findViewById(magId);
    }

    public void setSearchPlateColor(int color) {

        if (searchPlate != null) {
            searchPlate.setBackgroundColor(color);
        }
    }

    public void setSearchPlateParams(LinearLayout.LayoutParams llParams) {

        if (searchText != null) {
            searchText.setLayoutParams(llParams);
            // Gravity is applied again after the new layout params so the query text stays
            // vertically centred.
            searchText.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    public void setTextColor(int color) {

        if (searchText != null) {
            searchText.setTextColor(color);
        }
    }

    public void setHintTextColor(int color) {

        if (searchText != null) {
            searchText.setHintTextColor(color);
        }
    }



    /**
     * Set whether the displayed icon should be hidden
     * @param hide whether the displayed icon should be hidden
     */
    public void setHideIcon(boolean hide) {

        if (hide) {
            // Zero-size layout params collapse the icon. Passing false leaves the icon untouched
            // and does not restore an earlier size.
            magIcon.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        }
    }
}
