/*
 * Sends ServerCall requests through one shared Apache HttpClient and stores the parsed Response
 * and timing on each call. makeCall is the entry point. It may first run an app-info request, at
 * most once an hour, and drops the call when the version is reported unsupported. It can then
 * append auth and identity parameters, and picks a GET, form POST, multipart POST or raw-body POST
 * from paramsType and callType. Every request carries the common headers ServerCall builds from a
 * lazily created Device. Afterwards the call's status code is checked for the version-blocked code
 * 7. State shared across calls is static: the client, the cached Device and the time of the last
 * app-info check.
 */
package com.galtatec.PhotoApp.Common.IO.Network;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.Library.Utils.TimeUtil;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.IO.Network.Device.AppInfoServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.Push.GotoHandler;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.Push.PushNotesRegister;
import com.galtatec.PhotoApp.Common.Models.Device.V1.Device;
import com.galtatec.PhotoApp.Common.StaticData;
import com.google.gson.JsonSyntaxException;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class JSONFactoryV2 {
    /**
     * Single client for every request. It is volatile so that a client stored by setClient is seen
     * by threads reading it through client() or _client() without holding the class lock.
     */
    private static volatile HttpClient httpClient = null;
    protected static String TAG = "GaltaTec.Debug.JSON";

    protected static final List<Header> headersToAdd = new ArrayList<Header>();
    /**
     * Built on first use by getDevice and then reused for the headers of every request.
     */
    protected static Device device = null;

    /**
     * The unique ID and AppsFlyer ID are read only on the first call. Later calls return the same
     * Device, so later changes to either value do not reach the headers.
     */
    protected static Device getDevice() {
        if (device==null) {
            device = new Device(PushNotesRegister.getUDIDNoRegister(), StaticData.appData().getAppsFlyerId());
        }
        return device;
    }

    /**
     * Holds the class lock, so two threads cannot both build a client. Only the first caller pays
     * the setup cost.
     */
    public static synchronized HttpClient getClient() {
        // Only logs an error for the thread whose id is 1. The method still goes on and returns a
        // client.
        if (Thread.currentThread().getId() == 1) {
            Log.e(TAG, "NETWORK ON MAIN THREAD!!!");
        }

        if (_client() == null) {

            HttpParams params = new BasicHttpParams();
            params.setBooleanParameter("http.protocol.expect-continue", false);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpProtocolParams.setHttpElementCharset(params, "UTF-8");
            HttpProtocolParams.setUseExpectContinue(params, true);

            // Connecting may take up to 60,000 ms (60 s), and each socket read may wait up to
            // 120,000 ms (120 s).
            HttpConnectionParams.setConnectionTimeout(params, 60000);
            HttpConnectionParams.setSoTimeout(params, 120000);

            // Create and initialize scheme registry
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            // Create an HttpClient with the ThreadSafeClientConnManager.
            // This connection manager must be used if more than one thread will
            // be using the HttpClient.
            ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
            DefaultHttpClient toSet = new DefaultHttpClient(cm, params);
            // The client must be stored here before client() runs below. Otherwise client() would
            // find the field null and call back into getClient.
            setClient(toSet);
        }
        return client();
    }

    /**
     * Keeps the first client it receives and ignores every later one. A client passed in before
     * any request is made is therefore the one used, because getClient builds its own only while
     * the field is null.
     */
    public static void setClient(HttpClient x) {
        if (httpClient==null) {
            httpClient = x;
        }
    }

    /**
     * Lazily creates the client through getClient. After that it returns the stored instance
     * without locking.
     */
    public static HttpClient client() {
        if (httpClient==null) {
            httpClient = getClient();
        }
        return httpClient;
    }

    /**
     * Returns the field as is, possibly null, without creating anything. getClient uses it for its
     * null test so that it does not re-enter client().
     */
    public static HttpClient _client() {
        return httpClient;
    }

    /**
     * Takes the same class lock as getClient, so these calls run one at a time. Plain makeCall is
     * not serialized.
     */
    public synchronized static void makeSynchronizedCall(ServerCall serverCall) throws Exception {
        makeCall(serverCall);
    }

    /**
     * Starts at -1, meaning no app-info request has succeeded yet. It is updated only after a
     * successful one.
     */
    protected static final AtomicLong lastAppInfoCheck = new AtomicLong(-1);

    /**
     * Returns whether the call may go ahead. Calls that opt out always pass. Calls are refused
     * once the version is known unsupported. Otherwise a stale check sends an app-info request and
     * passes the call unless that reply is version-blocked.
     */
    public static boolean checkAppInfoStale(ServerCall serverCall) {
        if (!serverCall.blockIfAppInfoStale) {
            return true;
        }
        if (!StaticData.appData().versionSupported()) {
            return false;
        }
        // re-check app info at most once an hour
        if (TimeUtil.now() - lastAppInfoCheck.get() > 1000*60*60) {
            Log.v(serverCall.tag, "App Info stale, checking before passed call is made");
            AppInfoServerCall asc = new AppInfoServerCall(getDevice());
            logCall(asc);
            try {
                // Sent directly rather than through makeCall, so the app-info request neither
                // re-enters this check nor gets wrapped. That is also why it is logged by hand
                // around the send.
                postNameValuePair(asc);
                // Recorded only after the post returns. A failed post leaves the old time, so the
                // next call tries again.
                lastAppInfoCheck.set(TimeUtil.now());
                logResponse(asc);
                boolean isBlocked = checkBlocked(asc);
                if (!isBlocked) {
                    // A pending alert is stored only when the reply is not blocked. In that case
                    // the alert may be null and is then skipped.
                    if (asc.getAlertMessage()!=null) {
                        StaticData.appData().setPendingAlert(asc.getAlertMessage());
                    }
                }
                return !isBlocked;
            }
            catch (Exception e) {}
        }
        return true;
    }

    /**
     * Returns true only when the call's status code is 7. In that case it also marks the current
     * version unsupported and tells the handling activity, if there is one.
     */
    protected static boolean checkBlocked(ServerCall serverCall) {
        boolean versionBlocked = false;
        try {
            // status code 7: app version no longer supported
            if (serverCall.getStatusCode() == 7) {
                StaticData.appData().setCurrentVersionSupported(false);
                AbstractActivity activity = GotoHandler.getHandlingActivity();
                if (activity!=null) {
                    activity.handleVersionBlocked();
                }
                versionBlocked = true;
            }

        } catch(Exception e) {
            Log.printStackTrace(e);
        }
        return versionBlocked;
    }

    /**
     * Exceptions from building or sending the request propagate to the caller, after the response
     * has been logged.
     */
    public static void makeCall(ServerCall serverCall) throws Exception {
        if (serverCall==null) {
            return;
        }

        // A refused call returns quietly, with no exception. The caller sees only that
        // getResponse() is still null.
        if (!checkAppInfoStale(serverCall)) {
            Log.v(serverCall.tag, "checkAppInfoStale returned false, do not make call");
            return;
        }

        // Wrapping comes before logCall so that the added auth and identity parameters show up in
        // the call log.
        if (serverCall.wrap) {
            wrap(serverCall);
        }

        logCall(serverCall);
        try {
            switch (serverCall.paramsType) {
                case 0: { // string parameters
                    switch (serverCall.callType) {
                        case 0: // GET
                            get(serverCall);
                            break;
                        case 1: // POST
                            postNameValuePair(serverCall);
                            break;
                        // A callType other than 0 or 1 sends nothing. The response stays null, and
                        // logResponse still records that.
                        default:
                            break;
                    }
                    break;
                }
                // Multipart bodies are always POSTed; callType is not consulted.
                case 1: { // multipart content bodies
                    postAbstractContentBody(serverCall);
                    break;
                }
                case 2: { // raw string entity
                    postStringEntity(serverCall);
                    break;
                }
                default:
                    break;
            }
            // Reached only when the send did not throw. The version-blocked check therefore runs
            // on every completed call, not just on app-info requests.
            checkBlocked(serverCall);
        }
        finally {
            // Runs even when the send throws. A call that failed before a response arrived is then
            // logged as "Response is null".
            logResponse(serverCall);
        }
    }

    protected static void logRequestHeaders(HttpUriRequest method) {

    }

    protected static void logCookies() {

    }

    /**
     * Where the system property photoapp.server is set (a base URL such as
     * http://127.0.0.1:8080), its scheme, host and port replace the written ones; path and query
     * stay. Unset, the URL is used as written.
     */
    public static URI uri(String url) throws URISyntaxException {
        URI uri = new URI(url);
        String server = System.getProperty("photoapp.server");
        if (server == null || server.isEmpty()) {
            return uri;
        }
        URI base = new URI(server);
        return new URI(base.getScheme() + "://" + base.getRawAuthority() + uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : ""));
    }

    /**
     * Only StringParameter entries become query pairs. Other parameter kinds are ignored on GET,
     * and pairs that fail areGoodStrings are dropped.
     */
    protected static void get(ServerCall serverCall) throws Exception {
        StringBuilder url = new StringBuilder();
        url.append(serverCall.url);

        // Expects serverCall.url to carry no query of its own, since the first kept pair always
        // starts with '?'.
        boolean mustAppendQuestion = true;
        for (int i = 0; i < serverCall.parameters.size(); ++i) {
            if (serverCall.parameters.get(i) instanceof StringParameter) {
                StringParameter parameter = (StringParameter) serverCall.parameters.get(i);
                if (StringUtil.areGoodStrings(parameter.key, parameter.value)) {
                    if (mustAppendQuestion) {
                        url.append('?');
                        mustAppendQuestion = false;
                    } else {
                        url.append('&');
                    }
                    // Keys go in unencoded, while values are form-encoded as UTF-8. For example,
                    // pairs (a, "x y") and (b, "1") append "?a=x+y&b=1".
                    url.append(parameter.key).append('=').append(URLEncoder.encode(parameter.value, "UTF-8"));
                }
            }
        }

        // The photoapp.server property, if set, redirects the finished URL, query included.
        URI uri = uri(url.toString());
        HttpGet method = new HttpGet(uri);

        // Headers with a missing name or value are skipped rather than sent empty.
        List<ServerCall.HeaderPair> headerPairs = serverCall.generateCommonRequestHeaders("Photo", getDevice());
        for (ServerCall.HeaderPair pair : headerPairs) {
            if (StringUtil.areGoodStrings(pair.headerName, pair.headerValue)) {
                method.setHeader(pair.headerName, pair.headerValue);
            }
        }

        logRequestHeaders(method);
        logCookies();
        // nanoTime is monotonic, and dividing by 1,000,000 gives milliseconds. For example,
        // 5,000,000,000 ns becomes 5000, an end of 5,250,000,000 ns becomes 5250, and callTime is
        // 250 ms.
        serverCall.callStart = System.nanoTime();
        serverCall.callStart /= 1000000;
        // If execute throws, callEnd, callTime and response keep their earlier values.
        HttpResponse response = client().execute(method);
        serverCall.callEnd = System.nanoTime();
        serverCall.callEnd /= 1000000;

        serverCall.callTime = serverCall.callEnd - serverCall.callStart;
        if (response != null) {
            // Response reads the whole body here. generate() can then work from the stored
            // Response rather than the stream.
            serverCall.response = new Response(response);
            try {
                serverCall.generate();
            } catch (JsonSyntaxException e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * Sends every parameter as a UTF-8 form body.
     */
    protected static void postNameValuePair(ServerCall serverCall) throws Exception {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        URI uri = uri(serverCall.url);
        HttpPost method = new HttpPost(uri);

        for (CallParameter cp : serverCall.parameters) {
            // Each parameter adds its own pairs, so any CallParameter kind can contribute to the
            // form.
            cp.apply(nameValuePairs);
        }

        HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        List<ServerCall.HeaderPair> headerPairs = serverCall.generateCommonRequestHeaders("Photo", getDevice());
        for (ServerCall.HeaderPair pair : headerPairs) {
            if (StringUtil.areGoodStrings(pair.headerName, pair.headerValue)) {
                method.setHeader(pair.headerName, pair.headerValue);
            }
        }
        // The form entity supplies the Content-Type. The common headers set above do not include
        // one.
        method.setEntity(entity);

        logRequestHeaders(method);
        logCookies();

        serverCall.callStart = System.nanoTime();
        serverCall.callStart /= 1000000;

        HttpResponse response = client().execute(method);

        serverCall.callEnd = System.nanoTime();
        serverCall.callEnd /= 1000000;

        serverCall.callTime = serverCall.callEnd - serverCall.callStart;

        if (response != null) {
            serverCall.response = new Response(response);
            serverCall.generate();
        }
    }

    /**
     * Posts serverCall.stringEntity as the whole body, unchanged.
     */
    protected static void postStringEntity(ServerCall serverCall) throws Exception {
        URI uri = uri(serverCall.url);
        HttpPost method = new HttpPost(uri);
        StringEntity entity = new StringEntity(serverCall.stringEntity);
        // The full body is logged at verbose level before it is sent.
        Log.standard(Log.LogLevel.VERBOSE, serverCall.tag, "request body: " + serverCall.stringEntity, null);
        // The body is labelled as form-encoded whatever its content. It is not encoded here.
        entity.setContentType("application/x-www-form-urlencoded");
        method.setEntity(entity);

        List<ServerCall.HeaderPair> headerPairs = serverCall.generateCommonRequestHeaders("Photo", getDevice());
        for (ServerCall.HeaderPair pair : headerPairs) {
            if (StringUtil.areGoodStrings(pair.headerName, pair.headerValue)) {
                method.setHeader(pair.headerName, pair.headerValue);
            }
        }

        logRequestHeaders(method);
        logCookies();

        serverCall.callStart = System.nanoTime();
        serverCall.callStart /= 1000000;

        HttpResponse response = client().execute(method);

        serverCall.callEnd = System.nanoTime();
        serverCall.callEnd /= 1000000;

        serverCall.callTime = serverCall.callEnd - serverCall.callStart;

        if (response != null) {
            serverCall.response = new Response(response);
            serverCall.generate();
        }
    }

    /**
     * Builds a multipart body from the call's parameters and posts it.
     */
    protected static void postAbstractContentBody(ServerCall serverCall) throws Exception {
        URI uri = uri(serverCall.url);
        HttpPost method = new HttpPost(uri);
        String boundary = "" + TimeUtil.secondTag();

        // With a null boundary, the multipart entity generates its own. Part headers and text use
        // UTF-8.
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
        // Only StringBodyParameter and FileBodyParameter become parts. Any other parameter kind is
        // left out of the body.
        for (CallParameter parameter : serverCall.parameters) {
            if (parameter instanceof StringBodyParameter) {
                reqEntity.addPart(((StringBodyParameter)parameter).key, ((StringBodyParameter)parameter).parameter);
            }
            else if (parameter instanceof FileBodyParameter) {
                reqEntity.addPart(((FileBodyParameter)parameter).key, ((FileBodyParameter)parameter).parameter);
            }
        }

        method.setEntity(reqEntity);

        List<ServerCall.HeaderPair> headerPairs = serverCall.generateCommonRequestHeaders("Photo", getDevice());
        for (ServerCall.HeaderPair pair : headerPairs) {
            if (StringUtil.areGoodStrings(pair.headerName, pair.headerValue)) {
                method.setHeader(pair.headerName, pair.headerValue);
            }
        }

        logRequestHeaders(method);
        logCookies();

        serverCall.callStart = System.nanoTime();
        serverCall.callStart /= 1000000;

        HttpResponse response = client().execute(method);

        serverCall.callEnd = System.nanoTime();
        serverCall.callEnd /= 1000000;

        serverCall.callTime = serverCall.callEnd - serverCall.callStart;

        if (response != null) {
            serverCall.response = new Response(response);
            serverCall.generate();
        }
    }

    /**
     * Logs nothing when broadcastLog is set. consoleOnly takes precedence over important when
     * choosing how to log.
     */
    protected static void logResponse(ServerCall call) {
        if (call.response == null) {
            if (!call.broadcastLog) {
                if (call.consoleOnly) {
                    Log.standard(Log.LogLevel.VERBOSE, call.tag, "Response is null", null);
                } else {
                    if (call.important) {
                        Log.important(Log.LogLevel.VERBOSE, call.tag, "Response is null", null);
                    } else {
                        Log.standard(Log.LogLevel.VERBOSE, call.tag, "Response is null", null);
                    }
                }
            }
        }
        else {
            if (!call.broadcastLog) {
                if (call.consoleOnly) {
                    Log.standard(Log.LogLevel.VERBOSE, call.tag, "Response to call: " + call.url, null);
                    // With consoleOnly, only the raw body goes through the console-only log. The
                    // surrounding lines use the standard log.
                    Log.consoleOnly(Log.LogLevel.VERBOSE, call.tag, call.response.rawResponse, null);
                    Log.standard(Log.LogLevel.VERBOSE, call.tag, "After Response call time " + call.callTime + "MS", null);
                    // requestID() returns the cached value already sent in the X-Request-ID
                    // header, so log lines match the request.
                    Log.standard(Log.LogLevel.VERBOSE, call.tag, "**REQUEST ID: " + call.requestID(), null);
                } else {
                    if (call.important) {
                        Log.important(Log.LogLevel.VERBOSE, call.tag, "Response to call: " + call.url, null);
                        Log.important(Log.LogLevel.VERBOSE, call.tag, call.response.rawResponse, null);
                        Log.important(Log.LogLevel.VERBOSE, call.tag, "After Response call time " + call.callTime + "MS", null);
                        Log.important(Log.LogLevel.VERBOSE, call.tag, "**REQUEST ID: " + call.requestID(), null);
                    } else {
                        Log.standard(Log.LogLevel.VERBOSE, call.tag, "Response to call: " + call.url, null);
                        Log.standard(Log.LogLevel.VERBOSE, call.tag, call.response.rawResponse, null);
                        Log.standard(Log.LogLevel.VERBOSE, call.tag, "After Response call time " + call.callTime + "MS", null);
                        Log.standard(Log.LogLevel.VERBOSE, call.tag, "**REQUEST ID: " + call.requestID(), null);
                    }
                }
            }
        }
    }

    /**
     * Logs the URL and each parameter's toString. The request-ID line is written only in the
     * non-important branch.
     */
    protected static void logCall(ServerCall call) {
        if (!call.broadcastLog) {
            if (call.important) {
                Log.important(Log.LogLevel.VERBOSE, call.tag, "Calling " + call.url, null);
                for (CallParameter parameter : call.parameters) {
                    Log.important(Log.LogLevel.VERBOSE, call.tag, parameter.toString(), null);
                }
            } else {
                Log.standard(Log.LogLevel.VERBOSE, call.tag, "Calling " + call.url, null);
                for (CallParameter parameter : call.parameters) {
                    Log.standard(Log.LogLevel.VERBOSE, call.tag, parameter.toString(), null);
                }
                // This can be the first requestID() call for the call. The ID created here is
                // cached, and the header built afterwards reuses it.
                Log.standard(Log.LogLevel.VERBOSE, call.tag, "**REQUEST ID: " + call.requestID(), null);
            }
        }
    }

    /**
     * Appends oauth_token, client_id, app_version_code and user_id as parameters of the kind
     * paramsType expects; each is skipped when its value fails isGoodString. paramsType 2 gets
     * nothing, because its body is a raw string.
     */
    protected static void wrap(ServerCall serverCall) {
        String token = StaticData.oauthToken();
        String code = StaticData.versionCode();
        String appsflyerId = null;
        String userId = StaticData.userID();
        switch (serverCall.paramsType) {
            case 0: { // string parameters
                if (StringUtil.isGoodString(token)) {
                    // Parameters are appended, not replaced. Making the same ServerCall again with
                    // wrap on adds a second copy of each one.
                    serverCall.parameters.add(new StringParameter("oauth_token", token));
                }
                if (StringUtil.isGoodString("photo_android")) {
                    serverCall.parameters.add(new StringParameter("client_id", "photo_android", true));
                }
                if (StringUtil.isGoodString(code)) {
                    serverCall.parameters.add(new StringParameter("app_version_code", code));
                }
                if (StringUtil.isGoodString(appsflyerId)) {
                    serverCall.parameters.add(new StringParameter("appsflyer_id", appsflyerId));
                }
                if (StringUtil.isGoodString(userId)) {
                    serverCall.parameters.add(new StringParameter("user_id", userId));
                }
                break;
            }
            case 1: { // multipart content bodies
                if (StringUtil.isGoodString(token)) {
                    serverCall.parameters.add(new StringBodyParameter("oauth_token", token));
                }
                if (StringUtil.isGoodString("photo_android")) {
                    serverCall.parameters.add(new StringBodyParameter("client_id", "photo_android", true));
                }
                if (StringUtil.isGoodString(code)) {
                    serverCall.parameters.add(new StringBodyParameter("app_version_code", code));
                }
                if (StringUtil.isGoodString(appsflyerId)) {
                    serverCall.parameters.add(new StringBodyParameter("appsflyer_id", appsflyerId));
                }
                if (StringUtil.isGoodString(userId)) {
                    serverCall.parameters.add(new StringBodyParameter("user_id", userId));
                }
                break;
            }
            default:
                break;
        }
    }
}
