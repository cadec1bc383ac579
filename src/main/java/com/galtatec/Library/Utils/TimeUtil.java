/*
 * Converts between GregorianCalendar values, epoch milliseconds and text: the photo date form
 * year-month-dayThour:minute:secondZ, a display date with an ordinal day, and short clock tags.
 * photoDateFormat builds the text from a calendar and calendarFromPhotoDate parses it back into a
 * GMT calendar. Both route the month through the converters, so the text holds 1 to 12 while
 * Calendar holds 0 to 11. The photoTimeMS overloads reduce either form to milliseconds. The only
 * shared state is the static formatter fields.
 */
package com.galtatec.Library.Utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * NOTE!!! All calendar month values are zero relative!!!!
 */
public class TimeUtil {

    /**
     * DecimalFormat pads with zeros to at least the pattern's width but never truncates: with two
     * digits 7 becomes 07 and 123 stays 123. The three and four digit forms work the same way.
     */
    public static final DecimalFormat TWO_DIGIT_FORMAT = new DecimalFormat("00");
    public static final DecimalFormat THREE_DIGIT_FORMAT = new DecimalFormat("000");
    public static final DecimalFormat FOUR_DIGIT_FORMAT = new DecimalFormat("0000");

    /**
     * Locale.US keeps the output independent of the device locale. Unlike photoDateFormat, this
     * pattern puts a space between date and time and has no trailing Z.
     */
    public static final SimpleDateFormat DOWNLOAD_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Returns a calendar set to the current instant in GMT. Locale.US fixes the week rules, such
     * as the first day of the week, and the null check falls back to the device zone.
     */
    public static GregorianCalendar gregorianCalendarGMT() {

        // Establish a calendar with the correct timezone
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }

