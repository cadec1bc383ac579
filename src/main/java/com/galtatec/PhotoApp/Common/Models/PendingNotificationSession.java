/*
 * Carries a notification that the app has not yet acted on between Android components by packing
 * it into one Bundle, which is stored as a single Intent extra. Models go in as JSON strings under
 * their own keys, plain ids as strings, the type as an enum ordinal, and a long session id.
 * restoreFromIntent reverses filledBundle and parses each model in its own try block, so one
 * corrupt entry leaves only that field null. The determine methods resolve an id or type from the
 * first source that has one and cache it in the matching field, so later calls and filledBundle
 * see that value.
 */
package com.galtatec.PhotoApp.Common.Models;

import android.content.Intent;
import android.os.Bundle;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.Library.Utils.TimeUtil;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.Push.GoToModel;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.galtatec.PhotoApp.Common.Models.Media.V1.LegacyMedia;
import com.galtatec.PhotoApp.Common.Models.Media.V1.Media;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.Notification;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NotificationType;
import com.galtatec.PhotoApp.Common.Models.Users.V1.User;

import java.util.Locale;

public class PendingNotificationSession
{
    /**
     * Key of the outer extra on the Intent; every other TAG_ key below names an entry inside that
     * inner Bundle.
     */
    public static String TAG_PENDING_NOTIFICATION_BUNDLE = "com.galtatec.PhotoApp.PendingNotification";
    public static String TAG_IN_APP_NOTE = "com.galtatec.PhotoApp.PendingNotification.InAppNote";
    public static String TAG_GO_TO_MODEL = "com.galtatec.PhotoApp.PendingNotification.GoToModel";
    public static String TAG_EVENT = "com.galtatec.PhotoApp.PendingNotification.Event";
    public static String TAG_MEDIA = "com.galtatec.PhotoApp.PendingNotification.Media";
    public static String TAG_LEGACY_MEDIA = "com.galtatec.PhotoApp.PendingNotification.LegacyMedia";
    public static String TAG_USER = "com.galtatec.PhotoApp.PendingNotification.User";
    public static String TAG_USER_ID = "com.galtatec.PhotoApp.PendingNotification.UserID";
    public static String TAG_PROFILE_ID = "com.galtatec.PhotoApp.PendingNotification.ProfileID";
    public static String TAG_EVENT_ID = "com.galtatec.PhotoApp.PendingNotification.EventID";
    public static String TAG_MEDIA_ID = "com.galtatec.PhotoApp.PendingNotification.MediaID";
    public static String TAG_PENDING_SESSION_ID = "com.galtatec.PhotoApp.PendingNotification.PendingSessionID";
    public static String TAG_NOTIFICATION_TYPE_ORDINAL = "com.galtatec.PhotoApp.PendingNotification.NotificationTypeOrdinal";
    public static String TAG_EVENT_URL_KEY = "com.galtatec.PhotoApp.PendingNotification.EventUrlKey";

    /**
     * Used as the getLong default in restoreFromIntent, so a bundle without a session id restores
     * as null rather than as a session.
     */
    public static long INVALID_SESSION_ID = -1;
    /**
     * Enum ordinals start at 0, so -1 can never collide with a real NotificationType and safely
     * means "no type stored".
     */
    public static int INVALID_NOTIFICATION_TYPE_ORDINAL = -1;


    /**
     * Identifies the session; it is written by filledBundle and handed back to the private
     * constructor on restore, so the same id survives the round trip.
     */
    public final long PENDING_SESSION_ID;

    public Notification notification;
    public GoToModel goToModel;

    public Event eventToSwitchTo;
    public LegacyMedia legacyMedia;
    public Media media;
    public User user;

    public String user_id;
    public String event_id;
    public String media_id;
    public String profile_id;

    public String event_urlkey;

    public NotificationType notificationType;

    public PendingNotificationSession()
    {
        PENDING_SESSION_ID = TimeUtil.nowSync();
    }

