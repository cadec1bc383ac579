package com.galtatec.PhotoApp.Common.Util;

import android.text.InputFilter;

/**
 * Input length limits for text fields, matching the validators (UserCreateHelper, EventToCreate,
 * EditEventHelper, AlbumProfileEditActivity). Fields no validator limits get no filter.
 */
public class Filters {
    /**
     * These lengths must stay in step with the validators named above, or a field would accept
     * text the validator rejects.
     */
    public static final InputFilter[] email = new InputFilter[]{new InputFilter.LengthFilter(256)};
    public static final InputFilter[] password = new InputFilter[]{new InputFilter.LengthFilter(255)};
    public static final InputFilter[] userName = new InputFilter[]{new InputFilter.LengthFilter(30)};
    // first and last name each stay under 29 characters
    public static final InputFilter[] userNameFirst = new InputFilter[]{new InputFilter.LengthFilter(28)};
    public static final InputFilter[] eventID = new InputFilter[]{new InputFilter.LengthFilter(24)};
    public static final InputFilter[] eventName = new InputFilter[]{new InputFilter.LengthFilter(32)};
    public static final InputFilter[] eventType = new InputFilter[]{new InputFilter.LengthFilter(32)};
    /**
     * An empty array sets no length limit on the field.
     */
    public static final InputFilter[] eventDescription = new InputFilter[0];
    public static final InputFilter[] mediaCaption = new InputFilter[0];
    public static final InputFilter[] mediaComment = new InputFilter[0];
}
