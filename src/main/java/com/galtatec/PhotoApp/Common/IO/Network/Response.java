/*
 * Turns an HTTP reply into raw body text, a parsed JSON object, a Status and the HTTP code, all
 * fixed at construction. The body stream is read once in the constructor, so the HttpResponse
 * cannot be read again afterwards. Each stage can fail on its own. An unreadable body leaves json
 * and status null. A body that is not a JSON object leaves json and status null, and the parse
 * error is logged. A missing "status" key leaves status null. httpResponseCode is -1 when there is
 * no response or status line.
 */
package com.galtatec.PhotoApp.Common.IO.Network;

import com.galtatec.Library.Debug.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class Response {
    public final String rawResponse;
    public final JSONObject json;
    public final Status status;
    public final int httpResponseCode;

    /**
     * Calls the overridable genRawResponse and getStatus. A subclass override runs before that
     * subclass's own fields are initialised.
     */
    public Response(HttpResponse response) {
        if (response==null) {
            this.rawResponse = null;
            this.json = null;
            this.status = null;
            this.httpResponseCode = -1;
        }
        else {
            if (response.getStatusLine()!=null) {
                this.httpResponseCode = response.getStatusLine().getStatusCode();
            }
            else {
                this.httpResponseCode = -1;
            }
            this.rawResponse = genRawResponse(response);
            if (this.rawResponse!=null) {
                JSONObject tempObject = null;
                try {
                    tempObject = new JSONObject(this.rawResponse);
                } catch (Exception e) { Log.printStackTrace(e);}
                json = tempObject;
                this.status = json!=null?getStatus(json):null;
            }
            else {
                json = null;
                status = null;
            }
        }
    }

    /**
     * "status" may be an array, in which case its first element is used, or an object. A key
     * holding neither, or an empty array, yields a Status built from null.
     */
    protected Status getStatus(JSONObject obj) {
        Status status = null;
        if (obj.has("status")) {
            JSONArray array = obj.optJSONArray("status");
            JSONObject statusObject = null;
            if (array!=null) {
                statusObject = array.optJSONObject(0);
            }
            else {
                statusObject = obj.optJSONObject("status");
            }
            status = new Status(statusObject);
        }
        return status;
    }

    /**
     * Any failure yields null, including a missing entity or a read error. The body is decoded as
     * UTF-8 in 1024-char chunks, and the reader and stream are closed even when reading fails.
     */
    protected String genRawResponse(HttpResponse response) {
        String rawResponse = null;
        try {
            String jsonText;
            InputStream data = response.getEntity().getContent();

            final Writer writer = new StringWriter();
            final char[] buffer = new char[1024];
            Reader reader = null;
            try {
                reader = new BufferedReader(
                        new InputStreamReader(data, "UTF-8"),
                        1024);
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }

            } finally {
                if (reader != null) reader.close();
                data.close();
            }

            jsonText = writer.toString();
            writer.close();


            rawResponse = filterResponse(jsonText);
        }
        catch (Exception e) {
            rawResponse = null;
        }
        return rawResponse;
    }

    /**
     * Passes the text through unchanged. It is the step between reading the body and parsing it as
     * JSON.
     */
    protected String filterResponse(String in) {
        return in;
    }
}
