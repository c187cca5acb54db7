/*
 * Plays one movie file at a time through a single static MediaPlayer drawn onto a SurfaceView
 * inside a black LinearLayout, and shows a bottom-anchored skip confirmation dialog. Init must run
 * first, because every other method uses the views and player it creates. A caller records a
 * request with OpenRequest, shows the layout, calls Prepare to open and prepare the file, and
 * calls Play to install the listener that starts playback once the player reports it is prepared.
 * Pause and Resume hand the playback position to each other through m_iPosition. Callers learn
 * progress by polling the integer flags for request, playing and skip result.
 */
package com.galdarel.silver_arrow.movie;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galdarel.silver_arrow.LOG;
import com.galdarel.silver_arrow.StorageUtil;

import java.io.FileInputStream;

public final class MoviePlayer implements View.OnTouchListener
{
	final static String TAG = "MoviePlayer";
	
	/**
	 * Set by Init and used to build every view and the dialog.
	 */
	static Context m_hContext = null;

	public static MediaPlayer m_MediaPlayer = null;
	/**
	 * Counts FrameMove calls; Prepare logs it and the prepared listener resets it to 0 when
	 * playback starts.
	 */
	public static long        m_MovieFrameCount = 0;
	/**
	 * Playback position in milliseconds, saved by Pause and applied with seekTo by Resume and by
	 * the prepared listener; Play and Stop reset it to 0.
	 */
	static int         m_iPosition;
	static boolean     m_bVisible = false;
	
	public static LinearLayout m_Layout = null;
	public static SurfaceView  m_View   = null;
	public static SurfaceHolder m_Holder = null;
	
	/**
	 * Null selects the base folder path in GetAbsoluteFileName; any other value selects the OBB
	 * path.
	 */
	static String  m_strOBBFile = null;
	static String  m_strMovieFile = null;
	static float  m_fVol       = 1.0f;
	static int    m_iSkipType = 0;
	/**
	 * Integer flags holding 0 or 1; OpenRequest raises both, and the request flag falls back to 0
	 * only through Init or SetRequest.
	 */
	static int    m_isRequest = 0;
	static int    m_isPlaying = 0;
	/**
	 * Once 1, SetMargin does nothing, so margins are applied at most once per Init.
	 */
	static int    m_isMargin;
	/**
	 * 1 from a successful prepare until the prepared listener clears it; while 1, Prepare returns
	 * early.
	 */
	static int    m_isPrepare;
	
	static Dialog m_Dialog = null;
	/**
	 * 0 means no answer yet; the dialog buttons store SKIP_OK or SKIP_CANCEL.
	 */
	static int m_iSkipResult = 0;
	public static final int SKIP_OK = 1;
	public static final int SKIP_CANCEL = 2;
	
	public MoviePlayer()
	{
	}
	
	public static void Init(Context hContext, String strOBBFile)
	{
		m_hContext = hContext;
		
		m_View = new SurfaceView(m_hContext);
		m_Holder = m_View.getHolder();
		m_MediaPlayer = new MediaPlayer();
		
		m_Layout = new LinearLayout(m_hContext);
		m_Layout.setGravity(Gravity.CENTER_HORIZONTAL);
		m_Layout.setBackgroundColor(Color.BLACK);
		m_Layout.addView(
				m_View,
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
	
		// The layout starts hidden, so Prepare and Resume do nothing until SetVisible(true) is
		// called.
		SetVisible(false);
		
		m_strOBBFile = strOBBFile;
		
		m_isRequest = 0;
		m_isPlaying = 0;
		m_isMargin  = 0;
		m_isPrepare = 0;
		
		m_iSkipResult = 0;
	}
	
	/**
	 * Margins are added to the view's current ones, not substituted for them.
	 */
	public static void SetMargin(int iMarginL, int iMarginT, int iMarginR, int iMarginB)
	{
		if (m_isMargin == 0) {
			LOG.i(TAG , "margin = " +
							"(" + iMarginL + ", " + iMarginT + ", " + iMarginR + ", " + iMarginB + ")");
		
			ViewGroup.LayoutParams lp = m_View.getLayoutParams();
			// The cast depends on the parent LinearLayout having stored its own LayoutParams type,
			// which extends MarginLayoutParams.
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)lp;
			mlp.setMargins(
					mlp.leftMargin   + iMarginL,
					mlp.topMargin    + iMarginT,
					mlp.rightMargin  + iMarginR,
					mlp.bottomMargin + iMarginB);
			m_View.setLayoutParams(mlp);
			
			m_isMargin = 1;
		}
	}
	
