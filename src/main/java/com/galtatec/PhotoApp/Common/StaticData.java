/*
 * Holds the process-wide session, app, user and event data as static singletons, with static entry
 * points that read, change and persist them. Login, event selection and logout update the
 * UserSession and then write it to preferences through PrefUtil. initApp reads that session back
 * and loads the data holders that depend on its ids. The cover-photo and user-update methods keep
 * the cached event, the matching entry in the user's event list and the event media list in step,
 * persisting whichever copy changed.
 */
package com.galtatec.PhotoApp.Common;

import android.content.Context;
import android.os.Bundle;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.IO.Network.RefreshableData;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.galtatec.PhotoApp.Common.Models.Events.V1.UserEvent;
import com.galtatec.PhotoApp.Common.Models.Events.V1.UserEvents;
import com.galtatec.PhotoApp.Common.Models.StaticAppData;
import com.galtatec.PhotoApp.Common.Models.StaticEventData;
import com.galtatec.PhotoApp.Common.Models.StaticUserData;
import com.galtatec.PhotoApp.Common.Models.UserSession;
import com.galtatec.PhotoApp.Common.Models.Users.V1.User;
import com.galtatec.PhotoApp.Common.Util.PrefUtil;
import com.galtatec.PhotoApp.Features.Launch.V1.Activities.LaunchWelcomeActivity;
import com.galtatec.PhotoApp.ThirdParty.Facebook.FacebookManager;

public class StaticData
{
    /**
     * Shared by every caller; the ids held here decide which user and event data initApp and
     * initEvent load.
     */
    protected final static UserSession      SESSION     = new UserSession();
    protected final static StaticAppData    APP_DATA    = new StaticAppData();
    protected final static StaticUserData   USER_DATA   = new StaticUserData();
    protected final static StaticEventData  EVENT_DATA  = new StaticEventData();

    public static String userID()
    {
        return SESSION.getUserID();
    }

    public static String eventID()
    {
        return SESSION.getEventID();
    }

    public static String oauthToken()
    {
        return SESSION.getOauthToken();
    }

    public static String versionCode()
    {
        return APP_DATA.getVersionCode();
    }

    public static String versionName()
    {
        return APP_DATA.getVersionName();
    }

    /**
     * LOGGED_IN and VALID_EVENT are returned straight from memory. Any other status first re-reads
     * the session from preferences, so a login persisted earlier is picked up before answering.
     */
    public static UserSession.Status checkStatus( Context context )
    {
        switch ( SESSION.currentStatus() )
        {
            default:
            {
                PrefUtil.readInSession( context, SESSION );
                return SESSION.currentStatus();
            }

            case LOGGED_IN:
            case VALID_EVENT:
            {
                return SESSION.currentStatus();
            }
        }
    }

    /**
     * Clears the ids and the cached user and event data before persisting, so the stored session
     * is emptied too. It then signs out of Facebook and restarts at the welcome screen with an
     * empty bundle.
     */
    public static void logOut( AbstractActivity caller )
    {
        SESSION.setUserID( null );
        SESSION.setOauthToken( null );
        SESSION.setEventID( null );
        USER_DATA.clearUser();
        EVENT_DATA.clearEvent();
        persistSession( caller );
        FacebookManager.logOut();
        caller.startFresh( LaunchWelcomeActivity.class, new Bundle() );
    }

    /**
     * Both values are set before persisting, so a single write saves the new user together with
     * its token.
     */
    public static void setLogin( final Context context, final String user_id, final String oauth_token )
    {
        SESSION.setUserID( user_id );
        SESSION.setOauthToken( oauth_token );
        persistSession( context );
    }

    public static void setEventID( final Context context, final String event_id )
    {
        SESSION.setEventID( event_id );
        StaticData.persistSession( context );
    }

    /**
     * Every session setter funnels through here; the runnable reads SESSION when it runs, so it
     * writes whatever the session holds at that moment.
     */
    private static void persistSession( final Context context )
    {
        Run.now(new Runnable() {
            @Override
            public void run() {
                PrefUtil.persistSession( context, SESSION );
            }
        });
    }

    /**
     * The session has to be read first, because whether user and event data load, and with which
     * ids, depends on it. Event data loads only when a user is logged in and an event is set.
     */
    public static void initApp( final ToolKit toolKit )
    {
        PrefUtil.readInSession( toolKit.context, SESSION );
        APP_DATA.loadIn( toolKit.context, toolKit );

        if ( SESSION.isLoggedIn() )
        {
            USER_DATA.loadIn( toolKit, SESSION.getUserID() );

            if (SESSION.isEventSet())
                EVENT_DATA.loadIn(toolKit, SESSION.getUserID(), SESSION.getEventID());
        }
    }

