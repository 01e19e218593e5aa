/*
 * Tests four helpers against the Robolectric application. Text files are written with missing
 * parent folders, appended to and read back, and a missing file reads as null. MD5 output is
 * uppercase hex. The cache size is a fiftieth of the filesystem size, clamped to 5 to 50 MiB. The
 * connectivity check follows the active network.
 */
package com.daldarel.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void textFilesRoundTripAndMakeParentFolders() {
        File file = new File(app.getFilesDir(), "a/b/c.txt");
        // writeFile must create the missing folders a and b. writeText with true appends, which
        // gives "x\ny\nz".
        assertTrue(TextFileUtils.writeFile(file.getPath(), "x\ny"));
        assertTrue(TextFileUtils.writeText(file, "\nz", true));
        assertEquals("x\ny\nz", TextFileUtils.readFile(file.getPath()));
        File bin = new File(app.getFilesDir(), "d/e.bin");
        assertTrue(TextFileUtils.writeStream(bin, new ByteArrayInputStream("s".getBytes()), false));
        assertEquals("s", TextFileUtils.readText(bin, "UTF-8"));
        assertNull(TextFileUtils.readFile(new File(app.getFilesDir(), "none").getPath()));
    }

    @Test
    public void md5AndCacheSizeBounds() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", HashUtil.md5String("abc"));
        File small = new File("/small"), mid = new File("/mid"), big = new File("/big");
        ShadowStatFs.registerStats(small, 100, 0, 0);
        ShadowStatFs.registerStats(mid, 262144, 0, 0); // 1 GiB of 4 KiB blocks
        ShadowStatFs.registerStats(big, 10000000, 0, 0);
        // 100 blocks of 4096 bytes make 409600 bytes, and a fiftieth of that is 8192, so the size
        // is raised to the 5 MiB floor.
        assertEquals(5 * 1024 * 1024, CacheUtil.calculateCacheSize(small));
        // 1073741824 / 50 = 21474836, which lies between the bounds and is kept as is.
        assertEquals(1073741824L / 50, CacheUtil.calculateCacheSize(mid));
        // 10000000 blocks are about 40.96 GB, and a fiftieth of that is far above the cap, so the
        // size is clamped to 50 MiB.
        assertEquals(50 * 1024 * 1024, CacheUtil.calculateCacheSize(big));
    }

    @Test
    public void networkConnectedFollowsActiveNetwork() {
        // isNetworkConnected takes no Context, so the application is passed in through
        // AppInitializer.init first.
        AppInitializer.init(app);
        assertTrue(NetworkUtils.isNetworkConnected());
        // Robolectric starts with a connected active network. Clearing it makes the same check
        // return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkConnected());
    }
}