	/**
	 * Only records the request and raises the flags; the player is not touched until Prepare and
	 * Play.
	 */
	public static void OpenRequest(String strMovieFile, float fVol, int iSkipType)
	{
		LOG.i(TAG , "OpenRequest");
		
		m_strMovieFile = strMovieFile;
		m_fVol         = fVol;
		m_iSkipType    = iSkipType;
		
		m_isRequest = 1;
		m_isPlaying = 1;
		
		m_iSkipResult = 0;
	}
	
	public static String GetFileName()
	{
		return m_strMovieFile;
	}
	
	/**
	 * For a movie file "a.mp4" with no OBB file, the result is GetExt1Path() followed by
	 * "/base/a.mp4".
	 */
	public static String GetAbsoluteFileName()
	{
		return (m_strOBBFile == null)
				?
				StorageUtil.GetExt1Path() + "/base/" + m_strMovieFile
				:
				StorageUtil.GetExt1OBBPath(0) + "/" + m_strMovieFile;
	}
	
	public static int GetSkipResult()
	{
		return m_iSkipResult;
	}
	
	public static void SetSkipResult(int iResult)
	{
		m_iSkipResult = iResult;
	}
	
	public static int GetRequest()
	{
		return m_isRequest;
	}
	
	public static void SetRequest(int isRequest)
	{
		m_isRequest = isRequest;
	}
	
	public static int GetPlaying()
	{
		return m_isPlaying;
	}
	
	public static void SetPlaying(int isPlaying)
	{
		m_isPlaying = isPlaying;
	}
	
	public static int GetSkipType()
	{
		return m_iSkipType;
	}
	
	public static void FrameMove()
	{
		m_MovieFrameCount++;
	}
	
	public static boolean GetVisible()
	{
		return m_bVisible;
	}
	
	public static void SetVisible(boolean bVisible)
	{
		m_bVisible = bVisible;
		
		// Both the surface and its layout are switched together, so IsShown and Pause follow this
		// setting.
		if (m_bVisible) {
			m_View.setVisibility(View.VISIBLE);
			m_Layout.setVisibility(View.VISIBLE);
			LOG.i(TAG , "    movie: visible");
		}
		else {
			m_View.setVisibility(View.INVISIBLE);
			m_Layout.setVisibility(View.INVISIBLE);
			LOG.i(TAG , "    movie: invisible");
		}
	}
	
	public static boolean IsShown()
	{
		// isShown is true only when the layout and all of its ancestors are visible and it is
		// attached to a window.
		return m_Layout.isShown();
	}
	
	public static void Prepare()
	{
		if (! GetVisible()) {
			LOG.i(TAG , "    movie: prepare - skip (invisible)");
			return;
		}
		
		// Blocks a second prepare until the prepared listener clears m_isPrepare.
		if (m_isPrepare != 0) {
			LOG.i(TAG , "    movie: prepare - skip (still doing)");
			return;
		}
		
		String strFileName = GetAbsoluteFileName();
		LOG.i(TAG , "    movie: prepare [" + strFileName + "]");
		LOG.i(TAG , "        frame = " + m_MovieFrameCount);
	
		FileInputStream fp = null;
		try {
			fp = new FileInputStream(strFileName);
			
			// reset returns the player to the idle state, which setDataSource requires after any
			// earlier file.
			m_MediaPlayer.reset();
			m_MediaPlayer.setDataSource(fp.getFD());
			m_MediaPlayer.setDisplay(m_Holder);
			// Synchronous prepare, so this call blocks until the file is ready or fails.
			m_MediaPlayer.prepare();
			    
			// The stream is closed once prepare has returned, or in the catch below if it failed.
			fp.close();
			
			m_isPrepare = 1;
		}
		catch (Exception e) {
			LOG.e(TAG , "Exception: " + e.getMessage());
			try { if (fp != null) fp.close(); } catch (Exception e2) { }
			// The movie cannot start, so whoever polls GetPlaying learns it has ended.
			SetPlaying(0);
		}
	}
	
