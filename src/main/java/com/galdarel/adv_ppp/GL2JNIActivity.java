/*
 * Hosts a native GL renderer and drives it from a background thread. onCreate builds the GL view
 * with a movie layer on top, initialises the helper utilities, starts the thread and mounts the
 * expansion file when one is configured. While the activity is active, each pass of run requests a
 * render and then polls request flags held by the helper classes (dialog, text entry, web, movie,
 * network). It posts UI work to mHandler because the loop runs off the UI thread. Lifecycle
 * callbacks forward pause, resume and destroy to GL2JNILib, register and release receivers, the
 * wake lock and the accelerometer, and hold resume work back while the lock screen is up.
 */
package com.galdarel.adv_ppp;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.renvetro.hatou_trial.R;
import com.galdarel.silver_arrow.AlertDialogUtil;
import com.galdarel.silver_arrow.Define;
import com.galdarel.silver_arrow.EditTextUtil;
import com.galdarel.silver_arrow.KeychainUtil;
import com.galdarel.silver_arrow.LOG;
import com.galdarel.silver_arrow.StorageUtil;
import com.galdarel.silver_arrow.VibratorUtil;
import com.galdarel.silver_arrow.WebUtil;
import com.galdarel.silver_arrow.movie.MoviePlayer;
import com.galdarel.silver_arrow.net.CNETManager;
import com.galdarel.silver_arrow.os.AppInfo;

import java.util.List;

//---------------------------------------------------------------------------
public class GL2JNIActivity extends Activity implements Runnable, SensorEventListener, SurfaceHolder.Callback {
//---------------------------------------------------------------------------
    private static final String TAG = "GL2JNIActivity";
    private GL2JNIView mView;
    private Thread mThread = null;
    private Handler mHandler = null;
    private PowerManager pm;
    private PowerManager.WakeLock lock;
    private SensorManager manager;
    /**
     * Set true at the end of onResume and false in onPause; while false, the render thread neither
     * renders nor polls requests, and sleeps a second per pass instead.
     */
    private boolean m_bActive = false;
    /**
     * Tracks whether mReceiverLockScreen is registered, so onResume registers it only once and
     * onPause unregisters it only when it is held.
     */
    private boolean m_bReceiverLockScreen = false;
    /**
     * Set when onResume finds the keyguard showing, so onResume_Core is deferred to the unlock
     * receiver; surfaceChanged also skips movie preparation while it is set.
     */
    private boolean m_bLockScreen = false;
    /**
     * Tracks whether mReceiverBattery is registered; onResume_Core registers it only when this is
     * false, and onPause unregisters it only when this is true.
     */
    private boolean m_bReceiverBattery = false;
    /**
     * Tracks whether lock currently holds a wake lock, so onResume_Core acquires only once and
     * onStop releases only what was acquired.
     */
    private boolean m_bWakeLock = false;
    /**
     * Keeps OBB_Mount from issuing a second mount request for the life of this instance.
     */
    private boolean m_bOBBMount = false;
    static GL2JNIActivity me = null;
    
