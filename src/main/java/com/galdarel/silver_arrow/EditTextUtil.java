/*
 * Holds a pending text-input request in static fields: OpenRequest stores the input type, maximum
 * and default text and raises the request flag, and the getters hand them back to whoever acts on
 * the request. The request and active flags are 0/1 ints that change only through Init, the
 * setters and OpenRequest.
 */
package com.galdarel.silver_arrow;

import android.content.Context;

/*--------------------------------------------------
	EditText
--------------------------------------------------*/
public final class EditTextUtil
{
	static final String TAG		= "EditTextUtil";

	static Context	m_hContext	= null;

	static int		m_isActive	= 0;
	static int		m_isRequest	= 0;
	static int		m_iType		= 0;
	static int		m_iMax		= 0;
	static String	m_strDefault= null;

	public static void Init(Context hContext){m_hContext = hContext; m_isActive = 0; m_isRequest = 0;}

	public static int GetActive(){return(m_isActive);}
	public static void SetActive(int isActive){m_isActive = isActive;}

	public static void OpenRequest(int iType, int iMax, String strDefault){LOG.i(TAG, "OpenRequest"); m_iType = iType; m_iMax = iMax; m_strDefault = strDefault; m_isRequest = 1;}
	public static int GetRequest(){return(m_isRequest);}
	public static void SetRequest(int isRequest){m_isRequest = isRequest;}

	public static int GetType(){return(m_iType);}
	public static int GetMax(){return(m_iMax);}
	public static String GetDefault(){return(m_strDefault);}
}
