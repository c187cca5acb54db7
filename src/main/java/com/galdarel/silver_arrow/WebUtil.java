/*
 * Opens a URL outside the app from a stored request. Each OpenRequest variant records the target
 * type and URL (plus subject and body for mail) and raises the request flag, and Open later builds
 * the matching intent with the context from Init. Open returns 0 after starting an activity and 1
 * when no activity can handle the intent or the type is not browser or mailer. The request flag
 * stays at 1 until SetRequest or Init clears it.
 */
package com.galdarel.silver_arrow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/*--------------------------------------------------
	Web
--------------------------------------------------*/
public final class WebUtil
{
	static final String TAG = "WebUtil";

	static Context	m_hContext	= null;
	static int		m_isRequest	= 0;
	static int		m_iType		= 0;
	static String	m_strURL	= null;
	static String	m_strSubject= null;
	static String	m_strBody	= null;

	public static void Init(Context hContext)
	{
		m_hContext	= hContext;
		m_isRequest	= 0;
	}
	public static void OpenRequest(String strURL) 
	{
		LOG.i(TAG, "OpenRequest");
		m_iType		= Define.WEB_TYPE_WEB_BROWSER;
		m_strURL	= strURL;
		m_isRequest	= 1;
	}
	/**
	 * Subject and body persist after this call, so a later browser request leaves them set but
	 * unused.
	 */
	public static void OpenRequest_Mailer(String strURL, String strSubject, String strBody) 
	{
		LOG.i(TAG, "OpenRequest_Mailer");
		m_iType		= Define.WEB_TYPE_MAILER;
		m_strURL	= strURL;
		m_strSubject= strSubject;
		m_strBody	= strBody;
		m_isRequest	= 1;
	}
	public static void OpenRequest_WebView(String strURL) 
	{
		LOG.i(TAG, "OpenRequest_WebView");
		m_iType		= Define.WEB_TYPE_WEB_VIEW;
		m_strURL	= strURL;
		m_isRequest	= 1;
	}
	public static int GetRequest(){return(m_isRequest);}
	public static void SetRequest(int isRequest){m_isRequest = isRequest;}

	public static int GetType(){return(m_iType);}
	public static String GetURL(){return(m_strURL);}

	public static int Open()
	{
		int iError = 1;

		LOG.i(TAG, "Open");

		switch(m_iType){
		case Define.WEB_TYPE_WEB_BROWSER:
			{
				final Uri uri = Uri.parse(m_strURL);
				final Intent i = new Intent(Intent.ACTION_VIEW, uri);
				final PackageManager pm = m_hContext.getPackageManager();
				// Checking for a handler first keeps startActivity from throwing
				// ActivityNotFoundException; an empty list returns 1 early.
				final List<ResolveInfo> apps = pm.queryIntentActivities(i, 0);

				if (apps.size() == 0){
					LOG.i(TAG, "[error] Open: activity not found");
					return(iError);
				}
				m_hContext.startActivity(i);
				iError = 0;
			}
			break;
		case Define.WEB_TYPE_MAILER:
			{
				final Intent i = new Intent();
				i.setAction(Intent.ACTION_SENDTO);
				i.setData(Uri.parse(m_strURL));
				// Subject and body travel as standard extras; the recipient comes only from the
				// URI.
				i.putExtra(Intent.EXTRA_SUBJECT,	m_strSubject);
				i.putExtra(Intent.EXTRA_TEXT,		m_strBody);
				final PackageManager pm = m_hContext.getPackageManager();
				final List<ResolveInfo> apps = pm.queryIntentActivities(i, 0);

				if (apps.size() == 0){
					LOG.i(TAG, "[error] Open: activity not found");
					return(iError);
				}
				m_hContext.startActivity(i);
				iError = 0;
			}
			break;
		case Define.WEB_TYPE_WEB_VIEW:
		default:
			// not opened here; reported as an error
			break;
		}
		return(iError);
	}
}
