/*
 * Builds a fixed-height section header row: one bold black label on a translucent white
 * background, with every size, margin and text size taken from PhotoDimensions so the header
 * scales with the rest of the list.
 */
package com.galtatec.PhotoApp.Features.Guests.V1.ContactsRecycler;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;

public class ContactHeaderView extends LinearLayout {

    public ContactHeaderView(final Context context, final String header, final PhotoDimensions dim){
        super(context);
        super.setOrientation(LinearLayout.VERTICAL);
        super.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        // The header spans dim.width and is dim.size(35f) tall, and the bottom margin leaves a gap
        // under it.
        LayoutParams llParams = new LayoutParams(dim.width, dim.size(35f));
        llParams.bottomMargin = dim.size(10f);
        super.setLayoutParams(llParams);
        super.setBackgroundColor(Color.parseColor("#CCFFFFFF"));

            TextView headerText = new TextView(context);
            headerText.setText(header);
            headerText.setGravity(Gravity.CENTER_VERTICAL);
            headerText.setTextColor(Color.BLACK);
            headerText.setTypeface(Font.BOLD.get(context));
            // Raw pixels are used because dim.size yields a pixel count, the same unit as the
            // layout sizes above.
            headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim.size(20f));

            LayoutParams llParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            llParams1.leftMargin = dim.size(18f);
            llParams1.bottomMargin = dim.size(5f);
            headerText.setLayoutParams(llParams1);
            super.addView(headerText);

    }

}
