/*
 * Holds one key/value pair sent as a plain name-value request parameter; toString shows **** in
 * place of a sensitive value, so printing the parameter does not reveal it.
 */
package com.galtatec.PhotoApp.Common.IO.Network;

import com.galtatec.Library.JSON.ValuePairString;
import com.galtatec.Library.Utils.StringUtil;

import java.util.List;

import org.apache.http.NameValuePair;

public class StringParameter extends CallParameter {
    public final String key;
    public final String value;
    public final ValuePairString parameter;

    public StringParameter(String _key, String _value) {
        this(_key, _value, false);
    }

    public StringParameter(String _key, String _value, boolean _isSensitive) {
        super(_isSensitive, 0);
        key = _key;
        value = _value;
        parameter = new ValuePairString(key, value);
    }

    @Override
    public void apply(List<NameValuePair> parameters) {
        // Adds the pair only when both key and value pass StringUtil.areGoodStrings, so a value it
        // rejects is left out of the request rather than sent.
        if (StringUtil.areGoodStrings(key, value) && parameter != null)
            parameters.add(parameter);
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
