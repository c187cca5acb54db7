/*
 * Integer codes shared by the utility classes: dialog types and IDs, purchase restore markers,
 * touch, downloader, activity and activity-result codes, ad loading states, language and web-open
 * types. Within each group the values only need to be distinct. AlertDialogUtil compares its type
 * to DLG_TYPE_OK_CANCEL, and WebUtil switches on the WEB_TYPE values.
 */
package com.galdarel.silver_arrow;

public final class Define
{
	/**
	 * Only DLG_TYPE_OK_CANCEL changes dialog behaviour in AlertDialogUtil; any other type,
	 * including this one, gets an OK button alone.
	 */
	static public final int DLG_TYPE_OK		= 0;
	static public final int DLG_TYPE_OK_CANCEL		= 1;


	static public final int DLG_ID_TEST			= 2;
	static public final int DLG_ID_APP_QUIT		= 999;
	static public final int DLG_ID_LVL_NG		= 998;
	static public final int DLG_ID_OBB_COULD_NOT_DOWNLOAD	= 997;
	static public final int DLG_ID_OBB_COULD_NOT_MOUNT	= 996;
	static public final int DLG_ID_IAB_RESTORE_COMPLETE	= 979;
	static public final int DLG_ID_IAB_RESTORE_FAIL		= 978;
	static public final int DLG_ID_WEB_COULD_NOT_OPEN	= 980;
	static public final int DLG_ID_APP_ERROR	= 1000;
	static public final int DLG_ID_APP_WARNING	= 1001;

	static public final int IAP_NO_RESTORE		= -1;
	static public final int IAP_NO_NONE			= 0;

	static public final int TOUCH_EVENT_BACK		= 1;

	static public final int DOWNLOADER_ST_NONE		= 0;
	static public final int DOWNLOADER_ST_BEGIN		= 1;
	static public final int DOWNLOADER_ST_END		= 2;
	static public final int DOWNLOADER_ST_ERROR		= 1000;

	static public final int ACTIVITY_MAIN			= 0;
	static public final int ACTIVITY_BOOT			= 1;
	static public final int ACTIVITY_LICENSE_CHECKER= 10;
	static public final int ACTIVITY_DOWNLOADER		= 11;
	static public final int ACTIVITY_IN_APP_BILLING	= 12;
	static public final int ACTIVITY_WEB_VIEW		= 13;
	static public final int ACTIVITY_EDIT_TEXT		= 14;

	static public final int ACTIVITY_RESULT_OK		= 100;
	static public final int ACTIVITY_RESULT_ERROR	= 101;

	static public final int ADMOB_ST_NONE			= 0;
	static public final int ADMOB_ST_LOAD_REQUEST	= 1;
	static public final int ADMOB_ST_LOADING		= 2;
	static public final int ADMOB_ST_LOAD_COMPLETE	= 3;
	static public final int ADMOB_ST_SHOWING		= 4;

	static public final int LANG_TYPE_EN			= 0;
	static public final int LANG_TYPE_JA			= 1;

	/**
	 * WebUtil.Open launches an intent for the browser and mailer types; WEB_TYPE_WEB_VIEW falls
	 * through to its error return.
	 */
	static public final int WEB_TYPE_WEB_BROWSER	= 0;
	static public final int WEB_TYPE_MAILER			= 1;
	static public final int WEB_TYPE_WEB_VIEW		= 2;

}
