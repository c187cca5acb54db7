/*
 * Covers the text-entry round trip: an EditTextUtil request makes the game screen's worker start
 * EditTextActivity for result, and the box hands its text to the engine through editboxSetResult,
 * which ShadowGL2JNILib records. EditTextUtil.GetActive is checked as the game screen and the box
 * move through their lifecycles.
 */
package com.galdarel.adv_ppp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;

import com.galdarel.silver_arrow.Define;
import com.galdarel.silver_arrow.EditTextUtil;
import com.galdarel.stubs.ShadowGL2JNILib;
import com.renvetro.hatou_trial.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The engine asks for text; the edit box hands it back. */
public class EditTextActivityTest extends GameScreen {

    /** Asks for text as the engine does, and returns the edit box the game screen starts. */
    private ActivityController<EditTextActivity> openEditBox() {
        // The assertions below show what this request gives: initial text "12", number input
        // without suggestions, and at most four characters.
        EditTextUtil.OpenRequest(2, 4, "12");
        // the worker marks the edit box active once it has started it
        Wait.until(() -> EditTextUtil.GetActive() == 1);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Define.ACTIVITY_EDIT_TEXT, started.requestCode);
        // The box is built from the very intent the game screen started, so it sees the request's
        // settings.
        return Robolectric.buildActivity(EditTextActivity.class, started.intent).setup();
    }

    @Test
    public void enteredTextGoesToEngine() throws Exception {
        start(true);
        EditTextActivity editBox = openEditBox().get();
        EditText edit = editBox.findViewById(R.id.edittext);
        assertEquals("12", edit.getText().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, edit.getInputType());

        // Six digits are set and four are kept: the box cuts the text at its limit.
        edit.setText("123456");
        assertEquals("1234", edit.getText().toString());
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Wait.until(editBox::isFinishing);
        assertTrue(ShadowGL2JNILib.calls.contains("editboxSetResult 1234"));
    }

    @Test
    public void backAlsoHandsOverTextAndGameScreenClearsActive() throws Exception {
        start(true);
        EditTextActivity editBox = openEditBox().get();
        // With the game screen stopped while the box is up, active reads 2.
        controller.pause().stop();
        assertEquals(2, EditTextUtil.GetActive());

        ((EditText) editBox.findViewById(R.id.edittext)).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Wait.until(editBox::isFinishing);
        assertTrue(ShadowGL2JNILib.calls.contains("editboxSetResult 12"));

        // Resuming the game screen brings active back to 0.
        controller.restart().start().resume();
        Wait.until(() -> EditTextUtil.GetActive() == 0);
    }

    @Test
    public void destroyedEditBoxStopsPollingAndHandsOverNothing() throws Exception {
        start(true);
        ActivityController<EditTextActivity> editBox = openEditBox();
        // m_Thread is private, so reflection is the only way to join the polling thread.
        Field field = EditTextActivity.class.getDeclaredField("m_Thread");
        field.setAccessible(true);
        Thread polling = (Thread) field.get(editBox.get());

        editBox.pause().stop().destroy();
        // Waits up to 2 s; a destroyed box must stop polling and send no result.
        polling.join(2000);
        assertFalse(polling.isAlive());
        assertFalse(ShadowGL2JNILib.calls.stream().anyMatch(call -> call.startsWith("editboxSetResult")));
    }
}
