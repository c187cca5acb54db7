/*
 * Drives GL2JNIActivity through GameScreen while ShadowGL2JNILib records each engine call as a
 * string, so the tests assert on that list. They cover the OBB mount and its failure dialogs,
 * battery and accelerometer forwarding, holding resume behind the lock screen, Back and D-pad
 * routing, engine dialogs and the engine's exit request.
 */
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
import android.os.storage.OnObbStateChangeListener;
import android.view.KeyEvent;

import com.galdarel.silver_arrow.AlertDialogUtil;
import com.galdarel.silver_arrow.Define;
import com.galdarel.silver_arrow.StorageUtil;
import com.galdarel.stubs.ShadowGL2JNILib;
import com.renvetro.hatou_trial.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

/** The game screen's start, lifecycle and OBB mount, its keys and dialogs. */
public class GL2JNIActivityTest extends GameScreen {

    @Test
    public void gameScreenMountsObbAndDrivesEngine() throws Exception {
        // The accelerometer must be registered before start, so the activity finds one to listen
        // to.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        GL2JNIActivity activity = start(true);

        // start(true) made the contents folder; mounted path 0 must be that folder.
        assertEquals(contents.getPath(), StorageUtil.GetExt1OBBPath(0));
        assertTrue(ShadowGL2JNILib.calls.contains("onResume"));
        // A wake lock is held while the game screen runs.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Level 45 of scale 50 reaches the engine as 90, the percentage.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // Receivers run on the main looper, so it is idled before asserting.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowGL2JNILib.calls.contains("setBatteryLevel 90"));

        // The three axis values go to the engine unchanged.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {1f, 2f, 3f}).build());
        assertTrue(ShadowGL2JNILib.calls.contains("setAccelerometerValue 1.0 2.0 3.0"));

        // pause() also clears controller, so the @After pause does not run twice; onPause must be
        // the engine's last call.
        pause();
        assertEquals("onPause", ShadowGL2JNILib.calls.get(ShadowGL2JNILib.calls.size() - 1));
    }

    @Test
    public void lockScreenHoldsResumeUntilUnlock() throws Exception {
        KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        // KeyguardManager in restricted input mode reads as a locked screen, so the engine gets no
        // onResume yet.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        GL2JNIActivity activity = start(true);
        assertFalse(ShadowGL2JNILib.calls.contains("onResume"));

        // The user-present broadcast releases the held resume.
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowGL2JNILib.calls.contains("onResume"));
    }

    @Test
    public void mountFailuresShowDialog996() throws Exception {
        // Without the contents folder the mount fails, giving the could-not-mount message.
        GL2JNIActivity first = start(false);
        AlertDialog dialog = Wait.dialogAfter(null);
        assertEquals(first.getString(R.string.app_obb_alert_title), shadowOf(dialog).getTitle());
        assertEquals(first.getString(R.string.app_obb_alert_msg_could_not_mount), shadowOf(dialog).getMessage());
        // OK on this dialog ends the activity and tells the engine button 0.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(first::isFinishing);
        assertTrue(ShadowGL2JNILib.calls.contains("dialogOnClose 0"));

        // any other state, here a second mount of the mounted file, also ends in dialog 996
        pause();
        // Two starts mount the same file twice; the second fails with ERROR_ALREADY_MOUNTED, shown
        // in parentheses after the title with the unknown-state message.
        start(true);
        pause();
        start(true);
        AlertDialog other = Wait.dialogAfter(dialog);
        assertEquals(activity.getString(R.string.app_obb_alert_title) + " (" + OnObbStateChangeListener.ERROR_ALREADY_MOUNTED + ")",
                shadowOf(other).getTitle());
        assertEquals(activity.getString(R.string.app_obb_alert_msg_unknown), shadowOf(other).getMessage());
    }

    @Test
    public void backGoesToEngineAndAsksToQuitWhenEngineAllows() throws Exception {
        start(true);
        // Back reaches the engine as onKeyEvent 1; with isExit left at 0 no quit dialog is
        // requested.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("onKeyEvent 1"), keyCalls());
        assertEquals(0, AlertDialogUtil.GetRequest());

        // With isExit 1 the same key also opens the quit dialog.
        ShadowGL2JNILib.isExit = 1;
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog quit = Wait.dialogAfter(null);
        assertEquals(activity.getString(R.string.app_quit_alert_title), shadowOf(quit).getTitle());
        // Cancel reports button 1 to the engine and the game goes on.
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Wait.until(() -> ShadowGL2JNILib.calls.contains("dialogOnClose 1"));
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A third Back, then OK, ends the game screen.
        Wait.dialogAfter(quit).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(activity::isFinishing);
        assertEquals(List.of("onKeyEvent 1", "onKeyEvent 1", "onKeyEvent 1"), keyCalls());
    }

    @Test
    public void dpadGoesToEngineAndOtherKeysToAndroid() throws Exception {
        start(true);
        // D-pad centre is consumed and sent as onKeyEventExt with its key code 23, then 0 for down
        // or 1 for up; the A key does not reach the engine.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertEquals(List.of("onKeyEventExt 23 0", "onKeyEventExt 23 1"), keyCalls());
    }

    private static List<String> keyCalls() {
        List<String> keys = new ArrayList<>();
        for (String call : ShadowGL2JNILib.calls) if (call.startsWith("onKey")) keys.add(call);
        return keys;
    }

    @Test
    public void engineDialogAnswersGoToEngine() throws Exception {
        start(true);
        // An engine dialog shows the title, message and button texts it was asked with.
        AlertDialogUtil.OpenRequest(Define.DLG_ID_TEST, Define.DLG_TYPE_OK_CANCEL, -1, "Yes", "No", "Title", "Message");
        AlertDialog dialog = Wait.dialogAfter(null);
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Message", shadowOf(dialog).getMessage());
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());

        // a second request while the dialog is open is skipped
        AlertDialogUtil.OpenRequest(Define.DLG_ID_APP_WARNING, Define.DLG_TYPE_OK, -1, "OK", null, "Other", "Other");
        // The open dialog's ID stays, so the second request did not replace it.
        assertEquals(Define.DLG_ID_TEST, AlertDialogUtil.GetID());

        // No closes the dialog, reports button 1 and leaves the game running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Wait.until(() -> ShadowGL2JNILib.calls.contains("dialogOnClose 1"));
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // An OK-type dialog hides Cancel even though a text was given; answering this error dialog
        // reports 0 and ends the game screen.
        AlertDialogUtil.OpenRequest(Define.DLG_ID_APP_ERROR, Define.DLG_TYPE_OK, -1, "OK", "Cancel", "Error", "Error");
        AlertDialog error = Wait.dialogAfter(dialog);
        assertFalse(error.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(() -> ShadowGL2JNILib.calls.contains("dialogOnClose 0"));
        Wait.until(activity::isFinishing);
    }

    @Test
    public void engineExitRequestFinishes() throws Exception {
        start(true);
        // Set while the game runs; the worker picks it up and finishes the activity.
        ShadowGL2JNILib.exitRequest = 1;
        Wait.until(activity::isFinishing);
    }
}
