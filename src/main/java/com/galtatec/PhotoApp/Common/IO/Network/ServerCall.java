/*
 * Describes one request and, once made, its result. The protected fields set the method, body
 * kind, URL, parameters, logging and wrapping, and JSONFactoryV2 reads them. That class then fills
 * in response and the millisecond timings and calls generate(). Status helpers read the parsed
 * response and return -1 while there is none. The header builders give the User-Agent,
 * X-Request-ID and X-Device-Info values sent with every request.
 */
package com.galtatec.PhotoApp.Common.IO.Network;

import android.content.Context;

import com.galtatec.PhotoApp.Common.Models.Device.V1.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ServerCall {
    public Response getResponse() {
        return response;
    }

    /**
     * Null until a request returns a response.
     */
    protected Response response;
    // 0 = GET, 1 = POST
    protected int callType = 0;
    // 0 = string parameters, 1 = multipart content bodies, 2 = raw string entity
    protected int paramsType = 0;
    protected String url = null;
    protected final List<CallParameter> parameters = new ArrayList<CallParameter>();
    protected String tag = "Photo.Debug.JSON";
    protected boolean wrap = false;
    protected boolean important = false;
    protected boolean broadcastLog = false;
    protected boolean consoleOnly = false;
    protected Context context = null;
    protected String stringEntity;
    protected boolean useSSL = true;
    /**
     * Set in milliseconds from the monotonic nanoTime clock. callTime is end minus start, and all
     * three stay -1 until a request is sent.
     */
    protected long callStart = -1;
    protected long callEnd = -1;
    protected long callTime = -1;
    /**
     * While true, each call is subject to the hourly app-info check and can be refused.
     */
    protected boolean blockIfAppInfoStale = true;

    /**
     * Does nothing here. It runs right after response is set, so a subclass can read the parsed
     * reply from it.
     */
    public void generate() {

    }

    /**
     * Success needs status code 0 and a parsed JSON body. A missing response or status counts as
     * failure.
     */
    public boolean isCallSuccessful() {
        return response!=null && response.status!=null && response.status.code == 0 && response.json!=null;
    }

    public int getStatusCode() {
        return response!=null && response.status!=null?response.status.code:-1;
    }

    /**
     * Gives the code of the first sub-status only. It returns -1 when there is no response, no
     * status, or no sub-status entries.
     */
    public int getSubStatusCode() {
        return response!=null && response.status!=null && response.status.subStatus!=null && !response.status.subStatus.isEmpty()?response.status.subStatus.get(0).code:-1;
    }

    protected String cachedRequestID;

    /**
     * Created on first use and then cached for the object's life. The log lines and the header
     * match, and re-sending the same object reuses the same ID.
     */
    protected String requestID() {
        if (cachedRequestID==null) {
            cachedRequestID = generateRequestID();
        }
        return cachedRequestID;
    }

    /**
     * An inner (non-static) class, so each pair is created through a ServerCall instance.
     */
    public class HeaderPair {
        public final String headerName;
        public final String headerValue;

        public HeaderPair(String name, String value) {
            headerName = name;
            headerValue = value;
        }
    }

    protected String generateRequestID() {
        return UUID.randomUUID().toString();
    }

    protected HeaderPair generateUserAgentHeader(String appDisplayName, Device device) {
        StringBuilder buf = new StringBuilder();
        // For example, with appDisplayName "Photo" and os_version "13" the value is "Photo/android
        // 13".
        buf.append(appDisplayName).append("/").append("android").append(" ").append(device.os_version);
        return new HeaderPair("User-Agent", buf.toString());
    }

    protected HeaderPair generateRequestIDHeader() {
        return new HeaderPair("X-Request-ID", requestID());
    }

    /**
     * Produces semicolon-separated name:value fields, for example
     * "app_version:2.1;app_build:40;…;os_name:android;udid:…". Null fields are written as "null".
     */
    protected HeaderPair generateDeviceInfoHeader(Device device) {
        StringBuilder buf = new StringBuilder();
        buf.append("app_version:").append(device.app_version);
        buf.append(";app_build:").append(device.app_build);
        buf.append(";api_level:").append(device.api_level);
        buf.append(";device_model:").append(device.device_model);
        buf.append(";os_name:").append("android");
        buf.append(";udid:").append(device.udid);
        return new HeaderPair("X-Device-Info", buf.toString());
    }

    /**
     * Headers are returned in a fixed order: User-Agent, then X-Request-ID, then X-Device-Info.
     */
    protected List<HeaderPair> generateCommonRequestHeaders(String appDisplayName, Device device) {
        List<HeaderPair> pairs = new ArrayList<HeaderPair>();
        pairs.add(generateUserAgentHeader(appDisplayName, device));
        pairs.add(generateRequestIDHeader());
        pairs.add(generateDeviceInfoHeader(device));
        return pairs;
    }

}