    /**
     * Used only by restoreFromIntent, so a restored session keeps the stored id instead of taking
     * a fresh one.
     */
    private PendingNotificationSession(long pendingSessionId)
    {
        PENDING_SESSION_ID = pendingSessionId;
    }

    /**
     * Reads just the type without building a whole session; returns null when the intent, the
     * inner bundle or the ordinal is missing, or when the ordinal is out of range of
     * NotificationType.values() (the ArrayIndexOutOfBoundsException is swallowed). Because
     * ordinals follow declaration order, reordering NotificationType changes the meaning of
     * bundles already stored in intents.
     */
    public static NotificationType pendingNotificationType(Intent intent)
    {
        NotificationType toReturn = null;

        if(intent != null && intent.hasExtra(TAG_PENDING_NOTIFICATION_BUNDLE))
        {
            Bundle pendingBundle = intent.getBundleExtra(TAG_PENDING_NOTIFICATION_BUNDLE);
            if(pendingBundle != null)
            {
                int typeOrdinal = pendingBundle.getInt(TAG_NOTIFICATION_TYPE_ORDINAL, INVALID_NOTIFICATION_TYPE_ORDINAL);
                if(typeOrdinal != INVALID_NOTIFICATION_TYPE_ORDINAL)
                {
                    try
                    {
                        toReturn = NotificationType.values()[typeOrdinal];
                    }
                    catch (Exception e) { /* do nothing, don't need to crash for this one */ }
                }
            }
        }

        return toReturn;
    }

    /* Resolves the media id from the first source that has one
     * and caches it in media_id.
     */
    public String determineMediaId()
    {
        // Order of sources is media, legacyMedia, notification, goToModel; e.g. with media id "m1"
        // and notification media id "m2", "m1" wins and is cached, so later changes to any source
        // are ignored.
        if( StringUtil.isGoodString( media_id ) )
        { return media_id; }

        if( media != null && StringUtil.isGoodString( media.getId() ) )
        { return media_id = media.getId(); }

        if( legacyMedia != null && StringUtil.isGoodString( legacyMedia.getId() ) )
        { return media_id = legacyMedia.getId(); }

        if( notification != null && StringUtil.isGoodString( notification.getMediaId() ) )
        { return media_id = notification.getMediaId(); }

        if( goToModel != null && StringUtil.isGoodString( goToModel.MEDIA_ID ) )
        { return media_id = goToModel.MEDIA_ID; }

        // Reached when no source has a usable id; returns the field as it stands, which may be
        // null or a non-good string such as an empty one.
        return media_id;
    }

    /**
     * Neither the user model nor profile_id is consulted; goToModel.USER_ID is used only when
     * there is no notification.
     */
    public String determineUserId()
    {
        if( StringUtil.isGoodString( user_id ) )
        { return user_id; }
        // a pending notification clears the user_id
        else if(notification != null)
        { return user_id = null; }
        else if( goToModel != null && StringUtil.isGoodString( goToModel.USER_ID ) )
        { return user_id = goToModel.USER_ID; }

        // Reached when user_id is not a good string and no source applies, so the stored value
        // comes back unchanged.
        return user_id;
    }

    /**
     * Order of sources is eventToSwitchTo, notification, goToModel, with the first hit cached in
     * event_id.
     */
    public String determineEventId()
    {
        if( StringUtil.isGoodString( event_id ) )
        { return event_id; }

        if( eventToSwitchTo != null && StringUtil.isGoodString( eventToSwitchTo.getId() ) )
        { return event_id = eventToSwitchTo.getId(); }

        if( notification != null && StringUtil.isGoodString( notification.getEventId() ) )
        { return event_id = notification.getEventId(); }

        if( goToModel != null && StringUtil.isGoodString( goToModel.EVENT_ID ) )
        { return event_id = goToModel.EVENT_ID; }

        // Unlike determineMediaId, this returns null rather than the field, so a stored non-good
        // value such as an empty string comes back as null.
        return null;
    }

