/*
 * Holds a key and a string value for a request, wrapping the value once in a StringBody. The
 * superclass receives the sensitivity flag and 1, where StringParameter passes 0. If building the
 * StringBody throws, the error is logged and parameter stays null. toString shows **** in place of
 * a sensitive value.
 */
package com.galtatec.PhotoApp.Common.IO.Network;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.JSON.StringBody;

public class StringBodyParameter extends CallParameter {
    public final String key;
    public final String value;
    public final StringBody parameter;

    public StringBodyParameter(String _key, String _value) {
        this(_key, _value, false);
    }

    public StringBodyParameter(String _key, String _value, boolean _isSensitive) {
        super(_isSensitive, 1);
        key = _key;
        value = _value;
        StringBody tempParameter = null;
        try {
            tempParameter = new StringBody(value);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        parameter = tempParameter;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("-")
                .append(key)
                .append(" = ")
                .append(isSensitive ? "****" : value)
                ;
        return builder.toString();
    }
}
