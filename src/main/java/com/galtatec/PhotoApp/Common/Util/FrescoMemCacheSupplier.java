package com.galtatec.PhotoApp.Common.Util;

import android.app.ActivityManager;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class FrescoMemCacheSupplier implements Supplier<MemoryCacheParams> {

    private ActivityManager mActivityManager;

    public FrescoMemCacheSupplier(ActivityManager activityManager) {
        mActivityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {

        // On Lollipop and later the entry count, eviction sizes and entry size are all capped at
        // 1, so the cache keeps almost nothing; only the total size below varies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //On LOLLIPOP (v5.0) and higher keep the entry and eviction limits minimal
            return new MemoryCacheParams(
                    getMaxCacheSize(),
                    1,
                    1,
                    1,
                    1);
        }
        else{
            return new MemoryCacheParams(
                    getMaxCacheSize(),                                  // Max total size of elements in the cache
                    256,                                                // Max entries in the cache
                    Integer.MAX_VALUE,                                  // Max total size of elements in eviction queue
                    Integer.MAX_VALUE,                                  // Max length of eviction queue
                    Integer.MAX_VALUE);                                 // Max cache entry size
        }
    }

    /**
     * Memory class is in MB. Under 32 MB gives 4 MB, under 64 MB gives 6 MB, otherwise a quarter,
     * for example 128 MB gives 32 MB.
     */
    private int getMaxCacheSize() {
        final int MB = 1024 * 1024;
        final int FOUR_MBs = 4 * MB;
        final int SIX_MBs = 6 * MB;
        // The product is computed in int, so the min with Integer.MAX_VALUE cannot stop an
        // overflow and only documents the limit.
        final int availableMemory = Math.min(mActivityManager.getMemoryClass() * MB, Integer.MAX_VALUE);
        if (availableMemory < MB * 32) {
            return FOUR_MBs;
        } else if (availableMemory < MB * 64) {
            return SIX_MBs;
        } else {
            return availableMemory / 4;
        }
    }

}
