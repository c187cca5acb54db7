/*
 * Declares the static entry points into the native gl2jni library: rendering setup and per-frame
 * step, lifecycle, input, dialog and text results, and assorted native state queries. The static
 * initialiser loads the library when the class is first used, and every method here depends on
 * that load.
 */
package com.galdarel.adv_ppp;

//---------------------------------------------------------------------------
public class GL2JNILib {
//---------------------------------------------------------------------------
	public static native void init(int width, int height);
    public static native void step();
    /**
     * isExit is checked when Back is released to decide whether to ask for quit confirmation,
     * while getExitRequest is polled each render-loop pass to finish the activity.
     */
    public static native int  isExit();
    public static native int  getExitRequest();
    public static native void dialogOnClose(int result);
    public static native void setBatteryLevel(int value);
    public static native void setAccelerometerValue(float x, float y, float z);
    public static native void onPause();
    public static native void onResume();
    public static native void onDestroy();
    public static native int  getScreenMarginL();
    public static native int  getScreenMarginR();
    public static native int  getScreenMarginT();
    public static native int  getScreenMarginB();
    public static native void onKeyEvent(int value);
    public static native void onKeyEventExt(int keycode, int event);
    /**
     * Receives the pointer count, event kind, coordinates and pointer ID of a single touch.
     */
    public static native void onTouchEvent(int ptrCount, int event, float xa, float ya, int ptrID);

    public static native void editboxSetResult(String value);

    public static native int  iabGetRequest();
    public static native void iabSetRequest(int request);
    public static native int  iabGetProcessing();
    public static native void iabSetProcessing(int processing);
    public static native void iabUnlockProductComplete();

    public static native int  pnGetEnable();

    // Load the library. If it's already loaded, this does nothing.
    static {
        System.loadLibrary("gl2jni");
    }
}
//---------------------------------------------------------------------------
