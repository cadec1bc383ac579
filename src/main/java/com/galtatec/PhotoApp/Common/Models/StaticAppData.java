/*
 * Holds app-wide data: the application context, version code and name, whether this version is
 * supported, an appsFlyerId value, suggested event types and one pending alert. loadIn fills only
 * the fields that are still empty, from the package manager and a saved global file.
 * getSuggestedEventTypes returns the cached types and, given a listener, schedules a server
 * refresh that updates the cache, rewrites the file and reports through the listener. Alerts go
 * straight to the current handling activity or are held until consumePendingAlert delivers them.
 */
package com.galtatec.PhotoApp.Common.Models;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.IO.File.Directories;
import com.galtatec.PhotoApp.Common.IO.Network.Event.EventController;
import com.galtatec.PhotoApp.Common.IO.Network.Event.SuggestedTypesServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.Push.GotoHandler;
import com.galtatec.PhotoApp.Common.IO.Network.RefreshableData;
import com.galtatec.PhotoApp.Common.Models.Device.V1.AlertMessage;
import com.galtatec.PhotoApp.Common.Models.Events.V1.SuggestedEventTypes;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Util.PrefUtil;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class StaticAppData
{
    /**
     * Shared by setPendingAlert and consumePendingAlert so that storing an alert and handing it
     * over cannot interleave.
     */
    protected final String PENDING_LOCK = "pending_lock";

    protected Context appContext;
    protected String version_code;
    protected String version_name;
    /**
     * Starts as true, so every version counts as supported until setVersionSupported is called.
     */
    protected final AtomicBoolean versionSupported = new AtomicBoolean( true );
    protected String appsFlyerId;
    protected SuggestedEventTypes suggestedEventTypes;

    protected AlertMessage pendingAlert;

    /**
     * With a handling activity the alert is delivered at once; otherwise it is stored, replacing
     * any earlier undelivered alert, since only one is held.
     */
    public void setPendingAlert(AlertMessage alertMessage)
    {
        synchronized ( PENDING_LOCK )
        {
            AbstractActivity handlingActivity = GotoHandler.getHandlingActivity();
            if (handlingActivity != null)
            {
                handlingActivity.handleAppInfo(alertMessage);
                pendingAlert = null;
            }
            else
            {
                pendingAlert = alertMessage;
            }
        }
    }

    /**
     * Clearing the field after handing the alert over means each stored alert is delivered at most
     * once; a null activity leaves it stored.
     */
    public void consumePendingAlert(AbstractActivity handlingActivity)
    {
        synchronized ( PENDING_LOCK )
        {
            if( handlingActivity != null && pendingAlert != null )
            {
                handlingActivity.handleAppInfo(pendingAlert);
                pendingAlert = null;
            }
        }
    }

    /**
     * A failed version lookup leaves the field null, so the next call tries again. versionCode is
     * an int turned into text, e.g. 42 becomes "42". The saved JSON is parsed into
     * SuggestedEventTypesJSON and wrapped in SuggestedEventTypes.
     */
    public void loadIn(Context context, ToolKit toolKit)
    {
        if( appContext == null )
        { appContext = context.getApplicationContext(); }

        if( !StringUtil.isGoodString( version_code ) )
        {
            try
            {
                PackageInfo info = context.getPackageManager().getPackageInfo( context.getApplicationContext().getPackageName(), 0 );
                version_code = info.versionCode + "";
            }
            catch ( Exception e ) { version_code = null; }
        }

        if( !StringUtil.isGoodString( version_name ) )
        {
            try
            {
                PackageInfo info = context.getPackageManager().getPackageInfo( context.getApplicationContext().getPackageName(), 0 );
                version_name = info.versionName;
            }
            catch ( Exception e ) { version_name = null; }
        }

        if( toolKit != null && suggestedEventTypes == null )
        {
            try
            {
                String savedTypes = toolKit.directories().readGlobalFile( Directories.SaveFile.SUGGESTED_EVENT_TYPES );
                if ( StringUtil.isGoodString( savedTypes ) )
                {
                    suggestedEventTypes = new SuggestedEventTypes( new Gson().fromJson( savedTypes, SuggestedEventTypes.SuggestedEventTypesJSON.class ) );
                }
                else
                {
                    suggestedEventTypes = null;
                }
            }
            catch ( Exception e )
            {
                Log.printStackTrace( e );
            }
        }
    }

    /**
     * Returns the cached value at once, possibly null; refreshed types reach the caller only
     * through the listener, and without one no refresh is made.
     */
    public SuggestedEventTypes getSuggestedEventTypes( final ToolKit toolKit, StaticData.OnDataLoadedListener refreshListener )
    {
        if( refreshListener != null)
        {
            refreshSuggestedTypes( toolKit, refreshListener );
        }

        return suggestedEventTypes;
    }

    /**
     * Scheduled through Run.later 50 ms out; on success the cache is replaced before the file is
     * written.
     */
    protected void refreshSuggestedTypes( final ToolKit toolKit, final StaticData.OnDataLoadedListener refreshListener )
    {
        Run.later( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SuggestedTypesServerCall suggest = EventController.getSuggestedTypes(null);
                    if ( suggest != null && suggest.isCallSuccessful() )
                    {
                        SuggestedEventTypes suggestedTypes = suggest.getSuggestedTypes();
                        if ( suggestedTypes != null )
                        {
                            suggestedEventTypes = suggestedTypes;
                            toolKit.directories().writeGlobalFile( Directories.SaveFile.SUGGESTED_EVENT_TYPES, new Gson().toJson( suggestedTypes ) );
                        }
                    }
                }
                catch ( Exception e )
                {
                    Log.printStackTrace( e );
                }

                // Called whether the server call succeeded, failed or threw, passing whatever is
                // cached, which may be old or null.
                refreshListener.onDataLoaded( RefreshableData.SUGGESTED_EVENT_TYPES, null, suggestedEventTypes );
            }
        }, 50L, TimeUnit.MILLISECONDS );
    }

    public String getVersionCode()
    { return version_code; }

    public String getVersionName()
    { return version_name; }

    public String getAppsFlyerId()
    { return appsFlyerId; }

    public void setAppsFlyerId( String appsFlyerId )
    { this.appsFlyerId = appsFlyerId; }

    public boolean versionSupported()
    { return versionSupported.get(); }

    /**
     * Relies on appContext and version_code captured by loadIn.
     */
    public void setCurrentVersionSupported( boolean supported )
    { setVersionSupported( appContext, version_code, supported ); }

    public void setCurrentVersionSupported( Context context, boolean supported)
    { setVersionSupported( context, version_code, supported ); }

    /**
     * The in-memory flag changes before persisting is handed to Run.now, so versionSupported()
     * reflects the new value at once.
     */
    public void setVersionSupported( final Context context, final String version_code, final boolean supported )
    {
        this.versionSupported.set( supported );
        Run.now( new Runnable()
        {
            @Override
            public void run()
            {
                PrefUtil.persistVersionSupported( context, version_code, supported );
            }
        } );
    }
}
