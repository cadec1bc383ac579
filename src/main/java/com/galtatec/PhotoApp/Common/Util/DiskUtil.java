package com.galtatec.PhotoApp.Common.Util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Utility class to test disk space on device
 *
 */
public class DiskUtil {

    public enum StorageState {
        STORAGE_BAD,
        STORAGE_UNAVAILABLE,
        CHECKING_STORAGE,
        STORAGE_AVAILABLE,
        UNKNOWN
    }


    /**
     * Is device able to write to storage?
     *
     * @return the state of the external storage; STORAGE_AVAILABLE if it is ready to use
     */
    public static StorageState canSave() {
        String state = Environment.getExternalStorageState();
        // Any state not listed, including future Environment values, falls through to UNKNOWN.
        switch (state) {
            case Environment.MEDIA_BAD_REMOVAL:
            case Environment.MEDIA_NOFS:
            case Environment.MEDIA_UNMOUNTABLE:
                return StorageState.STORAGE_BAD;
            case Environment.MEDIA_UNMOUNTED:
            case Environment.MEDIA_REMOVED:
            case Environment.MEDIA_SHARED:
            case Environment.MEDIA_MOUNTED_READ_ONLY:
                return StorageState.STORAGE_UNAVAILABLE;
            case Environment.MEDIA_CHECKING:
                return StorageState.CHECKING_STORAGE;
            case Environment.MEDIA_MOUNTED:
                return StorageState.STORAGE_AVAILABLE;

        }
        return StorageState.UNKNOWN;
    }

    /**
     * Gets free disk space in bytes
     *
     * @return free disk space in bytes
     */
    public static long freeDiskSpace() {
        // Reports 0 bytes whenever storage is not mounted writable, so callers cannot tell a full
        // disk from missing storage.
        if (DiskUtil.canSave() != StorageState.STORAGE_AVAILABLE) {
            return 0;
        }
        final File externalDirectory = Environment.getExternalStorageDirectory();
        final StatFs stat = new StatFs(externalDirectory.getAbsolutePath());

        // Both values are widened to long before multiplying, so large volumes do not overflow
        // int.
        return (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
    }

}
