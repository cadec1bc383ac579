/*
 * Collects what the user enters to create an event, checks it with validate and formats the chosen
 * date. Each date part starts at -1, meaning not picked. genEventDate produces year-month-day
 * text, while getDateDisplayComma and getMonthName build display text from the raw stored month.
 * validate returns the first problem as a localized message, or null when every check passes.
 */
package com.galtatec.PhotoApp.Common.Models.Events.V1;

import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.Library.Utils.TimeUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.R;

import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings({"WeakerAccess", "unused"})
public class EventToCreate {

    protected String title;
    protected SuggestedEventType eventType;
    protected String accessCode;
    protected boolean eventDateApplies;
    protected String timeZone;
    // customType is read only by validate, as the alternative to a suggested eventType.
    protected String customType = null;
    //these come from the datePicker month, which is 0-11, but eventMonth (as sent to server)
    //is normal human months 1-12
    protected int eventYear = -1;
    protected int eventMonth = -1;
    protected int eventDay = -1;

    // Builds year-month-day text, zero-padding month and day below 10, after passing the month
    // through TimeUtil.convertCalendarMonth. Example: year 2015, a converted month of 6 and day 5
    // give "2015-06-05".
    public String genEventDate() {
        StringBuilder sb = new StringBuilder();
        int tempYear = this.eventYear;
        int tempMonth = TimeUtil.convertCalendarMonth(this.eventMonth);
        int tempDay = this.eventDay;

        if (tempYear == -1 || tempMonth == -1 || tempDay == -1) {
            // If any part is unset, the whole date becomes today's date in the default time zone,
            // not just the missing part. The hour, minute and second set here do not affect the
            // fields read afterwards.
            Calendar cal = Calendar.getInstance(Locale.US);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            tempYear = cal.get(Calendar.YEAR);
            tempMonth = TimeUtil.convertCalendarMonth(cal.get(Calendar.MONTH));
            tempDay = cal.get(Calendar.DATE);
        }

        sb.append(tempYear).append("-");

        if (tempMonth < 10) sb.append("0");
        sb.append(tempMonth).append("-");

        if (tempDay < 10) sb.append("0");
        sb.append(tempDay);

        return sb.toString();
    }

    // Returns "" unless all three parts are set. Days 1, 21 and 31 take "st", 2 and 22 take "nd",
    // 3 and 23 take "rd", and all others take "th", so 11, 12 and 13 get "th". Example:
    // Calendar.JUNE, day 22, year 2015 gives "June 22nd, 2015".
    public String getDateDisplayComma() {

        if (this.eventYear != -1 && this.eventMonth != -1 && this.eventDay != -1) {
            //format: June 12th, 2015
            if (this.eventDay == 1 || this.eventDay == 21 || this.eventDay == 31)
                return getMonthName(true) + " " + eventDay + "st, " + this.eventYear;
            else if (this.eventDay == 2 || this.eventDay == 22)
                return getMonthName(true) + " " + eventDay + "nd, " + this.eventYear;
            else if (this.eventDay == 3 || this.eventDay == 23)
                return getMonthName(true) + " " + eventDay + "rd, " + this.eventYear;
            else
                return getMonthName(true) + " " + eventDay + "th, " + this.eventYear;
        } else {
            return "";
        }
    }

    // Matches the stored month against Calendar's 0-based month constants, so it needs the raw
    // picker month, not the converted one. A value of -1 or any other value gives "N/A", and the
    // short September form is "Sept".
    public String getMonthName(boolean full) {
        String s;

        switch (eventMonth) {
            case Calendar.JANUARY:
                s = full ? "January" : "Jan";
                break;
            case Calendar.FEBRUARY:
                s = full ? "February" : "Feb";
                break;
            case Calendar.MARCH:
                s = full ? "March" : "Mar";
                break;
            case Calendar.APRIL:
                s = full ? "April" : "Apr";
                break;
            case Calendar.MAY:
                s = full ? "May" : "May";
                break;
            case Calendar.JUNE:
                s = full ? "June" : "Jun";
                break;
            case Calendar.JULY:
                s = full ? "July" : "Jul";
                break;
            case Calendar.AUGUST:
                s = full ? "August" : "Aug";
                break;
            case Calendar.SEPTEMBER:
                s = full ? "September" : "Sept";
                break;
            case Calendar.OCTOBER:
                s = full ? "October" : "Oct";
                break;
            case Calendar.NOVEMBER:
                s = full ? "November" : "Nov";
                break;
            case Calendar.DECEMBER:
                s = full ? "December" : "Dec";
                break;
            default:
                s = "N/A";
                break;
        }
        return s;
    }

