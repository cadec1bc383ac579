package com.galtatec.Library.JSON;

import org.apache.http.message.BasicNameValuePair;

/**
 * A form field name and its text value.
 */
public class ValuePairString extends BasicNameValuePair {

    /**
     * Adds no behaviour; name and value pass straight to BasicNameValuePair.
     */
    public ValuePairString(String name, String value) {
        super(name, value);
    }
}
