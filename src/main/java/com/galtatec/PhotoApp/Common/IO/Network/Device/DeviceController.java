/*
 * Sends the device registration call through JSONFactoryV2.makeSynchronizedCall rather than
 * makeCall, logs any error, reports the call to an optional listener tagged ADD, and returns it.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Device;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.JSONFactoryV2;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.Models.Device.V1.Device;

public class DeviceController {

    public enum Call {
        ADD,
        APP_INFO
    }

    public static interface DeviceListener {
        void onServerCall(Call callType, ServerCall call);
    }

    public static ServerCall add(Device device, DeviceListener listener) {
        DeviceAddServerCall call = new DeviceAddServerCall(device);

        try {
            JSONFactoryV2.makeSynchronizedCall(call);
        }catch (Exception ex) {
            Log.printStackTrace(ex);
        } finally {
            if (listener != null)
                listener.onServerCall(Call.ADD, call);
            return call;
        }
    }
}
