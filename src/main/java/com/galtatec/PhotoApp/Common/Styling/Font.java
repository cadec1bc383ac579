/*
 * Maps each font style to a bundled asset path and hands out a Typeface loaded from the app's
 * assets. Each constant caches its Typeface through a weak reference, so it can be reloaded after
 * collection.
 */
package com.galtatec.PhotoApp.Common.Styling;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.ref.WeakReference;

public enum Font
{
    ICONS("fonts/icons.ttf"),
    THIN("fonts/roboto-thin.ttf"),
    LIGHT("fonts/roboto-light.ttf"),
    REGULAR("fonts/roboto-regular.ttf"),
    MEDIUM("fonts/roboto-medium.ttf"),
    BOLD("fonts/roboto-bold.ttf");

    private transient WeakReference<Typeface> typeface=null;
    private final String path;


    Font(String path) {
        this.path=path;
    }


    /**
     * Loads the asset on first use or after the cached Typeface has been garbage-collected;
     * otherwise returns the cached one.
     */
    public Typeface get(Context c) {

        if (typeface == null)
        {
            final Typeface ret = Typeface.createFromAsset(c.getAssets(), path);
            typeface = new WeakReference<>(ret);
            return ret;
        }

        Typeface temp = typeface.get();
        if (temp == null)
        {
            final Typeface ret = Typeface.createFromAsset(c.getAssets(), path);
            typeface = new WeakReference<>(ret);
            return ret;
        }
        return temp;
    }
}
