/*
 * Checks that the game's GL surface passes its size, frames and touches to the engine, calling the
 * renderer directly.
 */
package com.galdarel.adv_ppp;

import static org.junit.Assert.assertEquals;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.galdarel.stubs.ShadowGL2JNILib;

import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The game's GL surface hands its size, frames and touches to the engine. */
public class GL2JNIViewTest extends GameScreen {

    @Test
    public void surfaceFramesAndTouchesReachEngine() throws Exception {
        start(true);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The GL view is the first child of the activity's content.
        GLSurfaceView view = (GLSurfaceView) content.getChildAt(0);
        // Drops the calls recorded during start, so the list holds only what follows.
        ShadowGL2JNILib.calls.clear();

        // Robolectric makes no GL surface: call the renderer as the GL thread would.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        // onSurfaceCreated records nothing, so the list opens with init.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        renderer.onDrawFrame(null);

        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 10;
        coords[0].y = 20;
        coords[1].x = 30;
        coords[1].y = 40;
        // One move with two pointers gives two onTouchEvent calls, each with count 2 and action 2
        // (ACTION_MOVE), then its own x, y and pointer id.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));

        assertEquals(List.of("init 800 480", "step", "onTouchEvent 2 2 10.0 20.0 0", "onTouchEvent 2 2 30.0 40.0 1"),
                ShadowGL2JNILib.calls);
    }
}
