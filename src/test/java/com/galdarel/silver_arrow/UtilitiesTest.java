/*
 * Checks the engine's static helpers under Robolectric against the test Application: item counts
 * kept in shared preferences, storage paths and file queries, vibration, text rasterised into a
 * pixel buffer, and free memory in megabytes. Every test calls the helper's Init with the
 * Application before any other call on it, and sets any shadowed system state, such as the
 * vibrator or the memory info, before that Init.
 */
package com.galdarel.silver_arrow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Vibrator;

import com.galdarel.silver_arrow.os.AppInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/** The utilities the engine calls directly. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void keychainKeepsDlcCounts() {
        KeychainUtil.Init(app);
        KeychainUtil.SetItem(3, 5);
        // Calling Init a second time checks that it does not clear a count already set.
        KeychainUtil.Init(app);
        assertEquals(5, KeychainUtil.GetItem(3));
        // An item that was never set reads as 0.
        assertEquals(0, KeychainUtil.GetItem(4));
        // The count is stored in the "AccountData" preferences under "dlc" plus the item number in
        // two digits, so item 3 becomes "dlc03".
        assertEquals(5, app.getSharedPreferences("AccountData", Context.MODE_PRIVATE).getInt("dlc03", -1));
    }

    @Test
    public void storagePathsAndFiles() throws Exception {
        StorageUtil.Init(app);
        assertEquals(app.getFilesDir().getPath(), StorageUtil.GetIntPath());
        assertEquals(app.getExternalFilesDir(null).getPath(), StorageUtil.GetExt1Path());
        assertEquals(app.getCacheDir().getPath(), StorageUtil.getCacheDir());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(), StorageUtil.GetUserPicturesPath());
        assertTrue(StorageUtil.GetExt1OBBPath_Src(true, "pkg", "a.obb").endsWith("/Android/obb/pkg/a.obb"));
        assertEquals(StorageUtil.GetExt1Path() + "/a.obb", StorageUtil.GetExt1OBBPath_Src(false, "pkg", "a.obb"));

        // Slots 0 and 1 each hold their own path, and each is read back unchanged.
        StorageUtil.SetExt1OBBPath(0, "/main");
        StorageUtil.SetExt1OBBPath(1, "/patch");
        assertEquals("/main", StorageUtil.GetExt1OBBPath(0));
        assertEquals("/patch", StorageUtil.GetExt1OBBPath(1));

        String dir = StorageUtil.GetIntPath() + "/saves";
        assertFalse(StorageUtil.IsDir(dir));
        assertTrue(StorageUtil.DirCreate(dir));
        assertTrue(StorageUtil.IsDir(dir));
        // Creating a folder that already exists still returns true.
        assertTrue(StorageUtil.DirCreate(dir));
        Files.write(new File(dir, "a.dat").toPath(), new byte[10]);
        Files.write(new File(dir, "b.dat").toPath(), new byte[3]);
        new File(dir, "sub").mkdir();

        // The count includes the subfolder: two files plus one folder gives 3.
        assertEquals(3, StorageUtil.FileEnumCount(dir));
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 3; i++) names.add(StorageUtil.FileEnum(dir, i));
        // The subfolder's entry comes back as null, so the expected names are a.dat, b.dat and
        // null. A set is used so the order of the listing does not matter.
        assertEquals(new HashSet<>(Arrays.asList("a.dat", "b.dat", null)), names);
        assertEquals(10, StorageUtil.FileGetSize(dir + "/a.dat"));
        // A missing file gives size 0 rather than an error.
        assertEquals(0, StorageUtil.FileGetSize(dir + "/none.dat"));

        ShadowStatFs.registerStats(dir, 100, 50, 25);
        // The stats give 100 blocks in total, 50 free and 25 available. The result is the 25
        // available blocks times the block size, not the free ones.
        assertEquals(25L * ShadowStatFs.BLOCK_SIZE, StorageUtil.DirGetFree(dir));
    }

    @Test
    public void vibratorRunsStopsAndExists() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // This is set before Init so the helper sees a device that has a vibrator.
        shadowOf(vibrator).setHasVibrator(true);
        VibratorUtil.Init(app);
        VibratorUtil.onVibrate(300);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());

        // The helper supplies its own fixed six-value pattern. The argument -1 reaches the
        // vibrator as the repeat index, so the pattern plays once.
        VibratorUtil.onVibratePattern(-1);
        assertArrayEquals(new long[] {1000, 200, 700, 200, 400, 200}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());

        VibratorUtil.onStop();
        assertTrue(shadowOf(vibrator).isCancelled());
        // Existence is reported as the int 1, not as a boolean.
        assertEquals(1, VibratorUtil.IsExist());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textRendersToPixels() {
        FontToRAW.Init(app);
        // A style of 32 yields a bitmap at least 32 pixels high.
        FontToRAW.SetStyle(32);
        FontToRAW.Render("Ab");
        int w = FontToRAW.GetW();
        assertTrue(w > 0 && FontToRAW.GetH() >= 32);
        // The buffer has one element per pixel, so its length is the width times the height.
        assertEquals(w * FontToRAW.GetH(), FontToRAW.GetBuffer().length);
        assertTrue(Arrays.stream(FontToRAW.GetBuffer()).anyMatch(pixel -> pixel != 0));

        FontToRAW.Render("Abcdef");
        // Rendering longer text gives a wider result, so the width follows the last string
        // rendered.
        assertTrue(FontToRAW.GetW() > w);
    }

    @Test
    public void memoryAvailableInMegabytes() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3 GiB in bytes. Divided by 1,048,576, that gives the 3072 expected below.
        info.availMem = 3L << 30;
        shadowOf(am).setMemoryInfo(info);
        AppInfo.Init(app);
        assertEquals(3072, AppInfo.GetMemAvailable());
    }
}
