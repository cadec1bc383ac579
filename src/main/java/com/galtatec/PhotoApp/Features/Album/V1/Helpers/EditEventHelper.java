/*
 * Supplies helpers for the album edit screen. timeZone writes the device's standard offset from
 * UTC as a signed "±HH:MM" string, and validateEdit checks a name and access code, returning the
 * first error message or null. The two static methods turn a year, month and day into a
 * zero-padded "year-MM-DD" string or a "Month day, year" label. Only validateEdit uses the
 * ToolKit, for localized strings.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Helpers;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.Library.Utils.TimeUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.IO.Network.Event.EventController;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class EditEventHelper {
    // region << Member Data >>
    private final ToolKit toolKit;
    // endregion

    // region << Constructor >>
    public EditEventHelper(ToolKit toolKit) {
        this.toolKit = toolKit;
    }
    // endregion

    // region << Utils and Static Helper Functions >>
    public String timeZone() {
        String timezone;
        TimeZone tz = TimeZone.getDefault();
        if (tz == null) {
            timezone = "+00:00";
        } else {
            // getRawOffset is in milliseconds and leaves out daylight saving, so this is the
            // standard offset in whole minutes. For +5:30 that is 330, which splits into hours 5
            // and minutes 30, giving "+05:30".
            int offsetFromUtc = tz.getRawOffset() / 1000 / 60;
            int offset = offsetFromUtc / 60;
            boolean isPositiveOffset = offset >= 0;
            offset = Math.abs(offset);
            int offset2 = Math.abs(offsetFromUtc % 60);
            StringBuilder temp = new StringBuilder();
            temp.append(isPositiveOffset ? "+" : "-");
            if (offset < 10) { temp.append("0"); }
            temp.append(offset).append(":");
            if (offset2 < 10) { temp.append("0"); }
            temp.append(offset2);
            timezone = temp.toString();
        }
        return timezone;
    }

    /**
     * Checks in a fixed order and returns the first failure's message: empty name, empty code,
     * code over 24, code under 6, then name over 32. A 3-character code with a 40-character name
     * reports only the short code. The length messages join resource strings with no added spaces.
     */
    public String validateEdit(String name, String pin, String desc) {
        if (!StringUtil.isGoodString(name)) {
            return "Please enter a name for your Album.";
        }
        if (!StringUtil.isGoodString(pin)) {
            return toolKit.getString(R.string.alert_please_enter_access_code);
        }

        if (pin.length() > 24) {
            return toolKit.resources.getString(R.string.alert_access_code) + toolKit.resources.getString(R.string.cannot_be_more_than) + "24" + toolKit.resources.getString(R.string.characters);
        }
        if (pin.length() < 6) {
            return toolKit.resources.getString(R.string.alert_access_code) + toolKit.resources.getString(R.string.cannot_be_less_than) + "6" + toolKit.resources.getString(R.string.characters);
        }
        if (name.length() > 32) {
            return toolKit.resources.getString(R.string.alert_name) + toolKit.resources.getString(R.string.cannot_be_more_than) + "32" + toolKit.resources.getString(R.string.characters);
        }
        return null;
    }
    // endregion

    private final EventController.EventListener EVENT_LISTENER = new EventController.EventListener() {
        @Override
        public void onServerCall(EventController.Call which, ServerCall data) {

        }
    };

    /**
     * Builds "year-MM-DD" with month and day padded to two digits, so month 7 and day 4 give
     * "-07-04" after an unpadded year. A -1 in any argument replaces all three with today's date
     * and discards the other two.
     */
    public static String genEventDate(int year, int month, int day) {
        StringBuilder eventDate = new StringBuilder();
        if (year == -1 || month == -1 || day == -1) {
            final Calendar cal = Calendar.getInstance(Locale.US);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            year = cal.get(Calendar.YEAR);
            month = TimeUtil.convertCalendarMonth(cal.get(Calendar.MONTH));
            day = cal.get(Calendar.DATE);
        }
        eventDate.append(year).append("-");
        if (month < 10) { eventDate.append("0"); }
        eventDate.append(month).append("-");
        if (day < 10) { eventDate.append("0"); }
        eventDate.append(day);

        Log.d(".Photo.Debug.EditAlbum", "Gen Date: " + eventDate.toString());

        return eventDate.toString();
    }

    /**
     * Expects a 1-based month, as genEventDate writes it, so month 1 reads index 0 of the default
     * locale's month names. The day is not padded.
     */
    public static String genDateString(int year, int month, int day) {
        final DateFormatSymbols dfs = DateFormatSymbols.getInstance();
        String monthName = dfs.getMonths()[month-1];
        return monthName + " " + day + ", " + year;
    }
}
