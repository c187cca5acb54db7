package com.galdarel.adv_ppp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galdarel.stubs.ShadowGL2JNILib;
import com.galdarel.stubs.ShadowObbMount;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The running game screen, for the tests that start there. It is never destroyed here (onDestroy
 * ends the process): each test leaves it paused, so that its worker thread only sleeps.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameScreen {
    protected ActivityController<GL2JNIActivity> controller;
    protected GL2JNIActivity activity;
    /** The folder that holds the expansion file's contents: its mount path. */
    protected File contents;

    @Before
    public void resetEngine() {
        ShadowGL2JNILib.reset();
        ShadowObbMount.reset();
    }

    /** Sets up the game screen with the expansion file in place, and its contents if asked. */
    protected GL2JNIActivity start(boolean withContents) throws Exception {
        File obb = DownloaderActivityTest.writeObb(BuildSettings.OBB_SIZE_0);
        contents = new File(obb.getPath() + ".contents");
        if (withContents) contents.mkdirs();
        controller = Robolectric.buildActivity(GL2JNIActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return activity = controller.get();
    }

    /** Pauses the game screen unless the test did. */
    @After
    public void pause() {
        if (controller != null) controller.pause();
        controller = null;
    }
}
