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
        if (data != null && data.isHierarchical()) {
            for (String name : data.getQueryParameterNames()) {
                int open = name.indexOf('[');
                if (open > 0 && name.endsWith("]")) {
                    Object outer = params.get(name.substring(0, open));
                    Map<String, Object> inner = outer instanceof Map ? (Map<String, Object>) outer : new HashMap<String, Object>();
                    inner.put(name.substring(open + 1, name.length() - 1), data.getQueryParameter(name));
                    params.put(name.substring(0, open), inner);
                } else {
                    params.put(name, data.getQueryParameter(name));
                }
            }
        }
        callback.onInitFinished(new JSONObject(params), null);
        return true;
    }

    public void setIdentity(String userIdentity) {
    }

    public void logout() {
    }
}
