// Stand-in for the device's OBB mounting (Robolectric has none): a shadow of StorageManager's
// mountObb and getMountedObbPath. An expansion file "X.obb" counts as mounted at the folder
// "X.obb.contents" beside it, which holds the OBB's contents; with no such folder it cannot be
// mounted. As on a device, the listener hears the result on the main thread.
package com.galdarel.stubs;

import android.os.Handler;
import android.os.Looper;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

@Implements(StorageManager.class)
public class ShadowObbMount extends ShadowStorageManager {
    private static final Map<String, String> mounted = new HashMap<>();

    /** Robolectric resets no shadow named in robolectric.properties: tests call this first. */
    public static void reset() {
        mounted.clear();
    }

    @Implementation
    protected boolean mountObb(String rawPath, String key, OnObbStateChangeListener listener) {
        File contents = new File(rawPath + ".contents");
        int state;
        if (mounted.containsKey(rawPath)) {
            state = OnObbStateChangeListener.ERROR_ALREADY_MOUNTED;
        } else if (contents.isDirectory()) {
            mounted.put(rawPath, contents.getPath());
            state = OnObbStateChangeListener.MOUNTED;
        } else {
            state = OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onObbStateChange(rawPath, state));
        return true;
    }

    @Implementation
    protected String getMountedObbPath(String rawPath) {
        return mounted.get(rawPath);
    }
}