    // Checks run in a fixed order and the first failure returns its message, so the user sees one
    // error at a time. The order is title present and at most 32 characters, then a suggested or
    // custom type, then the default type's description, then the access code, then the date.
    public String validate(ToolKit toolKit) {
        if (!StringUtil.isGoodString(title))
            return toolKit.getString(R.string.error_create_v3_required_name);
        else if (title.length() > 32) {
            return toolKit.resources.getString(R.string.error_create_title) +
                    toolKit.resources.getString(R.string.error_create_length) + "32" +
                    toolKit.resources.getString(R.string.error_create_letters);
        } else if (this.eventType == null && !StringUtil.isGoodString(this.customType)) {
            return toolKit.getString(R.string.error_create_v3_required_type);
        }

        // Only a type flagged isDefault has its description checked. A type made by asCustom is
        // not flagged, so this block skips it.
        if (this.eventType != null && this.eventType.isDefault()) {
            if (!StringUtil.isGoodString(this.eventType.getDescription()))
                return toolKit.getString(R.string.error_create_v3_required_type);
            else if (this.eventType.getDescription().length() > 32) {
                return toolKit.resources.getString(R.string.error_create_event_type) +
                        toolKit.resources.getString(R.string.error_create_length) + "24" +
                        toolKit.resources.getString(R.string.error_create_letters);
            }
        }

        // Accepts an access code of 6 to 24 characters inclusive. A 5-character code fails the
        // lower bound and a 25-character code fails the upper one.
        if (!StringUtil.isGoodString(this.accessCode))
            return toolKit.getString(R.string.error_create_event_missing_access_code);
        else if (this.accessCode.length() > 24) {
            return toolKit.resources.getString(R.string.error_create_access_code) +
                    toolKit.resources.getString(R.string.error_create_length) + "24" +
                    toolKit.resources.getString(R.string.error_create_letters);
        } else if (this.accessCode.length() < 6) {
            return toolKit.resources.getString(R.string.error_create_access_code) +
                    toolKit.resources.getString(R.string.error_create_must_be_at_least) + "6" +
                    toolKit.resources.getString(R.string.error_create_characters);
        }

        // A date is required only when eventDateApplies is on. With it off, unset parts pass and
        // genEventDate falls back to today.
        if (this.eventDateApplies && (this.eventYear == -1 || this.eventMonth == -1 || this.eventDay == -1)) {
            return toolKit.getString(R.string.error_create_event_invalid_event_date);
        }

        return null;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public boolean isEventDateApplies() {
        return eventDateApplies;
    }

    // Flips the flag rather than setting it, so each call reverses the previous state.
    public void toggleEventDateApplies() {
        this.eventDateApplies = !eventDateApplies;
    }

    public int getEventDay() {
        return eventDay;
    }

    public int getEventMonth() {
        return eventMonth;
    }

    public SuggestedEventType getEventType() {
        return eventType;
    }

    public void setEventType(SuggestedEventType eventType) {
        this.eventType = eventType;
    }

    public int getEventYear() {
        return eventYear;
    }

    // Stores the values as given with no range check, so the month must already be in the 0-11
    // picker form.
    public void setEventDate(int year, int month, int day) {
        this.eventYear = year;
        this.eventMonth = month;
        this.eventDay = day;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCustomType(String customType) {
        this.customType = customType;
    }
}