    @Override protected void onCreate(Bundle savedInstanceState) {
        LOG.i(TAG, "onCreate ----------------------------------------");
        super.onCreate(savedInstanceState);
        me = this;
        // Asks for a translucent window surface before any view is attached.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mView = new GL2JNIView(getApplication());
        //---
        setContentView(mView);
        mView.setVisibility(View.VISIBLE);
        // The movie player is given the configured OBB file name, and this activity becomes its
        // surface callback so surfaceChanged can prepare playback. Its layout is then added over
        // the GL view, filling the window.
        MoviePlayer.Init(this, BuildSettings.OBB_FILE_0);
        MoviePlayer.m_Holder.addCallback(this);
        addContentView(MoviePlayer.m_Layout, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT));
        //---
        AppInfo.Init(this);
        // onCreate runs on the UI thread, so the handler is bound to it, and runnables posted from
        // the render thread execute there. The thread starts before the utilities below are
        // initialised. This is harmless because m_bActive is still false, so the loop only sleeps
        // until onResume.
        if (mHandler == null) mHandler = new Handler();
        if (mThread  == null) { mThread = new Thread(this); mThread.start(); }
        StorageUtil.Init(this);
        KeychainUtil.Init(this);
        AlertDialogUtil.Init(this);
        EditTextUtil.Init(this);
        WebUtil.Init(this);
        VibratorUtil.Init(this);
        CNETManager.Init(this);
        // WakeLock
        pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // Accelerometer
        manager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // OBB
        if (BuildSettings.OBB_FILE_0 != null) OBB_Mount();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) { LOG.i(TAG, "onActivityResult"); super.onActivityResult(requestCode, resultCode, data); }
    @Override protected void onRestart() { LOG.i(TAG, "onRestart ---------------------------------------"); super.onRestart(); }
    @Override protected void onStart() { LOG.i(TAG, "onStart");
        super.onStart();
    }
    /**
     * If the keyguard is showing, the receiver for ACTION_USER_PRESENT is registered once and the
     * resume work waits for unlock. m_bActive becomes true in both branches, so rendering restarts
     * even behind the lock screen.
     */
    @Override protected void onResume() { LOG.i(TAG, "onResume"); super.onResume();
        KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            LOG.i(TAG, "    lock-screen: status=enabled");
            if (m_bReceiverLockScreen == false) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_USER_PRESENT);
                registerReceiver(mReceiverLockScreen, intentFilter);
                m_bReceiverLockScreen = true;
            }
            m_bLockScreen = true;
        }
        else {
            LOG.i(TAG, "    lock-screen: status=disabled");
            onResume_Core();
        }
        m_bActive = true;
    }
    /**
     * Holds the resume work that must wait until the screen is unlocked: native resume, the
     * battery receiver, the wake lock, accelerometer updates and restoring an interrupted movie.
     * The flag checks let the unlock receiver call it after onResume without registering the
     * receiver or acquiring the wake lock twice.
     */
    private void onResume_Core() {
        GL2JNILib.onResume();
        if (m_bReceiverBattery == false) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(mReceiverBattery, filter);
            m_bReceiverBattery = true;
        }
        // WakeLock
        if (m_bWakeLock == false) {
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while the game runs;
            // onStop releases it.
            lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
            lock.acquire();
            m_bWakeLock = true;
        }
        // Accelerometer
        List<Sensor> sensors = manager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// Only the first accelerometer is used; with none present no listener is registered and
		// native code never receives accelerometer values.
		if (0 < sensors.size()) {
    		Sensor s = sensors.get(0);
    		manager.registerListener(this, s, SensorManager.SENSOR_DELAY_UI);
    	}
        // A nonzero return is treated as a movie to continue, so the UI thread shows the movie
        // layer, hides the GL view and marks it playing.
        if (MoviePlayer.Resume() != 0) {
        	mHandler.post(new Runnable() {
        		public void run() {
        			MoviePlayer.SetVisible(true);
        			mView.setVisibility(View.INVISIBLE);
        			MoviePlayer.SetPlaying(1);
        		}
        	});        	
        }
    }

    /**
     * The loop ends only through the native exit request. When inactive it skips everything below,
     * so requests raised meanwhile wait until the next resume.
     */
    @Override public void run() { LOG.i(TAG, "run");
    while (true) {
        if (m_bActive == true) mView.requestRender();
        else {
            try { Thread.sleep(1000); }
            catch(Exception e) { LOG.e(TAG, "Exception: " + e.getMessage()); }
            continue;
        }
        //---
        if (GL2JNILib.getExitRequest() != 0) {
            finish();
            return;
        }
//*************************** doEvents [start] ****************************************
        //---------- dialog - open ----------
        try {
            // The request is cleared before posting, so each request opens exactly one dialog.
            // While finishing, the request is left set and nothing opens. Init is rerun with this
            // activity before each open, and Open itself runs on the UI thread.
            if (AlertDialogUtil.GetRequest() != 0) {
                if (isFinishing() == true) { LOG.i(TAG, "[warning] dialog: open - skip"); }
                else {
                AlertDialogUtil.SetRequest(0);
                AlertDialogUtil.Init(this);	// prepare
                LOG.i(TAG, "mHandler.post");
                mHandler.post(new Runnable() { public void run() {
                    AlertDialogUtil.Open();
                }});
                }
            }
            else {
                //---------- dialog - close ----------
                int iID = AlertDialogUtil.GetID();
                // A result of -1 means the open dialog has not been answered. Once it has, native
                // code receives the result and the dialog is closed. The OBB-mount and app-error
                // IDs then always finish the activity, while the quit dialog finishes it only when
                // the result is 0.
                int iResult = AlertDialogUtil.GetResult();
                if (iResult != -1) {
                    GL2JNILib.dialogOnClose(iResult);
                    AlertDialogUtil.Close();
                    switch (iID) {
                        case Define.DLG_ID_OBB_COULD_NOT_MOUNT:
                        case Define.DLG_ID_APP_ERROR:
            				finish();
                            break;
                        case Define.DLG_ID_APP_QUIT:
                        	if (iResult == 0) finish();
                            break;
                    }
                }
            }
        }
        catch (Exception e) { LOG.e(TAG, "Exception: " + e.getMessage()); }
        //---------- edit-text ----------
        if (EditTextUtil.GetActive() == 2) EditTextUtil.SetActive(0);
        // The request is cleared first so one request launches one text activity, which receives
        // the type, maximum and default text as extras.
        if (EditTextUtil.GetRequest() != 0) {
            EditTextUtil.SetRequest(0);
            Intent intent = new Intent(this, EditTextActivity.class);
            intent.putExtra("Type", EditTextUtil.GetType());
            intent.putExtra("Max", EditTextUtil.GetMax());
            intent.putExtra("Default", EditTextUtil.GetDefault());
            startActivityForResult(intent, Define.ACTIVITY_EDIT_TEXT);
            // make a flag - active
            LOG.i(TAG, "    edit-text: pre-active.");
            EditTextUtil.SetActive(1);
        }
        //---------- web - open ----------
        if (WebUtil.GetRequest() != 0) {
            WebUtil.SetRequest(0);
            // The web-view type opens the in-app activity. Other types go through WebUtil.Open,
            // and on a nonzero return an OK alert is queued; this loop opens it on a later pass
            // through the dialog request.
            if (WebUtil.GetType() == Define.WEB_TYPE_WEB_VIEW) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("URL", WebUtil.GetURL());
                startActivityForResult(intent, Define.ACTIVITY_WEB_VIEW);
            }
            else {
                if (WebUtil.Open() != 0) {
                    String strBtnOK     = getString(R.string.app_btn_ok);
                    String strBtnCancel = getString(R.string.app_btn_cancel);
                    String strTitle     = getString(R.string.app_web_alert_title);
                    String strMsg       = getString(R.string.app_web_alert_msg);
                    AlertDialogUtil.OpenRequest(Define.DLG_ID_WEB_COULD_NOT_OPEN, Define.DLG_TYPE_OK, android.R.drawable.ic_dialog_alert, strBtnOK, strBtnCancel, strTitle, strMsg);
                }
            }
        }

        // Movie requests and skip handling are polled here on every active pass.
        Movie_run(); // movie

        //---------- cnet-manager submit ----------
        if (CNETManager.GetRequest() != 0) {
            CNETManager.SetRequest(0);
            CNETManager.jExecCommand();
        }
//*************************** doEvents [end] ****************************************
    }
    }

    @Override protected void onPause() {
        if (isFinishing() == true) LOG.i(TAG, "onPause (finishing)");
        else LOG.i(TAG, "onPause");
        super.onPause();
        // Native pause is forwarded on every pause, whether or not onResume_Core ran for the
        // matching resume.
        GL2JNILib.onPause();
        //---
        if (m_bReceiverLockScreen == true) {
            unregisterReceiver(mReceiverLockScreen);
            m_bReceiverLockScreen = false;
        }
        if (m_bReceiverBattery == true) {
            unregisterReceiver(mReceiverBattery);
            m_bReceiverBattery = false;
        }
        MoviePlayer.Pause();
        //---
        m_bActive = false; 
        // When finishing, or when an unanswered OBB-mount or app-error dialog is pending, the task
        // is sent to the back instead of staying visible behind the dialog.
        if (isFinishing() == true) {
            LOG.i(TAG, "    kill process (finishing)");
            moveTaskToBack(true);
        }
        else if (AlertDialogUtil.GetResult() == -1) {
            switch(AlertDialogUtil.GetID()) {
                case Define.DLG_ID_OBB_COULD_NOT_MOUNT:
                case Define.DLG_ID_APP_ERROR:
                    LOG.i(TAG, "    kill process (before finishing)");
                    moveTaskToBack(true);
                    break;
            }
        }
    }
    @Override protected void onStop() { LOG.i(TAG, "onStop");
        super.onStop();
        // The accelerometer listener and the wake lock are released at stop, not at pause, so both
        // stay active while the activity is only partly covered.
        manager.unregisterListener(this);
        if (m_bWakeLock == true) {
            lock.release();
            m_bWakeLock = false;
        }
        // Moves the text-entry state from 1 to 2 once the text activity has covered this one,
        // which lets the render loop reset it to 0 later.
        if (EditTextUtil.GetActive() == 1) { LOG.i(TAG, "    edit-text: active."); EditTextUtil.SetActive(2); }
    }
    @Override protected void onDestroy() {
        LOG.i(TAG, "onDestroy");
        super.onDestroy();
        // After native teardown, System.exit ends the whole process, so static state such as
        // MoviePlayer's is not carried into a later launch.
        GL2JNILib.onDestroy();
        //---
        System.exit(0);
    }
    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        // On key release, Back goes to native code as TOUCH_EVENT_BACK. When isExit is nonzero, a
        // quit confirmation is queued first and the event is still forwarded. Media play/pause and
        // D-pad keys pass their raw key code with 1 for release and 0 for press. Handled keys
        // return true; all other keys and actions fall through to the default dispatch, including
        // the Back press itself.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            int iKeyCode = event.getKeyCode();
            switch(iKeyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (GL2JNILib.isExit() == 0) {
                        LOG.i(TAG, "dispatchKeyEvent = [KEYCODE_BACK]");
                        GL2JNILib.onKeyEvent(Define.TOUCH_EVENT_BACK);
                    }
                    else {
                        LOG.i(TAG, "dispatchKeyEvent = [KEYCODE_BACK] - exit");
                        String strBtnOK     = getString(R.string.app_btn_ok);
                        String strBtnCancel = getString(R.string.app_btn_cancel);
                        String strTitle     = getString(R.string.app_quit_alert_title);
                        String strMsg       = getString(R.string.app_quit_alert_msg);
                        AlertDialogUtil.OpenRequest(Define.DLG_ID_APP_QUIT, Define.DLG_TYPE_OK_CANCEL, android.R.drawable.ic_dialog_info, strBtnOK, strBtnCancel, strTitle, strMsg);
                        GL2JNILib.onKeyEvent(Define.TOUCH_EVENT_BACK);
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    GL2JNILib.onKeyEventExt(iKeyCode, 1); // BTN-UP
                    break;
                default:
                    return super.dispatchKeyEvent(event);
            }
        }
        else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int iKeyCode = event.getKeyCode();
            switch(iKeyCode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    GL2JNILib.onKeyEventExt(iKeyCode, 0); // BTN-DOWN
                    break;
                default:
                    return super.dispatchKeyEvent(event);
            }
        }
        else {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    //---------- BroadcastReceiver: battery ----------
    private BroadcastReceiver mReceiverBattery = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // The percentage uses integer division and truncates; for example, level 45 with
                // scale 50 gives 4500 / 50 = 90.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                GL2JNILib.setBatteryLevel(level * 100 / scale);
            }
        }
    };
    
    //---------- BroadcastReceiver: lock-screen ----------
    private BroadcastReceiver mReceiverLockScreen = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            LOG.i(TAG, "    lock-screen: unlock");
            // Runs the deferred resume work only if onResume actually deferred it, then clears the
            // flag so a later unlock broadcast does not repeat it.
            if (m_bLockScreen == true) {
                onResume_Core();
                m_bLockScreen = false;
            }
        }
    };

    //---------- prepare - movie player ----------
    @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { 
        // Skips preparing the movie while the lock screen defers resume; otherwise Prepare is
        // posted to the UI thread.
        if (m_bLockScreen == true) LOG.i(TAG, "surfaceChanged - skip");
        else {
            LOG.i(TAG, "surfaceChanged");
            mHandler.post(new Runnable() {
                public void run() {
                    MoviePlayer.Prepare();
                }
            });
        }
    }
    @Override public void surfaceCreated(SurfaceHolder holder) { LOG.i(TAG, "surfaceCreated"); }
    @Override public void surfaceDestroyed(SurfaceHolder holder) { LOG.i(TAG, "surfaceDestroyed"); }
        
    //---------- movie ----------
    private void Movie_run() {
        try {
            // A shown movie advances one frame per loop pass. SKIP_OK posts a stop and restores
            // the GL view on the UI thread. SKIP_CANCEL resets the result to 0 so it is handled
            // only once. A hidden movie with a pending request clears the flag and posts all setup
            // to the UI thread.
            if (MoviePlayer.GetVisible() == true) {
                if (MoviePlayer.IsShown() == true) {
                    MoviePlayer.FrameMove();
                    switch (MoviePlayer.GetSkipResult()) {
                        case MoviePlayer.SKIP_OK:
                        mHandler.post(new Runnable() {
                            public void run() {
                                MoviePlayer.Stop();
                                mView.setVisibility(View.VISIBLE);
                                MoviePlayer.SetVisible(false);
                            }
                        });
                        break;
                        case MoviePlayer.SKIP_CANCEL:
                        MoviePlayer.SetSkipResult(0);
                        break;
                    }
                }
            }
            else {
                if (MoviePlayer.GetRequest() != 0) {
                    MoviePlayer.SetRequest(0);
                    LOG.i(TAG, "mHandler.post");
                    mHandler.post(new Runnable() {
                        public void run() {
                            // Screen margins from native code are applied before the movie is
                            // shown, so it lines up with the rendered area, and then the GL view
                            // is hidden.
                            MoviePlayer.SetMargin(GL2JNILib.getScreenMarginL(), GL2JNILib.getScreenMarginT(), GL2JNILib.getScreenMarginR(), GL2JNILib.getScreenMarginB());
                            MoviePlayer.SetVisible(true);
                            mView.setVisibility(View.INVISIBLE);
                            // On natural completion, any open skip dialog is closed, the GL view
                            // returns, and the player is stopped.
                            MoviePlayer.m_MediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override public void onCompletion(MediaPlayer mp) {
                                    LOG.i(TAG, "    movie: onCompletion");
                                    MoviePlayer.CloseSkipDialog();
                                    mView.setVisibility(View.VISIBLE);
                                    MoviePlayer.SetVisible(false);
                                    MoviePlayer.Stop();
                                }
                            });
                            MoviePlayer.m_View.setOnTouchListener(new View.OnTouchListener() {
                                @Override public boolean onTouch(View v, MotionEvent event) {
                                    LOG.i(TAG, "    movie: onTouch");
                                    // ignore touches during the first frames of the movie
                                    if (MoviePlayer.m_MovieFrameCount >= 10L && event.getAction() == MotionEvent.ACTION_DOWN) {
                                        switch (MoviePlayer.GetSkipType()) {
                                            case 0:
                                            LOG.i(TAG, "    movie: onTouch: skip = disabled");
                                            break;
                                            case 1:
                                            LOG.i(TAG, "    movie: onCompletion");
                                            MoviePlayer.CloseSkipDialog();
                                            mView.setVisibility(View.VISIBLE);
                                            MoviePlayer.SetVisible(false);
                                            MoviePlayer.Stop();
                                            break;
                                            case 2:
                                            if (BuildSettings.OBB_FILE_0 == null) MoviePlayer.OpenSkipDialog(StorageUtil.GetExt1Path());
                                            else MoviePlayer.OpenSkipDialog(StorageUtil.GetExt1OBBPath(0));
                                            break;
                                        }
                                    }
                                    return true;
                                }
                            });
                            // Playback starts only after both listeners are attached, so neither
                            // completion nor early touches are missed.
                            MoviePlayer.Play();
                        }
                    });
                }
            }
        }
        catch (Exception e) { LOG.e(TAG, "Exception: " + e.getMessage()); }
    }

