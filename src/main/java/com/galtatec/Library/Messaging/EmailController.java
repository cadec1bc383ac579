/*
 * Builds one explicit ACTION_SEND intent per installed app that handles the given MIME type and
 * fills each with the same recipients, subject, body and attachment. The intents are then shown in
 * a system chooser. When html is given, text/html apps are tried first; if none exist, sendEmail
 * calls itself once with html null to send plain text as message/rfc822. The MMS and Bluetooth
 * packages are removed from every candidate list.
 */
package com.galtatec.Library.Messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;

import com.galtatec.Library.Debug.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class EmailController {
	
	private final static String[] EXCLUDED_PACAKGES = {"com.android.mms","com.android.bluetooth"};
	
	@SuppressWarnings("deprecation")
	public static boolean sendEmail(Context context, String[] to, String[] cc, String[] bcc, String subject, String message, String html, Uri attatchment){
		boolean ret = false;
		// With neither a plain body nor html there is nothing to send, so the result stays false.
		if (html != null || message != null){
			Intent[] shareIntents;
			if (html != null)
				shareIntents = getHtmlEmailIntents(context);
			else
				shareIntents = getEmailIntents(context);
			if (shareIntents.length < 1){
				// No html-capable app: fall back to plain text if available
				if (html != null && message != null)
					ret = sendEmail(context, to, cc, bcc, subject, message, null, attatchment);
				else
					ret = false;
			}else{
				for (Intent i : shareIntents){
					if (attatchment != null)
						i.putExtra(Intent.EXTRA_STREAM, attatchment);
					if (to != null && to.length > 0)
						i.putExtra(Intent.EXTRA_EMAIL, to);
					if (cc != null && cc.length > 0)
						i.putExtra(Intent.EXTRA_CC, cc);
					if (bcc != null && bcc.length > 0)
						i.putExtra(Intent.EXTRA_BCC, bcc);
					if (subject != null)
						i.putExtra(Intent.EXTRA_SUBJECT, subject);
					// Html.fromHtml turns the html into styled text; message is used only when
					// html is null.
					if (html == null)
						i.putExtra(Intent.EXTRA_TEXT, message);
					else
						i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
				}
				
				for (Intent i : shareIntents)
					Log.v("TEST", "Package: " + i.getPackage());
				// The chooser takes one target intent, so the last intent becomes the target and
				// the rest become initial entries; three intents give target [2] and initial
				// entries [0] and [1].
				Intent chooserIntent = Intent.createChooser(shareIntents[shareIntents.length-1], "Send this email with");
				chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, Arrays.copyOfRange(shareIntents, 0, shareIntents.length-1));
				context.startActivity(chooserIntent);
				
				// True means only that the chooser was started, not that any mail was sent.
				ret = true;
			}
		}
		return ret;
	}
	
	public static Intent[] getHtmlEmailIntents(Context context){
		return getSupportedIntents(context, Intent.ACTION_SEND, "text/html");
	}
	
	public static Intent[] getEmailIntents(Context context){
		return getSupportedIntents(context, Intent.ACTION_SEND, "message/rfc822");
	}
	
	public static Intent[] getSupportedIntents(Context context, String action, String type){
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);		
		intent.setType(type);

		final List<ResolveInfo> potentialActivities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		
		// A set, so an app with several matching activities contributes a single intent.
		HashSet<String> packages = new HashSet<String>();
		for (ResolveInfo res : potentialActivities){
			packages.remove(res.activityInfo.packageName);
			packages.add(res.activityInfo.packageName);
		}
		
		for (String pack : EXCLUDED_PACAKGES)
			packages.remove(pack);
		
		// The array is sized after the exclusions, so the loop fills every slot; the order follows
		// HashSet iteration and is not fixed.
		Intent[] ret = new Intent[packages.size()];
		
		int count = 0;
		
		for (String pack : packages){
			Intent i = new Intent(action);		
			i.setPackage(pack);
			i.setType(type);
			
			ret[count] = i;
			
			count++;
		}
		
		return ret;
	}
}
