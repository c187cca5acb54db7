/*
 * Runs DownloaderActivity against a written expansion file: the right size must start
 * GL2JNIActivity for result, while one byte short must show the download-failed dialog and, once
 * answered, end with nothing started.
 */
package com.galdarel.adv_ppp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.galdarel.silver_arrow.Define;
import com.renvetro.hatou_trial.R;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The expansion file check between the licence and the game screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderActivityTest {

    /** Writes a sparse expansion file of the given size at the OBB path, and returns it. */
    static File writeObb(long size) throws Exception {
        // Same path helper as the activity, with the app's package name, so the activity finds
        // this file.
        File obb = new File(com.galdarel.silver_arrow.StorageUtil.GetExt1OBBPath_Src(true, "com.renvetro.hatou_trial", BuildSettings.OBB_FILE_0));
        obb.getParentFile().mkdirs();
        // setLength gives the file exactly size bytes without writing them.
        try (RandomAccessFile f = new RandomAccessFile(obb, "rw")) { f.setLength(size); }
        return obb;
    }

    @Test
    public void expansionFileInPlaceStartsGameScreen() throws Exception {
        writeObb(BuildSettings.OBB_SIZE_0);
        DownloaderActivity activity = Robolectric.buildActivity(DownloaderActivity.class).setup().get();

        // The worker finishes the activity from its own thread, so the test polls rather than
        // checking once.
        Wait.until(activity::isFinishing);
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GL2JNIActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(Define.ACTIVITY_MAIN, next.requestCode);
    }

    @Test
    public void wrongSizeShowsCouldNotDownloadAndEnds() throws Exception {
        // One byte short of the expected size fails the size check.
        writeObb(BuildSettings.OBB_SIZE_0 - 1);
        DownloaderActivity activity = Robolectric.buildActivity(DownloaderActivity.class).setup().get();

        // The dialog shows only after the worker's post runs on the main looper, which Wait idles.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.downloader_alert_title), shadowOf(dialog).getTitle());
        // Either answer ends the app; no game screen may follow.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(activity::isFinishing);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
