/*
 * Registers the device with the server, sending the same device and app fields as the app info
 * call. It then takes the first alert in the reply and stores it as the app's pending alert
 * through StaticData. Here device_id and appsflyer_id are added without a StringUtil check, but
 * StringParameter.apply still drops any pair whose key or value fails areGoodStrings.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Device;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.galtatec.PhotoApp.Common.Models.Device.V1.AlertMessage;
import com.galtatec.PhotoApp.Common.Models.Device.V1.Device;
import com.galtatec.PhotoApp.Common.StaticData;
import com.google.gson.Gson;

import java.util.List;

public class DeviceAddServerCall extends ServerCall {
    protected AlertMessage alertMessage;
    protected DeviceAddJSONResponse deviceAddJSONResponse;

    public DeviceAddServerCall(Device device) {
        url = "https://api.pictures.example/api/device/add2";
        callType = 1;
        blockIfAppInfoStale = false; // Always make the call

        parameters.add(new StringParameter("device_id", device.udid));
        parameters.add(new StringParameter("device_model", device.device_model));
        parameters.add(new StringParameter("os_name", "android"));
        parameters.add(new StringParameter("os_version", device.os_version));
        parameters.add(new StringParameter("app_version", device.app_version));
        parameters.add(new StringParameter("app_build", device.app_build));
        parameters.add(new StringParameter("api_level", device.api_level));

        parameters.add(new StringParameter("appsflyer_id", device.appsflyer_id));

        parameters.add(new StringParameter("client_id", device.client_id, true));
    }

    @Override
    public void generate() {
        try {
            Gson gson = new Gson();
            deviceAddJSONResponse = gson.fromJson(response.rawResponse, DeviceAddJSONResponse.class);
            // Only the first alert_message entry is used. A missing or empty list throws here, the
            // empty catch swallows the exception, and no pending alert is set.
            alertMessage = new AlertMessage(deviceAddJSONResponse.alert_message.get(0));

            if (alertMessage != null) {
                StaticData.appData().setPendingAlert(alertMessage);
            }
        } catch (Exception e) {
        }
    }

    public class DeviceAddJSONResponse {
        List<AlertMessage.AlertMessageJSON> alert_message;
    }
}
