/*
 * Picks a cache size of about 2% of the volume that holds dir, clamped between 5 MiB and 50 MiB.
 */
package com.daldarel.util;

import android.os.StatFs;

import java.io.File;

public class CacheUtil {

    /**
     * 计算缓存大小
     */
    public static long calculateCacheSize(File dir) {
        long size = 5 * 1024 * 1024;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // This is total volume size, not free space. A 32 GiB volume gives about 655 MiB,
            // which is clamped to 50 MiB, and a 200 MiB volume gives 4 MiB, which is raised to 5
            // MiB.
            long available = ((long) statFs.getBlockCount()) * statFs.getBlockSize();
            // Target 2% of the total space.
            size = available / 50;
        } catch (IllegalArgumentException ignored) {
        }
        // 最大最小限制
        return Math.max(Math.min(size, 50 * 1024 * 1024), 5 * 1024 * 1024);
    }
}
