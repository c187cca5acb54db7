/*
 * Runs a Google Play license check on creation and starts DownloaderActivity only when the license
 * is allowed. onCreate starts a polling thread on run(), then builds a LicenseChecker and calls
 * checkAccess. The callback either sets the shared fields m_iResult and m_isExit, or queues error
 * dialog 998 through AlertDialogUtil. Every 100 ms the thread opens queued dialogs on the UI
 * thread via mHandler. When the exit flag is set or dialog 998 is answered, the thread stops
 * polling and finishes the activity.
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
public class LicenseCheckerActivityTv extends Activity implements Runnable {

	private static final String TAG = "LicenseCheckerActivityTv";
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
	 * Read by run() once polling stops: 100 starts DownloaderActivity, while 101 leads straight to
	 * finish().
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
		// Cleared on each creation, so nothing counts as allowed until allow() stores 100.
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

			// Only one polling thread is started per instance. It runs before checkAccess, so a
			// quick callback is still picked up.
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

   		// Repeats until m_isExit is set by allow() or by answering dialog 998; a pass either opens
   		// a pending dialog or checks for an answer.
   		while (!m_isExit) {

   			//====================================================
   			// AlertDialog
   			//====================================================

   			try {

   				//----------------------------------------------------
   				// AlertDialog Open
   				//----------------------------------------------------

				if (AlertDialogUtil.GetRequest() != 0) {	// open

					// A finishing activity gets no dialog, and the pending request is kept, so it
					// is seen again on the next pass.
					if (this.isFinishing()) {
						LOG.i(TAG,"[warning] dialog: open - skip");
					}
					else {

						// このタイミングで、フラグを下さないと、あとで二度以上呼ばれることがある
						AlertDialogUtil.SetRequest(0);

						// Binds the utility to this activity again right before the dialog is
						// built.
						AlertDialogUtil.Init(this);

						LOG.i(TAG,"mHandler.post");

						// View work has to run on the UI thread, so opening is posted through the
						// Handler created in onCreate.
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

					// -1 is treated as unanswered; any other value means a button was pressed, so
					// the dialog is closed and the saved ID handled.
					if (AlertDialogUtil.GetResult() != -1) {

						AlertDialogUtil.Close();

						// Button 処理の後に、GetID()を呼ぶ場合は、
						// 先に ID を保存しておく

						switch (iID) {

						// ライセンスエラーのダイアログ
						case 998:

							// ダイアログを閉じたら終了 -> アプリ終了
							m_iResult = 101;
							// Example: dontAllow queues ID 998, and when the user presses either
							// button the result leaves -1, so this stores 101 and stops the loop.
							// run() then finishes without the next activity.
							m_isExit = true;

							break;
						}
					}
				}

   			} catch (Exception e) {
   				// Errors in a pass are logged, and polling continues.
   				LOG.e(TAG,"Exception: ");
   			}

			//====================================================
			// sleep
			//====================================================

   			try {
   				// Sets the reaction time: a callback's flag is noticed after at most one 100 ms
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

   		// 100 is written only by allow(), so denials and errors never open the downloader.
   		if (m_iResult == 100) {

   			GotoNextActivity();
   		}

   		// Reached in every outcome and called from the worker thread; on an allow,
   		// DownloaderActivity was started just before.
   		this.finish();

   	}	// public void run() {

	 /** kick off the next activity */
    private void GotoNextActivity() {

        Intent intent = new Intent(this, DownloaderActivity.class);
        // Launches DownloaderActivity under request code 11.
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

    	 // Logs whether this pause is a real close or a temporary one.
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

		// Releases the checker created in onCreate, after the base teardown.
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
		
		// Returns immediately; the license answer comes back later through the callback below.
		mChecker.checkAccess(mLicenseCheckerCallback);
	}
	
    /**
     * None of these methods touch views: they set fields or queue dialog 998, and the polling
     * thread acts on them.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

        /**
         * The result is stored before the exit flag, so the loop cannot stop while m_iResult is
         * still 101.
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

            // Queues dialog 998 and appends the reason to the title, so a reason of 5 shows the
            // title followed by " (5)". Ending now waits for the user's answer.
            AlertDialogUtil.OpenRequest(998, 0,
					android.R.drawable.ic_dialog_alert,
					strBtnOK, strBtnCancel, strTitle + " ("+policyReason+")", strMsg);
        }

        /**
         * Error codes share dialog 998 with denials, so answering it also stops without moving on.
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