    public static void initUser( final ToolKit toolKit )
    {
        USER_DATA.loadIn( toolKit, SESSION.getUserID() );
    }

    /**
     * Loads the given user's data without changing the user id held in SESSION.
     */
    public static void initUser( final ToolKit toolKit, final String user_id )
    {
        USER_DATA.loadIn( toolKit, user_id );
    }

    public static void initEvent( final ToolKit toolKit )
    {
        EVENT_DATA.loadIn( toolKit, userID(), eventID() );
    }

    public static StaticAppData appData()
    {
        return APP_DATA;
    }

    public static StaticUserData userData()
    {
        return USER_DATA;
    }

    public static StaticEventData eventData()
    {
        return EVENT_DATA;
    }

    /**
     * Clears the dirty flag on the cached event and on the matching entry in the user's event
     * list, comparing ids without regard to case. Only the first match is changed and persisted,
     * and the list step is skipped when there is no event list.
     */
    public static void failedUploadEventCoverPhoto( final ToolKit toolKit, Event event )
    {
        event.markNotDirty();
        StaticData.eventData().updateEvent(toolKit, event);
        UserEvents userEvents = USER_DATA.getUserEvents( null, null );
        if ( userEvents != null )
        {
            for ( UserEvent userEvent : userEvents.getEvents() )
            {
                if ( event.getId().equalsIgnoreCase( userEvent.getId() ) )
                {
                    userEvent.markNotDirty();
                    Run.now(new Runnable() {
                        @Override
                        public void run() {
                            USER_DATA.persistUserEvents(toolKit);
                        }
                    });
                    return;
                }
            }
        }
    }

    public static void updateUser( final ToolKit toolKit, User user )
    {
        StaticData.userData().updateUser(toolKit, user);
        // Any exception from the media list lookup or update is logged and dropped; the user data
        // update above has already been applied by then.
        try
        {
            // The media list is persisted only when updateProfile reports that it changed
            // something.
            if (StaticData.eventData().getMediaList(null, null).updateProfile(user))
                Run.now(new Runnable() {
                    @Override
                    public void run()
                    {
                        StaticData.eventData().persistMediaList(toolKit);
                    }
                });
        }
        catch (Exception e)
        {
            Log.printStackTrace( e );
        }
    }

    public static void uploadingEventCoverPhoto( final ToolKit toolKit, Event event, String filePath )
    {
        // A null event or toolKit, or an id or file path rejected by StringUtil.areGoodStrings,
        // makes the whole call a no-op.
        if ( ( event != null ) && ( toolKit != null ) && ( StringUtil.areGoodStrings( event.getId(), filePath ) ) )
        {
            event.uploadedProfilePic( filePath );
            StaticData.eventData().updateEvent( toolKit, event );

            UserEvents userEvents = USER_DATA.getUserEvents( null, null );
            if ( userEvents != null )
            {
                for (UserEvent userEvent : userEvents.getEvents())
                {
                    if (event.getId().equalsIgnoreCase(userEvent.getId()))
                    {
                        userEvent.uploadedProfilePic( filePath );
                        Run.now(new Runnable() {
                            @Override
                            public void run() {
                                USER_DATA.persistUserEvents( toolKit );
                            }
                        });
                        return;
                    }
                }
            }
        }
    }

    public static void uploadingDefaultCoverPhoto( final ToolKit toolKit, Event event, String profile, String media_id )
    {
        // Unlike the file upload path, the cached event gets both the media id and the profile,
        // while the matching user event entry gets only the profile.
        if ( ( event != null ) && ( toolKit != null ) && ( StringUtil.areGoodStrings( event.getId(), profile, media_id ) ) )
        {
            event.markNotDirty();
            event.setProfilePicMediaID( media_id );
            event.setProfilePic( profile );
            StaticData.eventData().updateEvent( toolKit, event );

            UserEvents userEvents = USER_DATA.getUserEvents( null, null );
            if ( userEvents != null )
            {
                for ( UserEvent userEvent : userEvents.getEvents() )
                {
                    if ( event.getId().equalsIgnoreCase( userEvent.getId() ) )
                    {
                        userEvent.setProfilePic( profile );
                        Run.now(new Runnable() {
                            @Override
                            public void run() {
                                USER_DATA.persistUserEvents(toolKit);
                            }
                        });
                        return;
                    }
                }
            }
        }
    }

    /**
     * Callback carrying the refreshed data plus two arguments left untyped here.
     */
    public interface OnDataLoadedListener
    {
        void onDataLoaded( final RefreshableData data, final Object arg0, final Object arg1 );
    }
}