    /**
     * A stored type wins; otherwise the notification's type string is tried, then goToModel.GO_TO.
     * A failed valueOf throws IllegalArgumentException, which is caught so the next source is
     * tried; if none match the field stays null and the next call tries again.
     */
    public NotificationType determineNotificationType()
    {
        if( notificationType != null )
        { return notificationType; }

        if( notification != null && StringUtil.isGoodString( notification.getType() ) )
        {
            try
            {
                // Locale.US keeps upper-casing independent of the device locale (the Turkish
                // dotted i, for example), so a lower-case type string still matches an upper-case
                // constant name.
                notificationType = NotificationType.valueOf( notification.getType().toUpperCase( Locale.US ) );
                return notificationType;
            }
            catch ( Exception e ) { /* NPE or value does not exist */ }
        }

        if( goToModel != null && StringUtil.isGoodString( goToModel.GO_TO ) )
        {
            try
            {
                // GO_TO is not upper-cased, so it must match the constant name exactly.
                notificationType = NotificationType.valueOf( goToModel.GO_TO );
                return notificationType;
            }
            catch ( Exception e ) { Log.printStackTrace( e ); }
        }

        return null;
    }

    /**
     * Returns null when the intent is null, has no inner bundle, has no session id, or when an
     * exception escapes the outer try. Optional fields missing from the bundle stay null.
     */
    public static PendingNotificationSession restoreFromIntent(Intent intent)
    {
        PendingNotificationSession toReturn = null;

        if( intent != null )
        {
            try
            {
                Bundle pendingBundle = intent.getBundleExtra(TAG_PENDING_NOTIFICATION_BUNDLE);
                if (pendingBundle != null)
                {
                    long pendingID = pendingBundle.getLong(TAG_PENDING_SESSION_ID, INVALID_SESSION_ID);
                    if (pendingID != INVALID_SESSION_ID)
                    {
                        toReturn = new PendingNotificationSession(pendingID);

                        try
                        {
                            // An out-of-range ordinal throws inside this try and leaves
                            // notificationType null, so determineNotificationType can still derive
                            // it from the notification or goToModel.
                            if (pendingBundle.containsKey(TAG_NOTIFICATION_TYPE_ORDINAL))
                            {
                                int ordinal = pendingBundle.getInt(TAG_NOTIFICATION_TYPE_ORDINAL, INVALID_NOTIFICATION_TYPE_ORDINAL);
                                if (ordinal != INVALID_NOTIFICATION_TYPE_ORDINAL)
                                {
                                    toReturn.notificationType = NotificationType.values()[ordinal];
                                }
                            }
                        }
                        catch (Exception e) { Log.printStackTrace( e ); }

                        try
                        {
                            if (pendingBundle.containsKey(TAG_IN_APP_NOTE))
                            {
                                String parseString = pendingBundle.getString(TAG_IN_APP_NOTE);
                                if (StringUtil.isGoodString(parseString))
                                {
                                    toReturn.notification = Notification.fromJSONString(parseString);
                                }
                            }
                        }
                        catch (Exception e) { Log.printStackTrace( e ); }

                        try
                        {
                            if (pendingBundle.containsKey(TAG_GO_TO_MODEL))
                            {
                                String parseString = pendingBundle.getString(TAG_GO_TO_MODEL);
                                if (StringUtil.isGoodString(parseString))
                                {
                                    toReturn.goToModel = GoToModel.fromJSONString(parseString);
                                }
                            }
                        }
                        catch (Exception e) { Log.printStackTrace( e ); }

                        try
                        {
                            if (pendingBundle.containsKey(TAG_EVENT))
                            {
                                String parseString = pendingBundle.getString(TAG_EVENT);
                                if (StringUtil.isGoodString(parseString))
                                {
                                    toReturn.eventToSwitchTo = Event.fromJSONString(parseString);
                                }
                            }
                        }
                        catch (Exception e) { Log.printStackTrace( e ); }

                        try
                        {
                            if (pendingBundle.containsKey(TAG_USER))
                            {
                                String parseString = pendingBundle.getString(TAG_USER);
                                if (StringUtil.isGoodString(parseString))
                                {
                                    toReturn.user = User.fromJSONString(parseString);
                                }
                            }
                        }
                        catch (Exception e) { Log.printStackTrace( e ); }

                        try
                        {
                            if (pendingBundle.containsKey(TAG_MEDIA))
                            {
                                String parseString = pendingBundle.getString(TAG_MEDIA);
                                if (StringUtil.isGoodString(parseString))
                                {
                                    toReturn.media = Media.fromJSONString(parseString);
                                }
                            }
                        }
                        catch (Exception e) { Log.printStackTrace( e ); }


                        try
                        {
                            if (pendingBundle.containsKey(TAG_LEGACY_MEDIA))
                            {
                                String parseString = pendingBundle.getString(TAG_LEGACY_MEDIA);
                                if (StringUtil.isGoodString(parseString))
                                {
                                    toReturn.legacyMedia = LegacyMedia.fromJSONString(parseString);
                                }
                            }
                        }
                        catch (Exception e) { Log.printStackTrace( e ); }

                        // Plain ids are copied as stored, without the good-string checks used for
                        // the JSON entries; a missing key gives null.
                        toReturn.user_id = pendingBundle.getString(TAG_USER_ID, null);
                        toReturn.profile_id = pendingBundle.getString(TAG_PROFILE_ID, null);
                        toReturn.media_id = pendingBundle.getString(TAG_MEDIA_ID, null);
                        toReturn.event_id = pendingBundle.getString(TAG_EVENT_ID, null);
                        toReturn.event_urlkey = pendingBundle.getString(TAG_EVENT_URL_KEY, null);
                    }
                }
            }
            catch (Exception e)
            {
                Log.printStackTrace( e );
                toReturn = null;
            }
        }

        return toReturn;
    }

