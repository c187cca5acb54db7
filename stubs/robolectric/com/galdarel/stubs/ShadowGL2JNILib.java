// Stand-in for the native engine libgl2jni (not part of this project): a Robolectric shadow of
// GL2JNILib. It records, in order, each value the Java side hands the engine, and answers the
// engine's state from fields a caller may set (0 by default).
package com.galdarel.stubs;

import com.galdarel.adv_ppp.GL2JNILib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GL2JNILib.class)
public class ShadowGL2JNILib {
    /** What reached the engine, one entry a call: the native's name and its arguments. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    public static volatile int isExit;
    public static volatile int exitRequest;
    public static volatile int marginL, marginR, marginT, marginB;

    private static void record(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) sb.append(sb.length() == 0 ? "" : " ").append(part);
        calls.add(sb.toString());
    }

    /** Robolectric resets no shadow named in robolectric.properties: tests call this first. */
    public static void reset() {
        calls.clear();
        isExit = exitRequest = marginL = marginR = marginT = marginB = 0;
    }

    @Implementation protected static void init(int width, int height) { record("init", width, height); }
    @Implementation protected static void step() { record("step"); }
    @Implementation protected static int isExit() { return isExit; }
    @Implementation protected static int getExitRequest() { return exitRequest; }
    @Implementation protected static void dialogOnClose(int result) { record("dialogOnClose", result); }
    @Implementation protected static void setBatteryLevel(int value) { record("setBatteryLevel", value); }
    @Implementation protected static void setAccelerometerValue(float x, float y, float z) { record("setAccelerometerValue", x, y, z); }
    @Implementation protected static void onPause() { record("onPause"); }
    @Implementation protected static void onResume() { record("onResume"); }
    @Implementation protected static void onDestroy() { record("onDestroy"); }
    @Implementation protected static int getScreenMarginL() { return marginL; }
    @Implementation protected static int getScreenMarginR() { return marginR; }
    @Implementation protected static int getScreenMarginT() { return marginT; }
    @Implementation protected static int getScreenMarginB() { return marginB; }
    @Implementation protected static void onKeyEvent(int value) { record("onKeyEvent", value); }
    @Implementation protected static void onKeyEventExt(int keycode, int event) { record("onKeyEventExt", keycode, event); }
    @Implementation protected static void onTouchEvent(int ptrCount, int event, float xa, float ya, int ptrID) { record("onTouchEvent", ptrCount, event, xa, ya, ptrID); }
    @Implementation protected static void editboxSetResult(String value) { record("editboxSetResult", value); }
}
