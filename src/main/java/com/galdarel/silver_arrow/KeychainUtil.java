/*
 * Stores per-item integer quantities in the private "AccountData" shared preferences, keyed by
 * item number; Init must supply the context before either call.
 */
package com.galdarel.silver_arrow;

import android.content.Context;
import android.content.SharedPreferences;

/*--------------------------------------------------
	KeychainUtil
--------------------------------------------------*/
public final class KeychainUtil
{
	static final String TAG = "KeychainUtil";

	static Context m_hContext = null;

	public static void Init(Context hContext)
	{
		m_hContext = hContext;
	}
	public static int GetItem(int iNo)
	{
		final SharedPreferences prefs = m_hContext.getSharedPreferences("AccountData", Context.MODE_PRIVATE);
		// The number is zero-padded to two digits: 3 gives "dlc03", 12 gives "dlc12" and 123 gives
		// "dlc123". Missing keys read as 0.
		String	strKey	= String.format("dlc%1$02d", iNo);
		int		iQty	= prefs.getInt(strKey, 0);

		return(iQty);
	}
	public static void SetItem(int iNo, int iQty)
	{
		final SharedPreferences prefs = m_hContext.getSharedPreferences("AccountData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		String strKey = String.format("dlc%1$02d", iNo);
		editor.putInt(strKey, iQty);

		editor.apply();
	}
}
