/*
 * Reads and writes app settings in two private SharedPreferences files. One holds the app-info
 * alert timing and per-version support flags; the other holds the session's user id, OAuth token
 * and event id. Writes use commit, which stores synchronously. Session reads and writes are static
 * synchronized on the class and also coordinate through a shared lock and an isReading flag. A
 * read waits until the lock is free, and a write holds the lock and waits until no read is
 * flagged.
 */
package com.galtatec.PhotoApp.Common.Util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.PhotoApp.Common.Models.Device.V1.AlertDisplay;
import com.galtatec.PhotoApp.Common.Models.UserSession;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class PrefUtil {

    /**
     * Held by persistSession for the whole write; readInSession polls it before reading.
     */
    private static final ReentrantLock lock = new ReentrantLock();
    /**
     * Set only while readInSession is loading values; persistSession polls it after taking the
     * lock.
     */
    private static final AtomicBoolean isReading = new AtomicBoolean(false);


    /**
     * Never returns null: with no context or preferences, the new AlertDisplay keeps its own
     * defaults. Missing stored values default to -1 for the last display time and 3600000 for the
     * frequency.
     */
    static public AlertDisplay lastDisplay (Context context){
        AlertDisplay toReturn = new AlertDisplay();
        if (context != null){
            SharedPreferences pref = context.getSharedPreferences("pref_file_version_support", Context.MODE_PRIVATE);
            if (pref != null){
                toReturn.timeDisplayed = pref.getLong("last_app_info_display", -1L);
                toReturn.frequencyDelay = pref.getLong("app_info_display_frequency", 3600000L);
            }
        }
        return toReturn;
    }

    static public void setAppInfoSeen (Context context, AlertDisplay display){
        if (context != null && display != null){
            SharedPreferences pref = context.getSharedPreferences("pref_file_version_support", Context.MODE_PRIVATE);
            if (pref != null){
                SharedPreferences.Editor editor = pref.edit();
                if (editor != null) {
                    editor.putLong("last_app_info_display", display.timeDisplayed);
                    editor.putLong("app_info_display_frequency", display.frequencyDelay);

                    editor.commit();
                }
            }
        }
    }

    /**
     * Stores one boolean keyed by the version string itself, so each version gets its own entry.
     * It synchronizes on the file-name string literal, which is interned and therefore shared.
     */
    static public void persistVersionSupported (Context context, String version, boolean supported){
        synchronized ("pref_file_version_support")
        {
            SharedPreferences pref = context.getSharedPreferences("pref_file_version_support", Context.MODE_PRIVATE);
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                if (editor != null) {
                    editor.putBoolean(version, supported);
                    editor.commit();
                }
            }
        }
    }

    /**
     * Polls every 20 ms until no write holds the lock, then marks a read in progress. The flag is
     * cleared in finally, so an exception cannot leave writers waiting.
     */
    static public synchronized void readInSession (Context context, UserSession session){

        if (context != null && session != null) {
            //wait for lock to release
            while (lock.isLocked())
            {
                Run.sleep(20);
            }

            isReading.set(true);
            try
            {
                SharedPreferences pref = context.getSharedPreferences("pref_file_auth", Context.MODE_PRIVATE);
                if (pref != null)
                {
                    session.setUserID(pref.getString("user_id", null));
                    session.setOauthToken(pref.getString("oauth_token", null));
                    session.setEventID(pref.getString("event_id", null));
                }
            }
            finally
            {
                isReading.set(false);
            }
        }
    }

    static public synchronized void persistSession (Context context, UserSession session){

        if (context != null && session != null) {
            lock.lock();
            try {

                //wait for reading to be done
                while (isReading.get())
                {
                    Run.sleep(20);
                }

                SharedPreferences pref = context.getSharedPreferences("pref_file_auth", Context.MODE_PRIVATE);
                if (pref != null){
                    SharedPreferences.Editor editor = pref.edit();
                    if (editor != null) {
                        editor.putString("user_id", session.getUserID());
                        editor.putString("oauth_token", session.getOauthToken());
                        editor.putString("event_id", session.getEventID());

                        editor.commit();

                    }
                }
            } finally {
                try {
                    // Unlocking is wrapped so that an exception there is logged rather than
                    // escaping.
                    lock.unlock();
                } catch (Exception e){
                    Log.printStackTrace(e);
                }
            }
        }
    }



}
