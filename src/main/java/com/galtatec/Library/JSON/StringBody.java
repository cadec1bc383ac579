/*
 * A multipart string body that always encodes its text as UTF-8, so callers pass only the value.
 */
package com.galtatec.Library.JSON;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class StringBody extends org.apache.http.entity.mime.content.StringBody {
    public StringBody(String value) throws UnsupportedEncodingException {
        super(value, Charset.forName("UTF-8"));
    }
}
