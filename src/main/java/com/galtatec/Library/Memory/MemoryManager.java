/*
 * Reports device memory figures and asks the runtime to collect garbage. percentFree divides the
 * available memory that ActivityManager reports by the total read from /proc/meminfo.
 */
package com.galtatec.Library.Memory;

import android.app.ActivityManager;
import android.content.Context;

import com.galtatec.Library.Debug.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class MemoryManager {

    //gets percent of device memory currently free.
	public static float percentFree(Context c){
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	    ActivityManager ama = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE); 
	    ama.getMemoryInfo(mi); 
	    
	    // Example: 1,000,000,000 bytes free of 4,000,000,000 total gives 25.0; if the total could
	    // not be read it is -1 and the result is negative.
	    return ((float) mi.availMem / getTotalDeviceRAM() * 100.0f);  
	}
	
	public static long getTotalDeviceRAM(){
		long result = -1;
		FileReader fr = null;
		BufferedReader localBufferedReader = null;
		try{
			fr = new FileReader("/proc/meminfo");
			localBufferedReader = new BufferedReader(fr, 8192);
			// The first line of /proc/meminfo reads "MemTotal: <n> kB"; the second
			// whitespace-separated token is the kilobyte count, multiplied by 1024 to give bytes.
			result = Long.valueOf(localBufferedReader.readLine().split("\\s+")[1]) * 1024;
		} catch (IOException e){
			// result stays -1
		} finally {
			try{
				localBufferedReader.close();
			} catch (Exception e){Log.printStackTrace(e);}
			try{
				fr.close();
			} catch (Exception e){Log.printStackTrace(e);}
		}
		return result;
	}
	
	public static void GC(){
		Log.v("WedPics.Debug", "calling GC");
		try{
			 // Pending finalizers run first so objects they release can be reclaimed by the
			 // collection requests that follow.
			 System.runFinalization();
			 Runtime.getRuntime().gc();
			 System.gc();
		} catch (Throwable t){
			Log.printStackTrace(t);
		}
	}
}
