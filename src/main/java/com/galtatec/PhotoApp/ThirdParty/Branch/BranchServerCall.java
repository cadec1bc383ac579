/*
 * Asks a fixed server endpoint for a link and returns it. The constructor encodes urlkey, goto,
 * campaign and channel into a CodeIgniterParams "data" string and sets it as the request body. The
 * request headers are replaced with a form-urlencoded set. generate parses the raw response into a
 * list of links, and getLink returns null until generate has parsed a non-empty list.
 */
package com.galtatec.PhotoApp.ThirdParty.Branch;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.CodeIgniterParams;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.Models.Device.V1.Device;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class BranchServerCall extends ServerCall {

    private BranchLinkResponseJSON responseJSON;

    public BranchServerCall(String urlkey,  String goToType, String campaign, String channel) {
        url = "https://api.sample-host.example/branch/url";
        callType = 1;
        paramsType = 2;

        //generate rawData
        CodeIgniterParams ciParams = new CodeIgniterParams("data");
        ciParams.addParameter("urlkey", urlkey);
        ciParams.addParameter("goto", goToType);
        ciParams.addParameter("campaign", campaign);
        ciParams.addParameter("channel", channel);

        stringEntity =ciParams.toCIString();
    }

    @Override
    protected List<HeaderPair> generateCommonRequestHeaders(String login, Device device) {
        List<HeaderPair> requestHeaders = new ArrayList<>();
        requestHeaders.add(new HeaderPair("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8"));
        requestHeaders.add(generateUserAgentHeader(login, device));
        requestHeaders.add(generateRequestIDHeader());
        requestHeaders.add(generateDeviceInfoHeader(device));
        return requestHeaders;
    }

    @Override
    public void generate() {
        // A parse failure is only logged, so responseJSON keeps its previous value, null on the
        // first call.
        try {
            Gson gson = new Gson();
            responseJSON = gson.fromJson(response.rawResponse, BranchLinkResponseJSON.class);
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
    }

    /**
     * Only the first link is used. A missing response, a missing list or an empty list all yield
     * null.
     */
    public String getLink() {
        return responseJSON != null && responseJSON.links != null && !responseJSON.links.isEmpty()
                ? responseJSON.links.get(0) : null;
    }

    /**
     * Expects a JSON object whose "links" key holds an array of strings.
     */
    private static class BranchLinkResponseJSON {
        public List<String> links;
    }
}
