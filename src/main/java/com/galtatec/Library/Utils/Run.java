/*
 * Static entry point for running work in three places: the UI thread through a main-looper
 * handler, a cached pool for immediate background tasks, and a four-thread scheduled pool for
 * delayed ones. prepare must run before ui, uiSafe or uiLater; otherwise those calls only log an
 * error and drop the runnable. Background and delayed tasks can carry string tags. The tag map
 * keeps weak references to their futures, so cancelTag can interrupt every live task under a tag.
 */
package com.galtatec.Library.Utils;

import android.os.Handler;
import android.os.Looper;

import com.galtatec.Library.Debug.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Run {
	private final static ThreadPool thread = new ThreadPool();
	private final static SinglePool single = new SinglePool();
	private final static UIHandler ui = new UIHandler();
	private final static ScheduledPool scheduled = new ScheduledPool();
	
	/**
	 * Maps a tag to its futures; every access synchronizes on the map itself, and the weak
	 * references let finished futures be garbage-collected.
	 */
	private final static HashMap<String, List<WeakReference<Future<?>>>> tags = new HashMap<String, List<WeakReference<Future<?>>>>();
	
    public static void prepare(){
    	// Binding to Looper.getMainLooper means prepare may be called from any thread.
    	ui.handler = new Handler(Looper.getMainLooper());
    }
    
    public static void ui(Runnable r) {
    	if (ui.handler == null)
            Log.e("com.galtatec.Library.Utils.Run", "Run.prepare() must be called first!");
    	else	
            ui.handler.post(r);
    }
    
    /**
     * Any exception from r is logged here instead of propagating out of the main looper.
     */
    public static void uiSafe(final Runnable r) {
    	if (ui.handler == null)
            Log.e("com.galtatec.Library.Utils.Run", "Run.prepare() must be called first!");
    	else	
            ui.handler.post(new Runnable(){
				@Override
				public void run() {
					try{
						r.run();
					}catch (Exception e){
						Log.printStackTrace(e);
					}
				}
            });
    }
    
    /**
     * The delay is in milliseconds, as Handler.postDelayed expects.
     */
    public static void uiLater(Runnable r, int delay) {
    	if (ui.handler == null)
            Log.e("com.galtatec.Library.Utils.Run", "Run.prepare() must be called first!");
    	else
            ui.handler.postDelayed(r, delay);
    }
	
	public static Future<Boolean> now(Runnable r, String... tag) {
		// The future yields TRUE once r completes normally.
		Future<Boolean> ret = thread.pool.submit(r, Boolean.TRUE); 
		for (String t : tag)
			tag(t, ret);
		return ret;
	}
	
	public static Future<Boolean> unique(Runnable r, Future<Boolean> future, boolean cancelIfRunning, String... tag) {
		// If the earlier future is still running and cancelIfRunning is false, r is not submitted
		// and that same future is returned; otherwise the old task is interrupted and r starts
		// under the given tags.
		if (future == null || future.isDone()){
			future = now(r, tag);
		}else if (cancelIfRunning){
			future.cancel(true);
			future = now(r, tag);
		}
		return future;
	}
	
	/**
	 * 
	 * @param r the runnable to run
	 * @param time the delay before running
	 * @param unit the unit of time
	 */
	public static ScheduledFuture<?> later(Runnable r, long time, TimeUnit unit, String... tag) {
		ScheduledFuture<?> ret = scheduled.pool.schedule(r, time, unit);
		for (String t : tag)
			tag(t, ret);
		
		return ret;
	}
	
	public static void sleep(long time){
		try{
			Thread.sleep(time);
		}catch (Exception e){}
	}
	
	/**
	 * Each call first drops entries whose future was collected or is done, so a tag's list grows
	 * only with live tasks.
	 */
	private static void tag(String tag, Future<?> task){
		synchronized(tags){
			List<WeakReference<Future<?>>> list = tags.get(tag);
			if (list == null){
				list = new ArrayList<WeakReference<Future<?>>>();
				tags.put(tag, list);
			}
			List<WeakReference<Future<?>>> toRemove = new ArrayList<WeakReference<Future<?>>>(); 
			for (WeakReference<Future<?>> r : list){
				Future<?> f = r.get();
				if (f == null)
					toRemove.add(r);
				else if (f.isDone())
					toRemove.add(r);
			}
			list.removeAll(toRemove);
			list.add(new WeakReference<Future<?>>(task));
		}
	}
	
	/**
	 * cancel(true) interrupts tasks that are already running; the tag is then removed from the
	 * map, so later tagging starts a fresh list.
	 */
	public static void cancelTag(String tag){
		synchronized(tags){
			List<WeakReference<Future<?>>> list = tags.get(tag);
			if (list != null){
				for (WeakReference<Future<?>> r : list){
					Future<?> f = r.get();
					if (f != null)
						if (!f.isCancelled())
							f.cancel(true);
				}
				list.clear();
				tags.remove(tag);
			}
		}
	}
	
	/**
	 * Prunes the same way tag does but adds nothing; the tag stays mapped even when its list ends
	 * up empty.
	 */
	public static void pruneTag(String tag){
		synchronized(tags){
			List<WeakReference<Future<?>>> list = tags.get(tag);
			if (list != null){
				List<WeakReference<Future<?>>> toRemove = new ArrayList<WeakReference<Future<?>>>(); 
				for (WeakReference<Future<?>> r : list){
					Future<?> f = r.get();
					if (f == null)
						toRemove.add(r);
					else if (f.isDone())
						toRemove.add(r);
				}
				list.removeAll(toRemove);
			}
		}
	}
	
	private static class UIHandler{
		public Handler handler = null;
	}
	
	private static class ThreadPool{
		public ExecutorService pool = Executors.newCachedThreadPool();
	}
	
	private static class ScheduledPool{
		/**
		 * At most four delayed tasks run at once; the others wait until a thread frees up.
		 */
		public ScheduledExecutorService pool = Executors.newScheduledThreadPool(4);
	}
	
	private static class SinglePool{
		public ExecutorService pool = Executors.newSingleThreadExecutor();
	}
}
