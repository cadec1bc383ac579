/*
 * Detects whether the soft keyboard is up by watching where this thin, invisible, full-height view
 * gets laid out. init() must run first, after the view has layout params, and it records the full
 * usable height as the reference bottom. Each later onLayout compares the laid-out bottom with
 * that reference. When the raised flag flips, the listener's before and after hooks run around the
 * parent layout, and a delayed third hook is scheduled.
 */
package com.galtatec.Library.Views.Resizing;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.galtatec.Library.Utils.Run;

public class KeyBoardState extends View
{
    private boolean                           keyboardRaised      = false;
    /**
     * 1 when the keyboard is down and 0 when it is raised; stays -1 until the first changed layout
     * after init().
     */
    private int                               state               = -1;
    /**
     * Screen height minus status bar height, set by init(); any smaller laid-out bottom counts as
     * keyboard raised.
     */
    private int                               bottom              = -1;
    private int                               keyboardUpBottom    = -1;
    /**
     * Fraction of the usable height lost while raised: with a reference bottom of 2000 and a first
     * raised bottom of 1200, it is 1 - 1200/2000 = 0.4.
     */
    private float                             keyboardScreenPercent   = -1;
    private OnKeyboardStateChangedListener    listener            = null;
    private boolean                           initalized          = false;
    private int                               stateDelay          = 50;

    /**
     * Posted after onAfterChange; it reads state when it runs, so it reports the latest state
     * rather than the state at posting time.
     */
    private final Runnable delayedChange = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                listener.onAfterChangeDelay( state );
            }
            catch (Exception e)
            {

            }
        }
    };

    public KeyBoardState(Context context)
    {
        super(context);
    }

    public void setStateDelay( int millis )
    {
        stateDelay = millis;
    }

    /**
     * Needs getLayoutParams() to be non-null, so call it after the view is added to a parent.
     * INVISIBLE, unlike GONE, keeps the view taking part in layout.
     */
    public void init()
    {
        getLayoutParams().width = 5;
        getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
        this.setVisibility(View.INVISIBLE);

        WindowManager manage = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        manage.getDefaultDisplay().getMetrics(metrics);
        int screenH = metrics.heightPixels;
        int statusBarH = 0;
        // The status bar height stays 0 when the platform dimension is not found.
        int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            statusBarH = getContext().getResources().getDimensionPixelSize(resourceId);

        bottom = screenH - statusBarH;

        initalized = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        if ( initalized )
        {
            // Captured only once, on the first layout whose bottom ends above the reference
            // bottom.
            if ( keyboardUpBottom == -1 && bottom < this.bottom )
            {
                keyboardUpBottom = bottom;
                keyboardScreenPercent = 1f - (float)keyboardUpBottom / (float)this.bottom;
            }

            if (changed)
            {
                boolean wasRaised = keyboardRaised;
                keyboardRaised = bottom < this.bottom;
                state = ( ( keyboardRaised == false ) ? 1 : 0 );

                // Listeners fire only on a transition, not on every changed layout.
                if (wasRaised != keyboardRaised )
                {
                    if (listener != null)
                        listener.onBeforeChange( state );
                    super.onLayout(changed, left, top, right, bottom);
                    if (listener != null)
                    {
                        listener.onAfterChange( state );
                        Run.uiLater( this.delayedChange, this.stateDelay );
                    }
                }
            }
            else
            {
                super.onLayout(changed, left, top, right, bottom);
            }
        }
        else
        {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    public int getKeyboardState()
    {
        return state;
    }

    public boolean isKeyboardRaised()
    {
        return keyboardRaised;
    }

    public boolean isInitalized()
    {
        return this.initalized;
    }

    public synchronized void setKeyboardStateChangedListener( OnKeyboardStateChangedListener listener )
    {
        this.listener = listener;
    }

    public interface OnKeyboardStateChangedListener
    {
        void onBeforeChange( int state );
        void onAfterChange( int state );
        void onAfterChangeDelay( int state );
    }
}
