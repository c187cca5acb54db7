/*
 * Passes tag and message straight to android.util.Log, at info level or error level.
 */
package com.galdarel.silver_arrow;

import android.util.Log;

/*--------------------------------------------------
	LOG
--------------------------------------------------*/
public final class LOG
{
	public static void i(String strTag, String strMsg){Log.i(strTag, strMsg);}
	public static void e(String strTag, String strMsg){Log.e(strTag, strMsg);}
}
