/*
 * Builds the request that reports this device's identity and app build to the server, and reads
 * back an alert to show. The device id and appsflyer id are added only when StringUtil accepts
 * them; the other fields are always added to the list. client_id is marked sensitive so its
 * toString masks it. After the response, generate() keeps the first alert from the reply, which
 * getAlertMessage() returns.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Device;

import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.galtatec.PhotoApp.Common.Models.Device.V1.AlertMessage;
import com.galtatec.PhotoApp.Common.Models.Device.V1.Device;
import com.google.gson.Gson;

import java.util.List;

public class AppInfoServerCall extends ServerCall {
    protected AlertMessage alertMessage;
    protected AppInfoResponseJSON appInfoResponseJSON;

    public AppInfoServerCall(Device device) {
        url = "https://api.pictures.example/api/device/appinfo";
        callType = 1;
        blockIfAppInfoStale = false; // Always make the call

        if (StringUtil.isGoodString(device.udid))
            parameters.add(new StringParameter("device_id", device.udid));

        if (StringUtil.isGoodString(device.appsflyer_id))
            parameters.add(new StringParameter("appsflyer_id", device.appsflyer_id));
        parameters.add(new StringParameter("device_model", device.device_model));
        parameters.add(new StringParameter("os_name", "android"));
        parameters.add(new StringParameter("os_version", device.os_version));
        parameters.add(new StringParameter("app_version", device.app_version));
        parameters.add(new StringParameter("app_build", device.app_build));
        parameters.add(new StringParameter("api_level", device.api_level));
        parameters.add(new StringParameter("client_id", device.client_id, true));
    }

    @Override
    public void generate() {
        // Any failure is swallowed and leaves alertMessage null, so callers must null-check
        // getAlertMessage(). Failures include an unparsable body, a missing alert_message list, or
        // an empty list where get(0) throws.
        try {
            Gson gson = new Gson();
            appInfoResponseJSON = gson.fromJson(response.rawResponse, AppInfoResponseJSON.class);
            alertMessage = new AlertMessage(appInfoResponseJSON.alert_message.get(0));
        } catch (Exception e) {

        }
    }

    public AlertMessage getAlertMessage() {
        return alertMessage;
    }

    public static class AppInfoResponseJSON {
        List<AlertMessage.AlertMessageJSON> alert_message;
    }
}
