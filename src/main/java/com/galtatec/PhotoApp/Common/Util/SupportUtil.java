/*
 * Builds a plain-text diagnostic report by appending to a caller-supplied StringBuilder in a fixed
 * order: an optional message, an optional stack trace, the current user as indented JSON, device
 * and locale details, whether the connection is cellular, the current event as indented JSON, app
 * version details, and then the general and lifecycle logs. The user and event are read once from
 * StaticData through the given ToolKit, and a null one leaves its section out. A failure while
 * serializing or checking the network is logged and does not stop the rest of the report. The same
 * builder is returned, so the call can be chained.
 */
package com.galtatec.PhotoApp.Common.Util;

import android.os.Build;
import android.util.Log;

import com.galtatec.Library.Memory.MemoryManager;
import com.galtatec.Library.Utils.InternetUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.Push.PushNotesRegister;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.galtatec.PhotoApp.Common.Models.Users.V1.User;
import com.galtatec.PhotoApp.Common.StaticData;

import java.text.DecimalFormat;
import java.util.Locale;

import org.json.JSONObject;

public class SupportUtil {

    /*
        Header Message > appended first

        <STACK TRACE> @ throwable

                User Data > JSON
                Device Data
                Album Data > JSON
                App Data
                Log Data
    */
    public static StringBuilder phoneInfoMessage(String message, Throwable throwable, StringBuilder builder, ToolKit toolKit) {
        // Appending Message
        if (message != null) {
            // The blank line after the header keeps it apart from the stack trace or the first
            // data section.
            builder.append(message).append("\n\n");
        }
        // StackTrace
        if (throwable != null) {
            // Log.getStackTraceString renders the throwable together with its cause chain.
            builder.append(Log.getStackTraceString(throwable)).append("\n\n");
        }

        // STATIC DATA
        User user = StaticData.userData().getUser(toolKit, null);
        // Both lookups run before anything else is appended, so a null user or event just skips
        // its section further down.
        Event currentEvent = StaticData.eventData().getEvent(toolKit, null);

        // ***********************  User Data JSON *******************************************************>>
        if (user != null) {
            try {
                // The JSON string is parsed and reprinted with a two-space indent. The header is
                // appended before the argument is evaluated, so if parsing throws, the header
                // stays in the report with no body.
                builder.append("\n***USER INFO***\n\n").append(new JSONObject(user.toJSONString()).toString(2));
            } catch (Exception ignore) {
                com.galtatec.Library.Debug.Log.printStackTrace(ignore);
            }
        }


        // ***********************  Device Data **********************************************************>>
        builder.append(
                /* UDID */
                "\n\n***DEVICE INFO***\n\n" +
                        "Udid: " + PushNotesRegister.getUDIDNoRegister() +
                        /* Brand */
                        "\nBrand: " + Build.BRAND +
                        /* Device */
                        "\nDevice: " + Build.DEVICE +
                        /* Hardware */
                        "\nHardware: " + Build.HARDWARE +
                        /* ID */
                        "\nID: " + Build.ID +
                        /* Manufacturer */
                        "\nManufaturer: " + Build.MANUFACTURER +
                        /* Model */
                        "\nModel: " + Build.MODEL +
                        /* Product */
                        "\nProduct: " + Build.PRODUCT +
                        /* API Level */
                        "\nAPI Level: " + Build.VERSION.SDK_INT +
                        "\nRAM Free: " + new DecimalFormat("###.##").format(MemoryManager.percentFree(toolKit.context.getApplicationContext())) +
                        "\nLocale language: " + Locale.getDefault().getLanguage() +
                        "\nLocale display country: " + Locale.getDefault().getDisplayCountry() +
                        "\nLocale display name: " + Locale.getDefault().getDisplayName());

        // This stays "unknown" when the status lookup throws. Otherwise it becomes "true" on a
        // cellular connection and "false" on any other status.
        String result = "unknown";
        try {
            // Concatenating with an empty string turns the boolean into its text form.
            result = "" + InternetUtil.getStatus(toolKit.context).equals(InternetUtil.InternetStatus.CELL);
        } catch (Exception ignore) {
            com.galtatec.Library.Debug.Log.printStackTrace(ignore);
        }
        builder.append("\nOn Cell: " + result);

        // region ***********************  Album Data JSON ***********************************************>>
        if (currentEvent != null) {
            try {
                // The header and JSON are joined into one string before the append, so if parsing
                // throws, none of the album section is written.
                builder.append(
                        "\n\n***ALBUM INFO***\n\n" + new JSONObject(currentEvent.toJSONString()).toString(2)
                );
            } catch (Exception ignore) {
                com.galtatec.Library.Debug.Log.printStackTrace(ignore);
            }
        }
        // ENDregion*********************** Album Data ***********************************************************<<


        // region ***********************  App Info ********************************************************>>
        builder.append(
                "\n\n***APP INFO***\n\n" +
                        "Version Name: " + StaticData.versionName() + "\nVersion Number: " + StaticData.versionCode() + "\n" +
                        "QA_MODE: " + false + "\nDEBUG: " + false + "\nLOG: " + false + "\n" +
                        "SERVER: " + "https://api.service.example/api/");
        // The blank lines separate the fixed app details from the log dump that follows.
        builder.append("\n\n");
        // ENDregion*********************** App Info ********************************************************<<

        // Log data >>
        com.galtatec.Library.Debug.Log.writeLog(builder);

        // Lifecycle entries go below the general log under their own heading, and both are written
        // into the same builder.
        builder.append("\n\nLifecycle:\n\n");
        com.galtatec.Library.Debug.Log.writeLifecycleLog(builder);


        return builder;
    }
}