// Accelerometer
    @Override public void onAccuracyChanged(Sensor sensor, int accuracy) { }
    @Override public void onSensorChanged(SensorEvent event) {
        // The three axis values are forwarded unchanged on the sensor thread's callback.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) GL2JNILib.setAccelerometerValue(event.values[0], event.values[1], event.values[2]);
    }

// OBB
    private void OBB_Mount() {
        // mountObb is asynchronous: this only issues the request, with a null key. The outcome
        // arrives through obbStateChangeListener, and the flag prevents a second request.
        if (!this.m_bOBBMount) {
            String strOBB = StorageUtil.GetExt1OBBPath_Src(true, getPackageName(), BuildSettings.OBB_FILE_0);
            StorageManager storageMgr = (StorageManager)getSystemService(Context.STORAGE_SERVICE);
            storageMgr.mountObb(strOBB, null, obbStateChangeListener);
            LOG.i(TAG, "    OBB: mount [" + strOBB + "]");
            this.m_bOBBMount = true;
        }
    }
    private OnObbStateChangeListener obbStateChangeListener = new OnObbStateChangeListener() {
        public void onObbStateChange (String path, int state) {
            // On success the mounted path is stored in OBB slot 0, which the movie skip dialog
            // later reads.
            if (state == OnObbStateChangeListener.MOUNTED) {
                StorageManager stmgr = (StorageManager)getSystemService(Context.STORAGE_SERVICE);
                String mountPath = stmgr.getMountedObbPath (path);
                StorageUtil.SetExt1OBBPath(0, mountPath);
                LOG.i(TAG, "    OBB: mount - complete [" + mountPath + "]");
            }
            else if (state == OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT) {
                String strBtnOK     = getString(R.string.app_btn_ok);
                String strBtnCancel = getString(R.string.app_btn_cancel);
                String strTitle     = getString(R.string.app_obb_alert_title);
                String strMsg       = getString(R.string.app_obb_alert_msg_could_not_mount);
                LOG.i(TAG, "[error] OBB: mount - ERROR_COULD_NOT_MOUNT");
                AlertDialogUtil.OpenRequest(Define.DLG_ID_OBB_COULD_NOT_MOUNT, Define.DLG_TYPE_OK, android.R.drawable.ic_dialog_alert, strBtnOK, strBtnCancel, strTitle, strMsg);
            }
            else {
                // Any other state uses the same dialog ID, so it also ends the activity, and
                // appends the state number to the title; state 23, for example, shows as title + "
                // (23)".
                String strBtnOK     = getString(R.string.app_btn_ok);
                String strBtnCancel = getString(R.string.app_btn_cancel);
                String strTitle     = getString(R.string.app_obb_alert_title);
                String strMsg       = getString(R.string.app_obb_alert_msg_unknown);
                LOG.i(TAG, "    OBB: state = " + state + ".");
                AlertDialogUtil.OpenRequest(Define.DLG_ID_OBB_COULD_NOT_MOUNT, Define.DLG_TYPE_OK, android.R.drawable.ic_dialog_alert, strBtnOK, strBtnCancel, strTitle + " (" + state + ")", strMsg);
            }
        }
    };
}
//---------------------------------------------------------------------------
