/*
 * An OpenGL ES 2 surface whose renderer passes each size change to GL2JNILib.init and each frame
 * to GL2JNILib.step, and whose touches go to GL2JNILib.onTouchEvent.
 */
package com.galdarel.adv_ppp;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//---------------------------------------------------------------------------
// The game's GL surface: an OpenGL ES 2 context drawn when requested, whose frames and touches go
// to the native engine.
//---------------------------------------------------------------------------
class GL2JNIView extends GLSurfaceView {
//---------------------------------------------------------------------------
    public GL2JNIView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(new Renderer());
        // GL2JNIActivity's worker calls requestRender on every pass.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        int ptrCount = event.getPointerCount();
        // One call per pointer, each with the pointer count and the whole event's action: a
        // two-finger move gives two calls with count 2.
        for (int i = 0; i < ptrCount; i++) {
            GL2JNILib.onTouchEvent(ptrCount, event.getAction(), event.getX(i), event.getY(i), event.getPointerId(i));
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private static class Renderer implements GLSurfaceView.Renderer {
        /**
         * Nothing here; the engine gets its size in onSurfaceChanged.
         */
        public void onSurfaceCreated(GL10 gl, EGLConfig config) { }
        public void onSurfaceChanged(GL10 gl, int width, int height) { GL2JNILib.init(width, height); }
        public void onDrawFrame(GL10 gl) { GL2JNILib.step(); }
    }
}