        return new GregorianCalendar(timeZone, Locale.US);
    }

    /**
     * Create a photo date from now
     */
    public static String photoDateFormatGMT() {

        // The current moment is rendered from a GMT calendar, so the literal Z in the result
        // matches the zone the fields were read in.
        return photoDateFormat(gregorianCalendarGMT());
    }

    /**
     * Create a photo date string from a calendar
     */
    public static String photoDateFormat(GregorianCalendar calendar) {

        // Fields are read in the given calendar's own zone while a Z is always appended, so the
        // text means UTC only for a GMT calendar.
        StringBuilder builder = new StringBuilder();

        // The month goes through convertCalendarMonthGregorian because Calendar.MONTH is
        // zero-based: index 0 prints as 01 and index 11 as 12. The year is padded to four digits,
        // so year 987 prints as 0987.
        builder.append(FOUR_DIGIT_FORMAT.format(calendar.get(Calendar.YEAR))).append("-").
                append(TWO_DIGIT_FORMAT.format(convertCalendarMonthGregorian(calendar.get(Calendar.MONTH)))).append("-").
                append(TWO_DIGIT_FORMAT.format(calendar.get(Calendar.DAY_OF_MONTH))).append("T").
                append(TWO_DIGIT_FORMAT.format(calendar.get(Calendar.HOUR_OF_DAY))).append(":").
                append(TWO_DIGIT_FORMAT.format(calendar.get(Calendar.MINUTE))).append(":").
                append(TWO_DIGIT_FORMAT.format(calendar.get(Calendar.SECOND))).append("Z");

        return builder.toString();
    }

    /**
     * Get the photo's date and time as a unique number
     */
    public static long photoTimeMS(String photoDate) {

        // Parses the text, then reads its milliseconds. When calendarFromPhotoDate returns null,
        // the chained call throws NullPointerException rather than returning a sentinel.
        return photoTimeMS(calendarFromPhotoDate(photoDate));
    }

    public static long photoTimeMS() {

        // The GMT zone does not change the result, since epoch milliseconds are the same in every
        // zone.
        return photoTimeMS(gregorianCalendarGMT());
    }

    /**
     * Convert calendar object to milliseconds
     */
    public static long photoTimeMS(GregorianCalendar calendar) {

        return calendar.getTimeInMillis();
    }

    /**
     * Parses photo date text into a GMT calendar. It returns null instead of throwing when
     * StringUtil.isGoodString rejects the text, a split gives the wrong number of parts, or a
     * number fails to parse.
     */
    public static GregorianCalendar calendarFromPhotoDate(String photoDate) {

        GregorianCalendar calendar = null;

        if (!StringUtil.isGoodString(photoDate)) {
            return calendar;
        }

        try {
            // Splitting on hyphens must give exactly three parts. A leading minus sign or an extra
            // hyphen gives more parts and aborts.
            String dateSplit[] = photoDate.split("-");  // [0] year, [1] month, [2] day & time

            if (dateSplit.length != 3) {
                return calendar;  // ======================= ABORT =======================
            }

            // The third part must split on T into exactly the day and the clock time.
            String daySplit[] = dateSplit[2].split("T");  // [0] day, [1] time (01:23:34)

            if (daySplit.length != 2) {
                return calendar;  // ======================= ABORT =======================
            }

            // Every Z is removed before splitting, so text with or without the trailing Z parses
            // the same. The clock part then needs exactly three colon-separated fields.
            String time = daySplit[1].replace("Z", ""); // might still be there for some dates
            String time_args[] = time.split(":");  // [0] hour of day, [1] minute, [2] second

            if (time_args.length != 3) {
                return calendar;   // ======================= ABORT =======================
            }

            /*******************************************************************************
             * Calendar object requires zero based months
             */

            int actualMonth = Integer.parseInt(dateSplit[1]);
            /**
             * Some month/year combinations are invalid, allow Calendar to auto-fix invalid dates
             * (Such as 29th of February when it is not a leap year)
             */
            int saveYear = Integer.parseInt(dateSplit[0]);
            // The calendar starts at the current instant, but every field from YEAR down to
            // MILLISECOND is overwritten below.
            calendar = gregorianCalendarGMT();
            // Month text 1 to 12 maps to index 0 to 11, and any other number falls to index 0.
            int month = convertToCalendarMonthGregorian(actualMonth);

            /**
             * Handle the AM/PM thing.
             * */
            int hourOfDay = Integer.parseInt(time_args[0]);
            int ampm;
            int hour;
            // The 24-hour value is also split into a 12-hour HOUR and AM_PM: 0 gives 0 AM, 9 gives
            // 9 AM, 12 gives 0 PM (noon) and 15 gives 3 PM.
            if (hourOfDay == 0) {
                hour = 0;
                ampm = GregorianCalendar.AM;
            } else if (hourOfDay < 12) {
                hour = hourOfDay;
                ampm = GregorianCalendar.AM;
            } else if (hourOfDay == 12) {
                hour = 0;
                ampm = GregorianCalendar.PM;
            } else {
                hour = hourOfDay - 12;
                ampm = GregorianCalendar.PM;
            }

            int minute = Integer.parseInt(time_args[1]);
            int second = Integer.parseInt(time_args[2]);

            calendar.set(Calendar.YEAR, saveYear);
            calendar.set(Calendar.MONTH, month);

            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(daySplit[0]));
            // HOUR_OF_DAY is set before HOUR and AM_PM. Calendar resolves the hour from the most
            // recently set fields, so HOUR and AM_PM decide, and the mapping above makes both
            // encode the same hour.
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.HOUR, hour);
            calendar.set(Calendar.AM_PM, ampm);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, 0);

            // Forces the calendar to compute its time from the fields now. A lenient calendar
            // rolls out-of-range values over instead of failing: day 30 of month index 1 lands in
            // the following month.
            calendar.getTimeInMillis();
        }
        catch (Exception e) {
            // Any failure in the block, such as NumberFormatException from a non-numeric field,
            // yields null just like the early aborts.
            calendar = null;
        }

        return calendar;
    }


    /**
     * Get now in UTC milliseconds
     */
    public static long now() {
        // Epoch milliseconds do not depend on the locale or zone of the calendar used to read
        // them.
        return Calendar.getInstance(Locale.US).getTimeInMillis();
    }

    /**
     * Synchronized version of now().  Sleeps one millisecond first so that consecutive
     * calls return distinct values.
     */
    public static synchronized long nowSync() {
        try {
            // The static synchronized method holds the class lock through the sleep, so the sleeps
            // of concurrent callers do not overlap. An InterruptedException cuts the sleep short
            // and is discarded.
            Thread.sleep(1);
        } catch (InterruptedException e) {
        }

        return Calendar.getInstance(Locale.US).getTimeInMillis();
    }

    public static String secondTag() {
        Calendar cal = Calendar.getInstance(Locale.US);
        // Fields come from the device zone and are not padded, so minute 5, second 7 and
        // millisecond 42 give 5:7:42.
        return cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND) + ":" + cal.get(Calendar.MILLISECOND);
    }

    public static String hourTag() {
        Calendar cal = Calendar.getInstance(Locale.US);
        // Calendar.HOUR is the 12-hour field, 0 to 11, with no AM/PM marker, so 13:05 and 1:05
        // both start with 1.
        return cal.get(Calendar.HOUR) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND) + ":" + cal.get(Calendar.MILLISECOND);
    }

    /**
     * Get the date suitable for display
     */
    public static String getDateDisplayComma() {

        // Use new object
        GregorianCalendar calendar = new GregorianCalendar();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The zero-based month goes straight to getMonthName. The suffix depends on the exact day:
        // 1, 21 and 31 take st, 2 and 22 nd, 3 and 23 rd, and every other day th, so 11, 12 and 13
        // read 11th, 12th and 13th.
        if ((day == 1) || (day == 21) || (day == 31)) {
            return TimeUtil.getMonthName(true, month) + " " + day + "st, " + year;
        }
        else if ((day == 2) || (day == 22)) {
            return TimeUtil.getMonthName(true, month) + " " + day + "nd, " + year;
        }
        else if ((day == 3) || (day == 23)) {
            return TimeUtil.getMonthName(true, month) + " " + day + "rd, " + year;
        }
        else {
            return TimeUtil.getMonthName(true, month) + " " + day + "th, " + year;
        }
    }

    public static String getMonthName(boolean full, int calendarMonth) {

        String name = "N/A";

        // Expects the zero-based Calendar month constants, and any other value returns N/A. full
        // picks the long name, otherwise a three-letter one, except that September shortens to
        // Sept.
        switch (calendarMonth) {

            case Calendar.JANUARY:
                name = full ? "January" : "Jan";
                break;

            case Calendar.FEBRUARY:
                name = full ? "February" : "Feb";
                break;

            case Calendar.MARCH:
                name = full ? "March" : "Mar";
                break;

            case Calendar.APRIL:
                name = full ? "April" : "Apr";
                break;

            case Calendar.MAY:
                // May has no shorter form, so full is not checked.
                name = "May";
                break;

            case Calendar.JUNE:
                name = full ? "June" : "Jun";
                break;

            case Calendar.JULY:
                name = full ? "July" : "Jul";
                break;

            case Calendar.AUGUST:
                name = full ? "August" : "Aug";
                break;

            case Calendar.SEPTEMBER:
                name = full ? "September" : "Sept";
                break;

            case Calendar.OCTOBER:
                name = full ? "October" : "Oct";
                break;

            case Calendar.NOVEMBER:
                name = full ? "November" : "Nov";
                break;

            case Calendar.DECEMBER:
                name = full ? "December" : "Dec";
                break;
        }

        return name;
    }

    /**
     * Convert an actual month (1=january) to a zero relative calendar month
     */
    public static int convertToCalendarMonthGregorian(int actualMonth) {

        int month = 0;

        // Only 2 to 12 are listed because the starting 0 equals Calendar.JANUARY, so 1 and any
        // out-of-range value both give January.
        switch (actualMonth) {

            case 2:
                month = Calendar.FEBRUARY;
                break;

            case 3:
                month = Calendar.MARCH;
                break;

            case 4:
                month = Calendar.APRIL;
                break;

            case 5:
                month = Calendar.MAY;
                break;

            case 6:
                month = Calendar.JUNE;
                break;

            case 7:
                month = Calendar.JULY;
                break;

            case 8:
                month = Calendar.AUGUST;
                break;

            case 9:
                month = Calendar.SEPTEMBER;
                break;

            case 10:
                month = Calendar.OCTOBER;
                break;

            case 11:
                month = Calendar.NOVEMBER;
                break;

            case 12:
                month = Calendar.DECEMBER;
                break;
        }

        return month;
    }

    /**
     * Convert a zero relative calendar month to the actual month (1=january)
     */
    public static int convertCalendarMonthGregorian(int monthFromCal) {

        int month = 1;

        // The starting 1 covers Calendar.JANUARY and any unknown index.
        switch (monthFromCal) {

            case Calendar.FEBRUARY:
                month = 2;
                break;

            case Calendar.MARCH:
                month = 3;
                break;

            case Calendar.APRIL:
                month = 4;
                break;

            case Calendar.MAY:
                month = 5;
                break;

            case Calendar.JUNE:
                month = 6;
                break;

            case Calendar.JULY:
                month = 7;
                break;

            case Calendar.AUGUST:
                month = 8;
                break;

            case Calendar.SEPTEMBER:
                month = 9;
                break;

            case Calendar.OCTOBER:
                month = 10;
                break;

            case Calendar.NOVEMBER:
                month = 11;
                break;

            case Calendar.DECEMBER:
            // UNDECIMBER, the thirteenth month index, is folded into 12 so the result stays within
            // 1 to 12.
            case Calendar.UNDECIMBER:
                month = 12;
                break;
        }

        return month;
    }

    /**
     * Get the actual month (1=january)
     */
    public static int convertCalendarMonth(int monthFromCal) {

        int month = 1;

        // Same mapping as convertCalendarMonthGregorian, UNDECIMBER included.
        switch (monthFromCal) {

            case Calendar.FEBRUARY:
                month = 2;
                break;

            case Calendar.MARCH:
                month = 3;
                break;

            case Calendar.APRIL:
                month = 4;
                break;

            case Calendar.MAY:
                month = 5;
                break;

            case Calendar.JUNE:
                month = 6;
                break;

            case Calendar.JULY:
                month = 7;
                break;

            case Calendar.AUGUST:
                month = 8;
                break;

            case Calendar.SEPTEMBER:
                month = 9;
                break;

            case Calendar.OCTOBER:
                month = 10;
                break;

            case Calendar.NOVEMBER:
                month = 11;
                break;

            case Calendar.DECEMBER:
            case Calendar.UNDECIMBER:
                month = 12;
                break;
        }

        return month;
    }
}
