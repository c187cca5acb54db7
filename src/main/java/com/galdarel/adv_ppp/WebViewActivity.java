/*
 * Shows in a WebView the page whose address comes in the launching Intent's "URL" extra, keeping
 * followed links inside that view. If the layout has no such WebView, it starts GL2JNIActivity at
 * once. Otherwise onPause starts GL2JNIActivity when this activity is finishing, so leaving the
 * browser returns to the game screen.
 */
package com.galdarel.adv_ppp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvetro.hatou_trial.R;
import com.galdarel.silver_arrow.Define;
import com.galdarel.silver_arrow.LOG;

/**
 * ブラウザ表示
 * <p>
 */
public class WebViewActivity extends Activity {

	private static final String TAG = "WebViewActivity";

	private WebView myWebView;

	/* ************************************************ *
	 * Activity
	 * ************************************************ */

	@Override
    public void onCreate(Bundle savedInstanceState) {

		LOG.i(TAG,"onCreate ----------------------------------------");

        super.onCreate(savedInstanceState);

		setContentView(R.layout.webview);

        // A null result means the layout lacks the view; the code then launches the game screen
        // and skips all WebView setup.
        myWebView = (WebView) this.findViewById(R.id.webview_1);

        // WebView が見つからない場合はゲーム画面へ戻る
        if (myWebView == null) {

			LOG.e(TAG,"[error] R not found");

        	Intent intent = new Intent(this, GL2JNIActivity.class);
        	startActivityForResult(intent, Define.ACTIVITY_MAIN);

			return;
        }

        // Replacing the default client keeps followed links inside this view; the page callbacks
        // only log.
        myWebView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url) {

                LOG.i(TAG,"shouldOverrideUrlLoading");

                // false を返すと webview 内で読み込まれる。
                return false;
            }

            @Override
            public void onPageStarted (WebView view, String url, Bitmap favicon) {

                LOG.i(TAG,"onPageStarted");
            }

            @Override
            public void onPageFinished (WebView view, String url) {

                LOG.i(TAG,"onPageFinished");
            }

            @Override
            public void onReceivedError (WebView view, int errorCode, String description, String url) {

                LOG.i(TAG,"onReceivedError");

                // Hands the error to the base client, so its default handling still applies.
                super.onReceivedError(view,errorCode,description,url);
            }

        });

        // The address is used exactly as given in the "URL" extra. It loads after the client is
        // set, so its page events reach the logging client.
        String strURL = getIntent().getStringExtra("URL");
        myWebView.loadUrl(strURL);
    }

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
	 * <p>
	 * 終了時はゲーム画面へ戻る。
	 */
	@Override
	protected void onPause () {

    	 // Only a finishing pause relaunches the game screen, with request code
    	 // Define.ACTIVITY_MAIN; a pause from switching away just logs.
    	 if (this.isFinishing()) {
    		 LOG.i(TAG,"onPause (finishing)");

         	Intent intent = new Intent(this, GL2JNIActivity.class);
         	startActivityForResult(intent, Define.ACTIVITY_MAIN);

    	 }
    	 else {
    		 LOG.i(TAG,"onPause");
    	 }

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

	/**
	 * Activity の破棄
	 */
	@Override
	protected void onDestroy(){

		LOG.i(TAG,"onDestroy");

		super.onDestroy();
	}
}
