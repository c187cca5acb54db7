/*
 * Runs a Google Play license check when the screen is created, and moves on to DownloaderActivity
 * only if the license is allowed. onCreate starts a worker thread running run(), then builds a
 * LicenseChecker and calls checkAccess. The callback answers in one of two ways: it writes the
 * shared fields m_iResult and m_isExit, or it queues an error dialog through AlertDialogUtil. The
 * worker polls every 100 ms and shows queued dialogs on the UI thread through mHandler. It ends
 * its loop when the exit flag is set or dialog 998 is answered, then finishes the activity.
 */
package com.galdarel.adv_ppp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.renvetro.hatou_trial.R;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.galdarel.silver_arrow.AlertDialogUtil;
import com.galdarel.silver_arrow.LOG;

/**
 * アプリケーションライセンス処理
 * <p>
 */
public class LicenseCheckerActivity extends Activity implements Runnable {

	private static final String TAG = "LicenseCheckerActivity";
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private LicenseChecker mChecker;

	/** スレッド */
	private Thread mThread = null;

	/** UI スレッドにアクセス */
	private Handler mHandler = null;

	/* ************************************************ *
	 * 共通変数
	 * ************************************************ */

	/** スレッド終了処理 */
	private boolean m_isExit = false;

	/**
	 * Outcome that run() reads after its loop: 100 means the license was allowed and
	 * DownloaderActivity is started, while 101 means the activity only finishes.
	 */
	private int      m_iResult = 101;

	/* ************************************************ *
	 * Activity
	 * ************************************************ */

	@Override
    public void onCreate(Bundle savedInstanceState) {

		LOG.i(TAG,"onCreate ----------------------------------------");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.licensing);

        //----------------------------------------------------
        // 変数の初期化
        //----------------------------------------------------

		m_isExit  = false;
		// Reset on every creation, so the activity counts as not allowed until allow() sets 100.
		m_iResult = 101;

        //----------------------------------------------------
        // Main Thread (UI Thread)
        //----------------------------------------------------

        if (mHandler == null)
        	mHandler = new Handler();

        //----------------------------------------------------
        // スレッドを生成
        //----------------------------------------------------

		if (mThread == null) {

			// The null check means one instance starts a single polling thread. It is started
			// before the check, so it is already polling when a callback sets a flag or queues a
			// dialog.
			mThread = new Thread(this);
			mThread.start();
		}

		//====================================================
		// Setup AlertDialogUtil
		//====================================================

		AlertDialogUtil.Init(this);

		//----------------------------------------------------
		// LicenseChecker
		//----------------------------------------------------

		String deviceId = Settings.Secure.getString(
				getContentResolver(), Settings.Secure.ANDROID_ID);

		// Construct the LicenseCheckerCallback. The library calls this when done.
		mLicenseCheckerCallback = new MyLicenseCheckerCallback();

		ObbDownloaderService mDownloaderService = new ObbDownloaderService();
		
		// Construct the LicenseChecker with a Policy.
		mChecker = new LicenseChecker(
				this, new ServerManagedPolicy(this,
						new AESObfuscator(mDownloaderService.getSALT(), getPackageName(), deviceId)), 
						mDownloaderService.getPublicKey());

		//----------------------------------------------------
		// ライセンス確認
		//----------------------------------------------------

