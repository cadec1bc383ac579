/*
 * Builds an unchangeable snapshot of app and device identity. Version name and code come from
 * StaticData, model, OS release and SDK level come from android.os.Build, and the client id is
 * fixed.
 */
package com.galtatec.PhotoApp.Common.Models.Device.V1;

import android.os.Build;

import com.galtatec.PhotoApp.Common.IO.Network.Notification.Push.PushNotesRegister;
import com.galtatec.PhotoApp.Common.StaticData;

@SuppressWarnings("unused,FieldCanBeLocal")
public class Device {

    public final String udid;
    public final String app_version;
    public final String app_build;
    public final String client_id;
    public final String device_model;
    public final String os_version;
    public final String api_level;
    public final String appsflyer_id;

    /**
     * The caller supplies udid and appsflyer_id here, while the no-argument constructor below
     * looks both up itself.
     */
    public Device(String udid, String appsflyer_id) {
        app_version = StaticData.versionName();
        app_build = StaticData.versionCode();
        device_model = Build.MODEL;
        api_level = String.valueOf(Build.VERSION.SDK_INT);
        os_version = Build.VERSION.RELEASE;

        this.udid = udid;
        this.appsflyer_id = appsflyer_id;
        client_id = "photo_android";
    }

    /**
     * Reads udid from PushNotesRegister.getUDIDNoRegister and the AppsFlyer id from
     * StaticData.appData(), so both sources must be usable when this runs.
     */
    public Device() {
        app_version = StaticData.versionName();
        app_build = StaticData.versionCode();
        device_model = Build.MODEL;
        api_level = String.valueOf(Build.VERSION.SDK_INT);
        os_version = Build.VERSION.RELEASE;

        this.udid = PushNotesRegister.getUDIDNoRegister();
        this.appsflyer_id = StaticData.appData().getAppsFlyerId();
        client_id = "photo_android";
    }
}
