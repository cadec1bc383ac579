/*
 * Provides toast helpers and a DNS cache reset. All four toast shortcuts end up in makeToast,
 * which logs the message, shows nothing unless StaticData reports the app version as supported,
 * and otherwise hands the toast to Run.ui centered on screen. The resource-id overloads look up
 * the string from the context before delegating. clearDnsCache finds InetAddress.clearDnsCache by
 * name at runtime and invokes it; each reflection failure is logged and swallowed.
 */
package com.galtatec.PhotoApp.Common.Util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.PhotoApp.Common.StaticData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;

public class Util {

    public static void shortToast(Context context, String message) {
        makeToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void shortToast(Context context, int messageID) {
        // getString throws Resources.NotFoundException for an unknown id before makeToast is
        // reached.
        makeToast(context, context.getResources()
                .getString(messageID), Toast.LENGTH_SHORT);
    }

    public static void longToast(Context context, String message) {
        makeToast(context, message, Toast.LENGTH_LONG);
    }

    public static void longToast(Context context, int messageId) {
        makeToast(context, context.getResources()
                .getString(messageId), Toast.LENGTH_LONG);
    }

    public static void makeToast(final Context context, final String message, final int Length) {
        Log.v("Photo.Debug.Toast", "Making Toast: " + message);

        // When the version is not supported, the message is still logged above, but no toast
        // appears.
        if (StaticData.appData().versionSupported()) {
            try {
                // The toast is created and shown inside the runnable, so both steps run wherever
                // Run.ui executes it, not on the calling thread.
                Run.ui(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast;
                        toast = Toast.makeText(context, message, Length);
                        // A center gravity with zero offsets replaces the default bottom
                        // placement.
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                });
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    public static void clearDnsCache() {
        try {
            // getMethod finds only public methods and throws NoSuchMethodException instead of
            // returning null when the method is absent.
            final Method inetAddressCacheField = InetAddress.class.getMethod("clearDnsCache");
            if (inetAddressCacheField != null) {
                // The receiver is null because the method is invoked as a static method.
                inetAddressCacheField.invoke(null);
            }
        } catch (SecurityException e) {
            Log.e("Photo.Debug.JSON", "SecurityException when trying to " +
                    "call INetAddress#clearDnsCache()", e);
        } catch (NoSuchMethodException e) {
            Log.e("Photo.Debug.JSON", "NoSuchMethodException when trying to call " +
                    "INetAddress#clearDnsCache()", e);
        } catch (IllegalArgumentException e) {
            Log.e("Photo.Debug.JSON", "IllegalArgumentException when trying to call " +
                    "INetAddress#clearDnsCache()", e);
        } catch (IllegalAccessException e) {
            Log.e("Photo.Debug.JSON", "IllegalAccessException when trying to call " +
                    "INetAddress#clearDnsCache()", e);
        } catch (InvocationTargetException e) {
            Log.e("Photo.Debug.JSON", "InvocationTargetException when trying to call " +
                    "INetAddress#clearDnsCache()", e);
        }
    }
}
