package com.galtatec.Library.Views.Pickers;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * Base of the pager pickers: the shared labels, the pager kinds and the selection callback.
 */
public abstract class AbstractPicker extends LinearLayout {

    public enum PagerType { MONTH, DAY, YEAR, ALBUM, EVENT_TYPE }

    public interface OnSelectionChangeListener {
        void onMonthChanged(int month);
        void onDayChanged(int day);
        void onYearChanged(int year);
        void onAlbumChanged(int album);
        void onEventTypeChanged(int type);
    }

    /**
     * Both arrays run from January at index 0 to December at index 11.
     */
    public static final String[] ABRV_MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};
    public static final String[] FULL_MONTHS = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

    /**
     * 101 years centred on the current one, which is YEARS[50].
     */
    public static final int[] YEARS = new int[101];
    static {
        // Read once, when the class loads, so the range stays fixed for the life of the process
        // even if the year turns.
        int first = Calendar.getInstance().get(Calendar.YEAR) - 50;
        for (int i = 0; i < YEARS.length; i++)
            YEARS[i] = first + i;
    }

    public AbstractPicker(Context context) {
        super(context);
    }
}