		doCheck();

 	}

	/* ************************************************ *
	 * Thread
	 * ************************************************ */

	public void run() {

		LOG.i(TAG,"run");

   		// Loops until allow() or the answer to dialog 998 sets m_isExit; each pass handles at most
   		// one open or close step.
   		while (!m_isExit) {

   			//====================================================
   			// AlertDialog
   			//====================================================

   			try {

   				//----------------------------------------------------
   				// AlertDialog Open
   				//----------------------------------------------------

				if (AlertDialogUtil.GetRequest() != 0) {	// open

					// While finishing, the dialog is not shown and the request stays set, so it is
					// seen again on the next pass.
					if (this.isFinishing()) {
						LOG.i(TAG,"[warning] dialog: open - skip");
					}
					else {

						// このタイミングで、フラグを下さないと、あとで二度以上呼ばれることがある
						AlertDialogUtil.SetRequest(0);

						// Re-binds the utility to this activity just before opening, so the dialog
						// is built on this activity.
						AlertDialogUtil.Init(this);

						LOG.i(TAG,"mHandler.post");

						// Dialogs must be shown on the UI thread, so the open is posted to the
						// Handler made in onCreate rather than called from this worker thread.
						mHandler.post(new Runnable() {
							public void run() {
								AlertDialogUtil.Open();
							}
						});
					}
				}

				//----------------------------------------------------
				// AlertDialog Close
				//----------------------------------------------------

				else {

					int iID = AlertDialogUtil.GetID();

					// The loop takes -1 to mean no button answer yet; any other value closes the
					// dialog and acts on the ID saved above.
					if (AlertDialogUtil.GetResult() != -1) {

						AlertDialogUtil.Close();

						// Button 処理の後に、GetID()を呼ぶ場合は、
						// 先に ID を保存しておく

						switch (iID) {

						// ライセンスエラーのダイアログ
						case 998:

							// ダイアログを閉じたら終了 -> アプリ終了
							m_iResult = 101;
							// Example: applicationError queues ID 998, and once a button is
							// pressed the result is no longer -1, so this sets 101 and ends the
							// loop. Either button leads here, since the result value itself is not
							// checked.
							m_isExit = true;

							break;
						}
					}
				}

   			} catch (Exception e) {
   				// An exception in one pass is only logged, and the loop keeps polling.
   				LOG.e(TAG,"Exception: ");
   			}

			//====================================================
			// sleep
			//====================================================

   			try {
   				// Poll interval: a flag set by a callback is acted on after at most one 100 ms
   				// sleep.
   				Thread.sleep(100);
   			} catch (Exception e) {
   				LOG.e(TAG,"Exception: ");
   			}
		}

   		//====================================================
   		// Next Activity
   		//====================================================

		LOG.i(TAG,"run - exit");

   		// Only allow() sets 100, so a denial or an error never reaches the next activity.
   		if (m_iResult == 100) {

   			GotoNextActivity();
   		}

   		// Called in both outcomes, from this worker thread; after an allow, the downloader screen
   		// has already been started.
   		this.finish();

   	}	// public void run() {

	 /** kick off the next activity */
    private void GotoNextActivity() {

        Intent intent = new Intent(this, DownloaderActivity.class);
        // Request code 11 marks this launch of DownloaderActivity.
        startActivityForResult(intent, 11);
    }

	/* ************************************************ *
	 * Activity
	 * ************************************************ */

	/**
	 * Activity のに復帰した場合の処理
	 */
	@Override
	protected void onRestart(){

		LOG.i(TAG,"onRestart ---------------------------------------");

		super.onRestart();
	}

	/**
	 * Activity の開始処理
	 */
	@Override
	protected void onStart () {

		LOG.i(TAG,"onStart");

		super.onStart();
	}

	/**
	 * Activity の再開処理
	 */
	@Override
	protected void onResume() {

		LOG.i(TAG,"onResume");

		super.onResume();
	}

	/**
	 * Activity の中断
	 */
	@Override
	protected void onPause () {

    	 // isFinishing separates a real close from a temporary pause in the log.
    	 if (this.isFinishing())
    		 LOG.i(TAG,"onPause (finishing)");
    	 else
    		 LOG.i(TAG,"onPause");

    	 super.onPause();
	}

	/**
	 * Activity が見えなくなった場合
	 */
	@Override
	protected void onStop () {

		LOG.i(TAG,"onStop");

		super.onStop();
	}

	/* ************************************************ *
	 * Activity
	 * ************************************************ */

	/**
	 * Activity の破棄
	 */
	@Override
	protected void onDestroy(){

		LOG.i(TAG,"onDestroy");

		// The checker built in onCreate is released after the base teardown.
		super.onDestroy();

		// need onDestroy support for license checker library
		mChecker.onDestroy();
	}

	/* ************************************************ *
	 * LicenseCheckerCallback
	 * ************************************************ */
	/**
	 * license check
	 * 
	 * Just call checkAccess.
	 */
	private void doCheck() {
		
		// The check is asynchronous: this returns at once, and the answer arrives later in allow,
		// dontAllow or applicationError.
		mChecker.checkAccess(mLicenseCheckerCallback);
	}
	
    /**
     * The callbacks only set shared fields or queue a dialog, and the polling thread does the
     * rest, so no view is touched here.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

        /**
         * The result is set before the exit flag, so the loop does not end while m_iResult still
         * holds 101.
         */
        public void allow(int policyReason) {

            LOG.i(TAG,"result = OK ("+policyReason+")");

            // 成功 -> アプリ継続
            m_iResult = 100;
            m_isExit = true;
        }

        public void dontAllow(int policyReason) {

            LOG.i(TAG,"result = NG ("+policyReason+")");

			String strBtnOK     = getString(R.string.app_btn_ok);
			String strBtnCancel = getString(R.string.app_btn_cancel);

			String strTitle = getString(R.string.lvl_alert_title);
			String strMsg   = getString(R.string.lvl_alert_msg_dont_allow);

            // Queues dialog 998 with the reason appended to the title; for example, a reason of 5
            // gives the title followed by " (5)". The activity then ends only after the user
            // answers it.
            AlertDialogUtil.OpenRequest(998, 0,
					android.R.drawable.ic_dialog_alert,
					strBtnOK, strBtnCancel, strTitle + " ("+policyReason+")", strMsg);
        }

        /**
         * Library or setup errors use the same ID 998 as a denial, so closing this dialog also
         * ends the activity without moving on.
         */
        public void applicationError(int errorCode) {

            LOG.i(TAG,"result = App error ("+errorCode+")");

			String strBtnOK     = getString(R.string.app_btn_ok);
			String strBtnCancel = getString(R.string.app_btn_cancel);

			String strTitle = getString(R.string.lvl_alert_title);
			String strMsg   = getString(R.string.lvl_alert_msg_application_error);

            AlertDialogUtil.OpenRequest(998, 0,
					android.R.drawable.ic_dialog_alert,
					strBtnOK, strBtnCancel, strTitle + " ("+errorCode+")", strMsg);
        }
    }

}
