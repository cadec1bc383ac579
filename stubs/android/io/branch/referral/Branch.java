// Stand-in for Branch (a link service we cannot reach): a session hands the launch link's query
// parameters to the listener as referring params; "a[b]=c" becomes {"a":{"b":"c"}}, as in
// mobile_params[go_to]=join_event&mobile_params[event_urlkey]=KEY.
package io.branch.referral;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Branch {
    private static Branch instance;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static synchronized Branch getInstance() {
        if (instance == null) instance = new Branch();
        return instance;
    }

    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        Map<String, Object> params = new HashMap<>();
        String query = data == null ? null : data.getEncodedQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = Uri.decode((eq < 0 ? pair : pair.substring(0, eq)).replace('+', ' '));
            String value = eq < 0 ? "" : Uri.decode(pair.substring(eq + 1).replace('+', ' '));
            int open = name.indexOf('[');
            if (open > 0 && name.endsWith("]")) {
                Object outer = params.get(name.substring(0, open));
                Map<String, Object> inner = outer instanceof Map ? (Map<String, Object>) outer : new HashMap<String, Object>();
                inner.put(name.substring(open + 1, name.length() - 1), value);
                params.put(name.substring(0, open), inner);
            } else {
                params.put(name, value);
            }
        }
        // Called synchronously before initSession returns, unlike Branch, which answers later
        // after asking its server.
        callback.onInitFinished(new JSONObject(params), null);
        return true;
    }

    /**
     * Empty, unlike Branch, which sends the identity to its server.
     */
    public void setIdentity(String userIdentity) {
    }

    public void logout() {
    }
}