    /**
     * Only non-null fields are written, so on restore an absent key means null. Ids cached by the
     * determine methods are written too, so calling them first stores the resolved values. Each
     * model goes through toJSONString, matched by the fromJSONString calls in restoreFromIntent.
     */
    public Bundle filledBundle()
    {
        Bundle toReturn = new Bundle();

        if( notificationType != null )
        { toReturn.putInt( TAG_NOTIFICATION_TYPE_ORDINAL, notificationType.ordinal() ); }

        if( notification != null )
        { toReturn.putString( TAG_IN_APP_NOTE, notification.toJSONString() ); }

        if( goToModel != null )
        { toReturn.putString( TAG_GO_TO_MODEL, goToModel.toJSONString() ); }

        if( eventToSwitchTo != null )
        { toReturn.putString( TAG_EVENT, eventToSwitchTo.toJSONString() ); }

        if( media != null )
        { toReturn.putString( TAG_MEDIA, media.toJSONString() ); }

        if( legacyMedia != null )
        { toReturn.putString( TAG_LEGACY_MEDIA, legacyMedia.toJSONString() ); }

        if( user != null )
        { toReturn.putString( TAG_USER, user.toJSONString() ); }

        if( user_id != null )
        { toReturn.putString( TAG_USER_ID, user_id ); }

        if( profile_id != null )
        { toReturn.putString( TAG_PROFILE_ID, profile_id ); }

        if( media_id != null )
        { toReturn.putString( TAG_MEDIA_ID, media_id ); }

        if( event_id != null )
        { toReturn.putString( TAG_EVENT_ID, event_id ); }

        if( event_urlkey != null )
        { toReturn.putString( TAG_EVENT_URL_KEY, event_urlkey ); }

        // The session id is written unconditionally because restoreFromIntent rejects any bundle
        // without it.
        toReturn.putLong( TAG_PENDING_SESSION_ID, PENDING_SESSION_ID );

        return toReturn;
    }

    /**
     * A null intent is ignored; putExtra replaces any pending bundle already stored under the same
     * key.
     */
    public void fillIntent( Intent intent )
    { if( intent != null ) { intent.putExtra(TAG_PENDING_NOTIFICATION_BUNDLE, filledBundle() ); } }
}
