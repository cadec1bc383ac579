/*
 * An AlertDialog whose show does nothing while its Activity is finishing, and which logs any
 * exception show raises instead of passing it on.
 */
package com.galtatec.Library.Views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.galtatec.Library.Debug.Log;

/**
 * Determines whether an activity is closing before displaying itself.
 */

public class SafeDialog extends AlertDialog {

    /**
     * Null when the context is not itself an Activity, such as a wrapper around one. show then
     * logs a warning and displays anyway.
     */
    protected final Activity activity;

    public SafeDialog(Context context) {

        super(context);

        /** Keep reference to activity */
        activity = (context != null && context instanceof Activity) ? (Activity) context : null;
    }

    @Override
    public void show() {

        try {
            if (activity == null) {
                Log.w("GaltaTec.Debug", "SafeDialog activity is null on show");
                super.show();
            } else if (!activity.isFinishing()) {
                super.show();
            }
        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }
    }
}
