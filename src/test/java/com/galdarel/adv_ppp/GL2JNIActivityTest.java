package com.galdarel.adv_ppp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.galdarel.silver_arrow.StorageUtil;
import com.galdarel.stubs.ShadowGL2JNILib;
import com.galdarel.stubs.ShadowObbMount;
import com.renvetro.hatou_trial.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

/**
 * Job 4: the game screen. It is never destroyed here (onDestroy ends the process): each test
 * leaves it paused, so that its worker thread only sleeps.
 */
@RunWith(RobolectricTestRunner.class)
public class GL2JNIActivityTest {
    static ActivityController<GL2JNIActivity> controller;
    static File contents;

    /** Sets up the game screen with the expansion file in place, and its contents' folder if asked. */
    static GL2JNIActivity start(boolean withContents) throws Exception {
        File obb = DownloaderActivityTest.writeObb(BuildSettings.OBB_SIZE_0);
        contents = new File(obb.getPath() + ".contents");
        if (withContents) contents.mkdirs();
        controller = Robolectric.buildActivity(GL2JNIActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Pauses the game screen unless the test did. */
    static void pause() {
        if (controller != null) controller.pause();
        controller = null;
    }

    @Before
    public void setUp() {
        ShadowGL2JNILib.reset();
        ShadowObbMount.reset();
    }

    @After
    public void tearDown() {
        pause();
    }

    @Test
    public void gameScreenMountsObbAndDrivesEngine() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        GL2JNIActivity activity = start(true);

        assertEquals(contents.getPath(), StorageUtil.GetExt1OBBPath(0));
        assertTrue(ShadowGL2JNILib.calls.contains("onResume"));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowGL2JNILib.calls.contains("setBatteryLevel 90"));

        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {1f, 2f, 3f}).build());
        assertTrue(ShadowGL2JNILib.calls.contains("setAccelerometerValue 1.0 2.0 3.0"));

        pause();
        assertEquals("onPause", ShadowGL2JNILib.calls.get(ShadowGL2JNILib.calls.size() - 1));
        controller = null;
    }

    @Test
    public void lockScreenHoldsResumeUntilUnlock() throws Exception {
        KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setinRestrictedInputMode(true);
        GL2JNIActivity activity = start(true);
        assertFalse(ShadowGL2JNILib.calls.contains("onResume"));

        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowGL2JNILib.calls.contains("onResume"));
    }

    @Test
    public void obbWithoutContentsShowsCouldNotMount() throws Exception {
        GL2JNIActivity activity = start(false);

        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.app_obb_alert_title), shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.app_obb_alert_msg_could_not_mount), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(activity::isFinishing);
        assertTrue(ShadowGL2JNILib.calls.contains("dialogOnClose 0"));
    }
}