	/**
	 * The listener reads m_iPosition when it fires; Play zeroes it here, so playback begins at 0
	 * unless Pause stores a position first.
	 */
	public static void Play()
	{
        m_MediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
    			String strFileName = GetAbsoluteFileName();
    			
    			m_isPrepare = 0;
    			
    			LOG.i(TAG , "    movie: prepared");
    			LOG.i(TAG , "        pos   = " + m_iPosition);
    			LOG.i(TAG , "        frame = " + m_MovieFrameCount);
    			LOG.i(TAG , "        vol   = " + m_fVol);
    			LOG.i(TAG , "    movie: start [" + strFileName + "]");
    			
                m_MediaPlayer.setVolume(m_fVol, m_fVol);
                m_MediaPlayer.seekTo(m_iPosition);
                m_MediaPlayer.start();
        		
        		// Cleared after start so that a later Resume without an intervening Pause seeks to
        		// 0.
        		m_iPosition     = 0;
        		m_MovieFrameCount = 0;
			}
		});
    	
		m_iPosition = 0;
		
		SetPlaying(1);
	}
	
	public static void Stop()
	{
		LOG.i(TAG , "    movie: stop");
        // stop is called only while playing; reset then leaves the player idle, ready for the next
        // Prepare.
        if (m_MediaPlayer.isPlaying()) m_MediaPlayer.stop();
        
		m_iPosition = 0;
        
        m_MediaPlayer.reset();
        
        SetPlaying(0);
        SetSkipResult(0);
	}
	
	/**
	 * Returns 1 after seeking and starting, or 0 when the layout is hidden.
	 */
	public static int Resume()
	{
		if (! GetVisible()) {
			LOG.i(TAG , "    movie: replay - skip (invisible)");
			return 0;
		}
		
		LOG.i(TAG , "    movie: replay (pos = " + m_iPosition + ")");
        m_MediaPlayer.seekTo(m_iPosition);
		m_MediaPlayer.start();
		return 1;
	}
	
	public static void Pause()
	{
		// Tests isShown rather than m_bVisible, so a detached layout or a hidden ancestor also
		// skips the pause.
		if (! m_Layout.isShown()) {
			LOG.i(TAG , "    movie: pause - skip (not shown)");
			return;
		}
		
    	m_MediaPlayer.pause();
		m_iPosition = m_MediaPlayer.getCurrentPosition();
		
		LOG.i(TAG , "    movie: pause (pos = " + m_iPosition + ")");
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return false;
	}
	
	/**
	 * Decodes the file and scales it uniformly with filtering; a 100x40 image at 2.0 becomes
	 * 200x80.
	 */
	public static Bitmap SkipDialog_CreateBitmap(String strPath, float fScale)
	{
		Bitmap bmp = BitmapFactory.decodeFile(strPath);
        Matrix m = new Matrix();
        m.reset();
        m.postScale(fScale, fScale);
        Bitmap newBmp = Bitmap.createBitmap(
        		bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
		return newBmp;
	}
	
	public static void OpenSkipDialog(String strPath)
	{
		// A dialog already on screen is left as is, keeping its pending answer.
		if (m_Dialog != null && m_Dialog.isShowing()) return;
		
		LOG.i(TAG , "OpenSkipDialog");
		
		m_iSkipResult = 0;
	
		ImageView iv_msg = new ImageView(m_hContext);
		iv_msg.setImageBitmap(
				SkipDialog_CreateBitmap(strPath + "/base/movie/" + "skip_msg@2x.png", 2.0f));
		iv_msg.setScaleType(ImageView.ScaleType.FIT_XY);
		iv_msg.setAdjustViewBounds(true);
		// Ids 1 to 3 let the RelativeLayout rules refer to the views; the no button is placed by
		// id 2.
		iv_msg.setId(1);
	
		ImageView iv_btn_yes = new ImageView(m_hContext);
		iv_btn_yes.setImageBitmap(
				SkipDialog_CreateBitmap(strPath + "/base/movie/" + "skip_btn_yes@2x.png", 2.0f));
		iv_btn_yes.setScaleType(ImageView.ScaleType.FIT_XY);
		iv_btn_yes.setAdjustViewBounds(true);
		iv_btn_yes.setId(2);
		// Reacts to the first touch event of any kind, without checking the action, then dismisses
		// the dialog.
		iv_btn_yes.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_iSkipResult = SKIP_OK;
				m_Dialog.dismiss();
				return true;
			}
		});
	
		ImageView iv_btn_no = new ImageView(m_hContext);
		iv_btn_no.setImageBitmap(
				SkipDialog_CreateBitmap(strPath + "/base/movie/" + "skip_btn_no@2x.png", 2.0f));
		iv_btn_no.setScaleType(ImageView.ScaleType.FIT_XY);
		iv_btn_no.setAdjustViewBounds(true);
		iv_btn_no.setId(3);
		iv_btn_no.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_iSkipResult = SKIP_CANCEL;
				m_Dialog.dismiss();
				return true;
			}
		});
	
		RelativeLayout layout_main = new RelativeLayout(m_hContext);
		layout_main.setLayoutParams(
				new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
	
		RelativeLayout.LayoutParams layout_msg =
				new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		layout_msg.addRule(RelativeLayout.CENTER_VERTICAL);
		layout_msg.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Margins here are raw pixels.
		layout_msg.setMargins(128, 0, 0, 32);
		layout_main.addView(iv_msg, layout_msg);
	
		RelativeLayout.LayoutParams layout_btn_yes =
				new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		layout_btn_yes.addRule(RelativeLayout.CENTER_VERTICAL);
		layout_btn_yes.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout_btn_yes.setMargins(0, 0, 64, 0);
		layout_main.addView(iv_btn_yes, layout_btn_yes);
	
		RelativeLayout.LayoutParams layout_btn_no =
				new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		layout_btn_no.addRule(RelativeLayout.CENTER_VERTICAL);
		// Putting the no button left of the yes button gives the row order message, no, yes.
		layout_btn_no.addRule(RelativeLayout.LEFT_OF, 2);
		layout_btn_no.setMargins(0, 0, 32, 0);
		layout_main.addView(iv_btn_no, layout_btn_no);
	
		m_Dialog = new Dialog(m_hContext);
	    // requestFeature has to come before setContentView, or the window throws.
	    m_Dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		m_Dialog.setContentView(layout_main);
		
		m_Dialog.getWindow().setLayout(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		// Full width at the bottom of the screen with a transparent background, so only the images
		// are visible.
		m_Dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
		ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
		m_Dialog.getWindow().setBackgroundDrawable(colorDrawable);
	
		// Touches outside do not close the dialog; only the buttons or CloseSkipDialog do.
		m_Dialog.setCanceledOnTouchOutside(false);
	
		m_Dialog.show();
	}
	
	public static void CloseSkipDialog()
	{
		// The result is cleared only when the dialog is still open, so an answer from a button,
		// which has already dismissed it, stays readable.
		if (m_Dialog != null && m_Dialog.isShowing()) {
			m_Dialog.dismiss();
			m_iSkipResult = 0;
		}
	}
}
