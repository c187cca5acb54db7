/*
 * Logs platform build details and samples available system memory once. Init queries the activity
 * service and stores free memory in megabytes for later reads through GetMemAvailable, which
 * returns 0 until Init succeeds.
 */
package com.galdarel.silver_arrow.os;

import android.app.ActivityManager;
import android.content.Context;

import com.galdarel.silver_arrow.LOG;

public final class AppInfo {
	static int m_iMemTotal = 0;
	static int m_iMemAvailable = 0;

	static final String TAG = "AppInfo";

	static public void Init(Context hContext)
	{
		m_iMemTotal = 0;
		m_iMemAvailable = 0;

		try {
			LOG.i(TAG, "Build.VERSION:      " + android.os.Build.VERSION.RELEASE);
			LOG.i(TAG, "Build.API_LEVEL:    " + android.os.Build.VERSION.SDK_INT);
			LOG.i(TAG, "Build.BRAND:        " + android.os.Build.BRAND);
			LOG.i(TAG, "Build.MODEL:        " + android.os.Build.MODEL);
			LOG.i(TAG, "Build.CPU_ABI:      " + android.os.Build.CPU_ABI);

			ActivityManager.MemoryInfo m = new ActivityManager.MemoryInfo();
			ActivityManager am = (ActivityManager)hContext.getSystemService(Context.ACTIVITY_SERVICE);
			am.getMemoryInfo(m);
			// Dividing by 1048576 (1024 × 1024) turns bytes into whole megabytes, truncating;
			// 3221225472 bytes gives 3072.
			m_iMemAvailable = (int)(m.availMem / 1048576L);

			LOG.i(TAG, "mem total     = " + "unknown" + " MB");
			LOG.i(TAG, "mem available = " + m_iMemAvailable + " MB");
		} catch (Exception e) {
			LOG.e(TAG, "Exception: " + e.getMessage());
		}
	}

	static public int GetMemAvailable()
	{
		return m_iMemAvailable;
	}
}
