/*
 * Builds share text and Android intents for sending it by email, SMS or the system share sheet,
 * and checks which of those channels the device can handle. It also queues media downloads. The
 * intent builders return null rather than an intent that no installed activity would accept. The
 * send methods start an intent only when one came back, logging any failure. The can* checks
 * repeat the same resolution tests without a message, so a caller can decide which options to
 * offer.
 */
package com.galtatec.PhotoApp.Common.Util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Telephony;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Messaging.EmailController;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.galtatec.PhotoApp.Common.Models.Media.V1.Media;

import java.util.List;

public class DeviceUtil {

    /**
     * Passes the title and body to EmailController.sendEmail, with every other argument null.
     */
    public static void emailLink (Context context, String body, String title){
        EmailController.sendEmail(context, null, null, null, title, body, null, null);
    }

    /**
     * Returns null unless the event has a url key and the media has an id. Example: title "Party",
     * key "abc" and id "42" give "Check this out from Party", a newline, then the album URL ending
     * in "album/abc/media/42". Without a title the first line is just "Check this out".
     */
    public static String getMediaShareLink (Event event, Media media){
        String link = null;
        if (event != null && media != null && StringUtil.isGoodString(event.getUrlKey()) && StringUtil.isGoodString(media.getId())){
            StringBuilder linkBuilder = new StringBuilder();
            linkBuilder.append("Check this out");
            if (StringUtil.isGoodString(event.getTitle())){
              linkBuilder.append(" from ").append(event.getTitle());
            }
            linkBuilder.append("\n");
            linkBuilder.append("http://www.albumshare.example/").append("album/").append(event.getUrlKey()).append("/media/").append(media.getId());

            link = linkBuilder.toString();
        }
        return link;
    }

    /**
     * Does nothing when no SMS intent resolves; exceptions from starting the activity are logged,
     * not thrown.
     */
    public static void sendSMSLink (Context context, String message) {
        try {
            Intent smsIntent = smsIntent(context, message);
            if (smsIntent != null) context.startActivity(smsIntent);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    public static void sendNativeLink (Context context, String message) {
        try {
            Intent nativeIntent = nativeIntent(context, message);
            if (nativeIntent != null) context.startActivity(nativeIntent);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Picks the intent form by platform. From KitKat on, if a default SMS app is set, it builds a
     * plain-text ACTION_SEND aimed at that package. Otherwise it builds an ACTION_VIEW on the sms:
     * scheme that carries the text as sms_body.
     */
    public static Intent smsIntent(Context context, String message){
        Intent intent = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
                if (StringUtil.isGoodString(defaultSmsPackageName)) {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not
                    // an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.setPackage(defaultSmsPackageName);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("sms:"));
                    intent.putExtra("sms_body", message);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Any code using this intent should check if it resolves to a package
                    // that exists on the device and have a fall back.
                }
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("sms:"));
                intent.putExtra("sms_body", message);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Any code using this intent should check if it resolves to a package
                // that exists on the device and have a fall back.
            }

            // Drops the intent when no activity matches it with MATCH_DEFAULT_ONLY, so callers get
            // null instead of an intent that would fail to start.
            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list == null || list.isEmpty()){
                intent = null;
            }
        } catch (Exception e) {
            intent = null;
        }
        return intent;
    }

    /**
     * Builds a generic plain-text ACTION_SEND that is not tied to any package, so any app
     * accepting shared text can receive it. Returns null when none is installed or building fails.
     */
    public static Intent nativeIntent (Context context, String message){
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list == null || list.isEmpty()){
                intent = null;
            }
        } catch (Exception e) {
            intent = null;
        }
        return intent;
    }
    
    /**
     * Assumes sharing works unless EmailController finds no intent for plain-text ACTION_SEND or
     * the lookup throws.
     */
    static public boolean canShareNative(Context context) {
        boolean canNative = true;
        try {
            Intent[] shareIntents = EmailController.getSupportedIntents(context, Intent.ACTION_SEND, "text/plain");
            if ((shareIntents == null) || (shareIntents.length <= 0)) {
                canNative = false;
            }
        } catch (Exception e) {
            canNative = false;
        }
        return canNative;
    }

    /**
     * Same pattern as canShareNative, using the email intents that EmailController lists.
     */
    static public boolean canEmail(Context context) {
        boolean canEmail = true;
        try {
            Intent[] emailIntents = EmailController.getEmailIntents(context);
            if ((emailIntents == null) || (emailIntents.length <= 0)) {
                canEmail = false;
            }
        } catch (Exception e) {
            canEmail = false;
        }
        return canEmail;
    }

    /**
     * Rebuilds the same intent choice as smsIntent with an empty body and reports whether any
     * activity resolves it. A change to one should be mirrored in the other.
     */
    static public boolean canSMS(Context context) {
        boolean canSMS = true;
        try {

            Intent textIntent;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
                if (StringUtil.isGoodString(defaultSmsPackageName)) {
                    textIntent = new Intent(Intent.ACTION_SEND);
                    textIntent.setType("text/plain");
                    textIntent.putExtra(Intent.EXTRA_TEXT, "");
                    textIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    textIntent.setPackage(defaultSmsPackageName);
                } else {
                    textIntent = new Intent(Intent.ACTION_VIEW);
                    textIntent.setData(Uri.parse("sms:"));
                    textIntent.putExtra("sms_body", "");
                    textIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Any code using this intent should check if it resolves to a package
                    // that exists on the device and have a fall back.
                }
            } else {
                textIntent = new Intent(Intent.ACTION_VIEW);
                textIntent.setData(Uri.parse("sms:"));
                textIntent.putExtra("sms_body", "");
                textIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Any code using this intent should check if it resolves to a package
                // that exists on the device and have a fall back.
            }

            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(textIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list == null || list.isEmpty()) {
                canSMS = false;
            }
        } catch (Exception e) {
            canSMS = false;
        }
        return canSMS;
    }

    /**
     * Shows a toast at once, then passes the DownloadManager work to Run.now. If building or
     * enqueueing the request throws, the stack trace is logged and the error text, when non-empty,
     * is shown as a toast.
     */
    static public void downloadFile (ToolKit toolKit, String uri, String filename, String error){

        toolKit.shortToast("Downloading your media");
        Log.v("Photo.Debug.TrackError", "downloadFile url: "+uri+" fileName: "+filename);

        Run.now(new Runnable() {
            @Override
            public void run() {
                try
                {
                    DownloadManager downloadManager = (DownloadManager) toolKit.context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri Download_Uri = Uri.parse(uri);
                    DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

                    request.setAllowedOverMetered(true);
                    request.setDescription("Downloading your media from PhotoApp");
                    // Saves the file under the given name in the Downloads folder of the app's
                    // external files directory, with a notification that stays visible after
                    // completion.
                    request.setDestinationInExternalFilesDir(toolKit.context, Environment.DIRECTORY_DOWNLOADS, filename);
                    request.allowScanningByMediaScanner();
                    request.setVisibleInDownloadsUi(true);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    downloadManager.enqueue(request);
                }
                catch (Exception e){
                    Log.printStackTrace(e);

                    if (StringUtil.isGoodString(error)){
                        toolKit.shortToast(error);
                    }
                }
            }
        });
    }


}
