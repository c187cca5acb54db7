/*
 * Wraps the system Vibrator obtained in Init. Every other call catches and logs any exception,
 * including the one raised when Init never set the vibrator, so exceptions never reach the caller.
 */
package com.galdarel.silver_arrow;

import android.content.Context;
import android.os.Vibrator;

/*--------------------------------------------------
	VibratorUtil
--------------------------------------------------*/
public final class VibratorUtil 
{
	static final String TAG					= "VibratorUtil";

	private static Vibrator vib;

	/**
	 * Vibrator pattern: alternating off and on durations in milliseconds, beginning with the wait
	 * before the first pulse.
	 */
	private static long[] pattern = {1000, 200, 700, 200, 400, 200};

	public static void Init(Context hContext) 
	{
		try {
			vib = (Vibrator)hContext.getSystemService(Context.VIBRATOR_SERVICE);
		}catch(Exception e){
			LOG.e(TAG, "Exception: " + e.getMessage());
		}

	}
	public static void onVibrate(int time) 
	{
		try {
			LOG.i(TAG, "onVibrate: time = " + time);
			vib.vibrate(time);
		}catch(Exception e){
			LOG.e(TAG, "Exception: " + e.getMessage());
		}
	}
	public static void onVibratePattern(int flag)
	{
		try {
			// flag is the repeat index into pattern: -1 plays it once, and 0 loops from the start
			// until onStop.
			vib.vibrate(pattern, flag);
		}catch(Exception e){
			LOG.e(TAG, "Exception: " + e.getMessage());
		}
	}
	public static void onStop() 
	{
		try {
			vib.cancel();
		}catch(Exception e){
			LOG.e(TAG, "Exception: " + e.getMessage());
		}
	}
	public static int IsExist() 
	{
		try {
			if(vib.hasVibrator())return(1);
		}catch(Exception e){
			LOG.e(TAG, "Exception: " + e.getMessage());
		}
		return(0);
	}
}
