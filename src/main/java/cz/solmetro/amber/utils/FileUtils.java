/*
 * Queries the filesystem that holds the app data directory through StatFs; a fresh StatFs per call
 * keeps each value current.
 */
package cz.solmetro.amber.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * Sizes of the internal storage, in bytes.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static long getTotalInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getAvailableInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }
}
