/*
 * Checks that the expansion file is at its OBB path with the expected size, then either starts the
 * game screen or shows the could-not-download dialog and ends. onCreate runs the check or queues
 * the dialog through AlertDialogUtil, then starts a worker running run(). The worker posts queued
 * dialogs to the main thread; once its loop ends it starts GL2JNIActivity on success and finishes
 * either way. m_isExit and m_iResult are shared between onCreate and the worker.
 */
package com.galdarel.adv_ppp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.renvetro.hatou_trial.R;
import com.galdarel.silver_arrow.AlertDialogUtil;
import com.galdarel.silver_arrow.Define;
import com.galdarel.silver_arrow.LOG;
import com.galdarel.silver_arrow.StorageUtil;

import java.io.File;

/**
 * Expansion file check, started by the license checker once the license is allowed. With the
 * expansion file in place the game screen starts; otherwise dialog 997 ends the app. Play's
 * expansion-file delivery is not part of this source.
 */
public class DownloaderActivity extends Activity implements Runnable {

	private static final String TAG = "DownloaderActivity";

	private Thread mThread = null;
	/**
	 * Made on the main thread in onCreate, so runnables the worker posts run on the thread where
	 * dialogs can be shown.
	 */
	private Handler mHandler = null;

	/**
	 * Loop condition of run: set true by onCreate on success, or by the worker once the OBB dialog
	 * is answered.
	 */
	private boolean m_isExit = false;
	/** Only ACTIVITY_RESULT_OK starts GL2JNIActivity. */
	private int m_iResult = Define.ACTIVITY_RESULT_ERROR;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		LOG.i(TAG,"onCreate ----------------------------------------");

		super.onCreate(savedInstanceState);

		m_isExit  = false;
		m_iResult = Define.ACTIVITY_RESULT_ERROR;

		if (mHandler == null)
			mHandler = new Handler();

		AlertDialogUtil.Init(this);
		StorageUtil.Init(this);

		// On success m_isExit is already true when the worker starts, so its loop never runs and
		// it goes straight to the game screen.
		if (expansionFilesDelivered()) {
			m_iResult = Define.ACTIVITY_RESULT_OK;
			m_isExit  = true;
		}
		else {
			AlertDialogUtil.OpenRequest(Define.DLG_ID_OBB_COULD_NOT_DOWNLOAD, Define.DLG_TYPE_OK,
					android.R.drawable.ic_dialog_alert,
					getString(R.string.app_btn_ok), getString(R.string.app_btn_cancel),
					getString(R.string.downloader_alert_title), getString(R.string.downloader_alert_msg_failed));
		}

		if (mThread == null) {
			mThread = new Thread(this);
			mThread.start();
		}
	}

	/** The expansion file is at the OBB path with the size this build expects. */
	private boolean expansionFilesDelivered() {

		String strOBB = StorageUtil.GetExt1OBBPath_Src(BuildSettings.OBB_IS_DEFAULT_PATH, getPackageName(), BuildSettings.OBB_FILE_0);
		File file = new File(strOBB);

		LOG.i(TAG,"    OBB: [" + strOBB + "] " + file.length() + " bytes");

		// A missing file, a directory or a file one byte short all give false.
		return file.isFile() && file.length() == BuildSettings.OBB_SIZE_0;
	}

	public void run() {

		LOG.i(TAG,"run");

		while (!m_isExit) {

			try {
				if (AlertDialogUtil.GetRequest() != 0) {	// open

					if (this.isFinishing()) {
						LOG.i(TAG,"[warning] dialog: open - skip");
					}
					else {
						// Cleared before posting so the next pass does not post Open a second
						// time.
						AlertDialogUtil.SetRequest(0);
						AlertDialogUtil.Init(this);

						LOG.i(TAG,"mHandler.post");

						mHandler.post(new Runnable() {
							public void run() {
								AlertDialogUtil.Open();
							}
						});
					}
				}
				else {

					int iID = AlertDialogUtil.GetID();

					if (AlertDialogUtil.GetResult() != -1) {

						AlertDialogUtil.Close();

						switch (iID) {

						// Either answer to the OBB dialog ends the app without the game screen.
						case Define.DLG_ID_OBB_COULD_NOT_DOWNLOAD:

							m_iResult = Define.ACTIVITY_RESULT_ERROR;
							m_isExit = true;

							break;
						}
					}
				}

			} catch (Exception e) {
				LOG.e(TAG,"Exception: ");
			}

			try {
				Thread.sleep(100);
			} catch (Exception e) {
				LOG.e(TAG,"Exception: ");
			}
		}

		LOG.i(TAG,"run - exit");

		if (m_iResult == Define.ACTIVITY_RESULT_OK) {

			Intent intent = new Intent(this, GL2JNIActivity.class);
			startActivityForResult(intent, Define.ACTIVITY_MAIN);
		}

		this.finish();
	}
}
