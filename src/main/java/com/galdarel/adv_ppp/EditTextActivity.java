/*
 * Shows a full-screen single-field text editor set up from the starting intent's "Type", "Max" and
 * "Default" extras, and returns the typed text to native code. A key listener on the field records
 * the outcome in m_iResult and then raises m_isExit. A background thread started in onCreate polls
 * that flag. Once it is raised, the thread passes the text to GL2JNILib.editboxSetResult when the
 * outcome is OK, and then finishes the activity. onDestroy also raises the flag, so the thread
 * ends even without a key press.
 */
package com.galdarel.adv_ppp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.renvetro.hatou_trial.R;
import com.galdarel.silver_arrow.Define;
import com.galdarel.silver_arrow.LOG;

public class EditTextActivity extends Activity implements Runnable
{
	private final static String TAG = "EditTextActivity";

	/**
	 * Started once in onCreate and runs run(); the null check keeps a second onCreate call on the
	 * same instance from starting another poller.
	 */
	private Thread m_Thread    = null;
	private Handler m_Handler  = null;
	private volatile boolean m_isExit   = false;
	/**
	 * ACTIVITY_RESULT_OK means the text is handed to native code on exit; ACTIVITY_RESULT_ERROR,
	 * the starting value, means nothing is handed over.
	 */
	private volatile int     m_iResult  = Define.ACTIVITY_RESULT_ERROR;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		LOG.i(TAG,"onCreate ----------------------------------------");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edittext);

		Intent intent = getIntent();
		int iType     = intent.getIntExtra("Type",0);
		// A missing "Max" extra gives 0, and LengthFilter(0) then rejects every typed character.
		int iMax      = intent.getIntExtra("Max",0);
		String strDef = intent.getStringExtra("Default");

		EditText edittext = (EditText)findViewById(R.id.edittext);
		edittext.setText(strDef);
		// Types 0 and 1 get the same email-style keyboard with suggestions off, and 2 gets a
		// numeric keypad; any other value keeps the input type from the layout.
		switch(iType)
		{
		case 0: edittext.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS); break;
		case 1: edittext.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS); break;
		case 2: edittext.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS); break;
		default: break;
		}
		// setFilters replaces any filters from the layout, so the length cap is the only filter.
		InputFilter[] inputFilter = new InputFilter[] {new InputFilter.LengthFilter(iMax)}; 
		edittext.setFilters(inputFilter); 
		edittext.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only key-down is handled, so one press acts once; key-up events fall through and
				// return false.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (keyCode == KeyEvent.KEYCODE_ENTER)
					{
						LOG.i(TAG,"key = [Enter]");
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						// The result is written before the exit flag, so the polling thread, once
						// it sees m_isExit true, also sees OK.
						m_iResult = Define.ACTIVITY_RESULT_OK;
						m_isExit  = true;
						return true;
					}
					else if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						// Like Enter, Back ends with ACTIVITY_RESULT_OK, so it also submits the current text.
						LOG.i(TAG,"key = [Back]");
						m_iResult = Define.ACTIVITY_RESULT_OK;
						m_isExit  = true;
						return true;
					}
				}
				return false;
			}
		});

		// Both flags are reset before the thread starts, so a new editor never begins in the exit
		// state.
		m_isExit   = false;
		m_iResult  = Define.ACTIVITY_RESULT_ERROR;
		if (m_Handler == null) m_Handler = new Handler();
		if (m_Thread == null)
		{
			m_Thread = new Thread(this);
			m_Thread.start();
		}
	}

    // Polls until the key listener requests exit, then hands the entered text to native code.
    @Override
    public void run()
    {
		LOG.i(TAG,"run");
		while(m_isExit == false)
		{
			try {
				// Polls every 100 ms, so the hand-off happens up to about 100 ms after Enter or
				// Back.
				Thread.sleep(100);
			} catch(Exception e) {
				LOG.e(TAG,"Exception: ");
			}
		}
		LOG.i(TAG,"run - exit");
		// Without OK, as when onDestroy raised the flag, no text reaches native code.
		if (m_iResult == Define.ACTIVITY_RESULT_OK)
		{
			EditText edittext = (EditText)findViewById(R.id.edittext);
			LOG.i(TAG,"    EditText = [" + edittext.getText().toString() + "]");
			GL2JNILib.editboxSetResult(edittext.getText().toString());
		}
		finish();
    }

	@Override
	protected void onRestart()
	{
		LOG.i(TAG,"onRestart ---------------------------------------");
		super.onRestart();
	}

    @Override
    protected void onStart()
    {
		LOG.i(TAG,"onStart");
		super.onStart();
    }

    @Override
    protected void onResume()
    {
		LOG.i(TAG,"onResume");
        super.onResume();
    }

	@Override
	protected void onPause()
	{
		if (isFinishing()) {LOG.i(TAG,"onPause (finishing)");}
        else               {LOG.i(TAG,"onPause");}
		super.onPause();
	}

    @Override
    protected void onStop()
    {
		LOG.i(TAG,"onStop");
		super.onStop();
    }

    @Override
    protected void onDestroy()
    {
		LOG.i(TAG,"onDestroy");
		// Ends the polling thread; with no Enter or Back before, nothing is handed over.
		m_isExit = true;
        super.onDestroy();
    }
}
