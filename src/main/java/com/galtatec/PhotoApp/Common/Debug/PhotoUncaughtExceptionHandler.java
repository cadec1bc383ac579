/*
 * Handles exceptions nothing else caught. It logs the exception, finishes every activity in a
 * shared static list, reports the exception to Crashlytics, starts BaseActivity in a fresh task
 * and ends the process. Activities reach the list through registerActivity, and
 * finishAllActivities works only on what is listed there.
 */
package com.galtatec.PhotoApp.Common.Debug;

import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.Activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PhotoUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	/**
	 * Shared by all handler instances. Activities stay referenced here until they are unregistered
	 * or finishAllActivities clears the list. Registering the same activity twice lists it twice,
	 * and unregisterActivity removes only one entry.
	 */
	protected static final List<AbstractActivity> registeredActivities = new ArrayList<AbstractActivity>();
	
	protected final Context appContext;
	protected final Thread.UncaughtExceptionHandler previous;
	
	public static void registerActivity(AbstractActivity activity) {
		registeredActivities.add(activity);
	}
	
	@SuppressWarnings ("unused")
	public static void unregisterActivity(AbstractActivity activity) {
		registeredActivities.remove(activity);
	}
	
	public PhotoUncaughtExceptionHandler(final Context appContext,
				final Thread.UncaughtExceptionHandler previous)
	{
		this.appContext = appContext;
		this.previous = previous;
	}
	
	public static void finishAllActivities()
	{
		for (AbstractActivity activity : registeredActivities) {
			// Each finish is guarded, so one failing activity does not stop the rest from being
			// finished.
			try {activity.finishFromCrash();} catch (Throwable ignored) {}
		}
		registeredActivities.clear();
	}
	
	@Override
	public void uncaughtException(final Thread thread,
								  final Throwable exception)
	{
		try {
			Log.printStackTrace(exception);
			finishAllActivities();
			try {Crashlytics.logException(exception);} catch (Throwable ignored) {}
			Intent intent = new Intent(appContext, BaseActivity.class);
			// NEW_TASK is required because the start comes from an application context, not an
			// activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			appContext.startActivity(intent);
			// If any earlier step throws, control lands in the outer catch and the process is not
			// ended here.
			System.exit(0);
		}
		catch (Throwable ignore) {}
	}
	
}
