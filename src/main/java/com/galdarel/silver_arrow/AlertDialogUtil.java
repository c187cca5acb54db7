/*
 * Shows one modal Android alert dialog at a time through a request-then-open sequence held in
 * static fields. OpenRequest stores the title, message, icon, button labels, ID and type and
 * raises the request flag. Open later builds and shows the dialog from those fields, using the
 * context given to Init. The button listeners write the result (0 for OK, 1 for cancel) and clear
 * the active flag, which GetResult and GetActive expose for polling. Close dismisses the dialog
 * and resets the result to -1.
 */
package com.galdarel.silver_arrow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/*--------------------------------------------------
	AlertDialog
--------------------------------------------------*/
public final class AlertDialogUtil
{
	static final String TAG		= "AlertDialogUtil";
	static AlertDialog	m_AlertDialog;

	static Context	m_hContext	= null;

	/**
	 * Request and active flags are 0/1 ints; m_iResult stays -1 until a button is pressed.
	 */
	static int		m_isRequest = 0;
	static int		m_isActive	= 0;
	static int		m_iResult	= -1;
	static int		m_iID		= -1;
	static int		m_iType		= 0;
	static int		m_iIconID	= -1;

	static String	m_strTitle			= null;
	static String	m_strMessage		= null;
	static String	m_strBtnOK			= null;
	static String	m_strBtnCancel		= null;

	public static void Init(Context hContext) 
	{
		m_hContext	= hContext;
		m_isRequest	= 0;
		m_isActive	= 0;
		m_iResult	= -1;
	}

	public static void OpenRequest(	int iID, int iType, int iIconID, String strBtnOK, String strBtnCancel,
									String strTitle, String strMessage
								  ) 
	{
		// While a dialog is showing, new requests are dropped rather than queued; a second request
		// made before Open simply overwrites the stored fields.
		if(GetActive() != 0){
			LOG.i(TAG, "OpenRequest - skip");
			return;
		}
		LOG.i(TAG, "OpenRequest");

		m_iID			= iID;
		m_iType			= iType;
		m_iIconID		= iIconID;
		m_strBtnOK		= strBtnOK;
		m_strBtnCancel	= strBtnCancel;
		m_strTitle		= strTitle;
		m_strMessage	= strMessage;
		m_isRequest		= 1;
	}

	public static int GetRequest(){return(m_isRequest);}
	public static void SetRequest(int isRequest){m_isRequest = isRequest;}

	public static void Open()
	{
		LOG.i(TAG, "Open");
		m_isActive = 1;

		AlertDialog.Builder	alertDialogBuilder = new AlertDialog.Builder(m_hContext);

		alertDialogBuilder.setTitle		(m_strTitle);
		alertDialogBuilder.setMessage	(m_strMessage);
		if(m_iIconID != -1){
			alertDialogBuilder.setIcon(m_iIconID);
		}
		// Not cancelable, so back or outside taps cannot close it, and a button press is the only
		// way to set a result.
		alertDialogBuilder.setCancelable	(false);
		alertDialogBuilder.setPositiveButton(
			m_strBtnOK,
			new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface arg0, int arg1) 
				{
					m_iResult	= 0;
					m_isActive	= 0;
				}
			}
		);
		// Only DLG_TYPE_OK_CANCEL gets a cancel button; otherwise the cancel text is unused.
		if(m_iType == Define.DLG_TYPE_OK_CANCEL){
			alertDialogBuilder.setNegativeButton(
				m_strBtnCancel,
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface arg0, int arg1) 
					{
						m_iResult	= 1;
						m_isActive	= 0;
					}
				}
			);
		}
		m_AlertDialog = alertDialogBuilder.create();
		m_AlertDialog.show();
	}

	public static int GetID()
	{
		return(m_iID);
	}
	public static int GetResult()
	{
		return(m_iResult);
	}
	public static void Close()
	{
		LOG.i(TAG, "Close");
		m_AlertDialog.dismiss();
		m_iResult = -1;
	}

	public static int GetActive(){return(m_isActive);}
}
