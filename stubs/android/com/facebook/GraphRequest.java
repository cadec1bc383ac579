// Stand-in for the Facebook SDK's GraphRequest: sends the request to {photoapp.server}/graph/{path}
// (the local server; https://graph.facebook.com when unset) with its parameters and access_token,
// as a query (GET), a form or, when a parameter is a byte[], a multipart form (POST).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private Bundle parameters;
    private Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Sends on a background thread and answers the callback on the main thread. */
    public void executeAsync() {
        // Returns nothing, unlike the Facebook SDK, where executeAsync returns the
        // GraphRequestAsyncTask that runs the request.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = send();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onCompleted(response);
                    }
                });
            }
        }).start();
    }

    /** Sends on the calling thread and answers the callback there. */
    public GraphResponse executeAndWait() {
        GraphResponse response = send();
        if (callback != null) callback.onCompleted(response);
        return response;
    }

    private GraphResponse send() {
        try {
            Bundle params = parameters == null ? new Bundle() : new Bundle(parameters);
            if (accessToken != null) params.putString("access_token", accessToken.getToken());
            boolean multipart = false;
            StringBuilder query = new StringBuilder();
            for (String key : params.keySet()) {
                multipart |= params.get(key) instanceof byte[];
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            }
            // Addresses the configured server's /graph/ path with no API version segment, whereas
            // the Facebook SDK puts a version prefix before the Graph path.
            String url = System.getProperty("photoapp.server", "https://graph.facebook.com") + "/graph/"
                    + (graphPath.startsWith("/") ? graphPath.substring(1) : graphPath);
            boolean post = httpMethod == HttpMethod.POST;
            HttpURLConnection connection = (HttpURLConnection) new URL(post || query.length() == 0 ? url : url + "?" + query).openConnection();
            connection.setRequestMethod(httpMethod.name());
            if (post) {
                byte[] body;
                if (multipart) {
                    String boundary = "graph" + System.nanoTime();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    for (String key : params.keySet()) {
                        Object value = params.get(key);
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\""
                                + (value instanceof byte[] ? "; filename=\"" + key + ".jpg\"\r\nContent-Type: image/jpeg" : "")
                                + "\r\n\r\n").getBytes("UTF-8"));
                        out.write(value instanceof byte[] ? (byte[]) value : String.valueOf(value).getBytes("UTF-8"));
                        out.write("\r\n".getBytes("UTF-8"));
                    }
                    out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                    body = out.toByteArray();
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                } else {
                    body = query.toString().getBytes("UTF-8");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                }
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) raw.write(buffer, 0, n);
            connection.disconnect();
            String text = raw.toString("UTF-8");
            JSONObject json = text.trim().startsWith("{") ? new JSONObject(text) : null;
            if (code >= 400 || (json != null && json.has("error"))) {
                JSONObject error = json == null ? null : json.optJSONObject("error");
                return new GraphResponse(text, null, new FacebookRequestError(error != null ? error.optString("message") : "HTTP " + code));
            }
            return new GraphResponse(text, json, null);
        } catch (Exception e) {
            return new GraphResponse(null, null, new FacebookRequestError(e.toString()));
        }
    }
}
