package com.priterio.pa.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.R;

public class PAADActivity extends Activity {

	
	private Button mBtnClose;
	private Context mContext;
	private WebView mAdLoader;
	private int mCountNumber = 3;
	private int adScore = 0;
	private int gameScore = 0;
	private int nPosition = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pa_ad_screen);
		
		mContext=this;
		
		// to get game score
		gameScore=PAManager.getInstance().getmPaScore();
		adScore=0;
		nPosition=getIntent().getIntExtra("position", 0);
		PAManager.getInstance().setAdId(getIntent().getStringExtra("adid"));
		
		mBtnClose = (Button) findViewById(R.id.adclosebutton);
		mBtnClose.setEnabled(false);
		mBtnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The close button counts down from mCountNumber and is then enabled.
		mHandler.sendEmptyMessage(0);
		mAdLoader = (WebView) findViewById(R.id.adView); 
		mAdLoader.getSettings().setJavaScriptEnabled(true);
		mAdLoader.getSettings().setDomStorageEnabled(true);
		mAdLoader.getSettings().setDatabaseEnabled(true);
		mAdLoader.setWebViewClient(new WebViewClient() { 
			
			public void onPageStarted(WebView view, String url, Bitmap favicon){
				super.onPageStarted(view, url, favicon);
				
			}

			public void onPageFinished(WebView view, String url) {

				// poll the ad page every second for its finished flag and score
				mAdLoader.loadUrl("javascript:function loadkey(){window.adloader.setgamekey(localStorage.getItem('isFinished'),localStorage.getItem('Score'));};var xInterval = setInterval(loadkey,1000);");

			}
			});
		
		mAdLoader.addJavascriptInterface(new JSinterface(), "adloader");
		if(PAManager.getInstance().mListAdsData!=null)
		{
			String strAdURL = PAManager.getInstance().mListAdsData.mListAdsData.get(nPosition).getAdsUrl(); 
			
			if(!strAdURL.equals(""))
				mAdLoader.loadUrl(strAdURL);
			else
				mAdLoader.loadUrl("http://sandbox.adhost.example/html5/af5/index.html");
			
		}
		else
			mAdLoader.loadUrl("http://sandbox.adhost.example/html5/af5/index.html");
	}

	@Override
	public void onBackPressed() {
		// Back closes the ad only once the close button is enabled.
		if (mBtnClose.isEnabled())
			finish();
	}

	@Override
	protected void onStop() {
		// The views are kept while the ad is away: its page keeps calling the bridge, and the
		// countdown keeps running. They are released in onDestroy.
		System.gc();
		Runtime.getRuntime().gc();
		
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		mHandler.removeMessages(0);
		mAdLoader.destroy();
		mBtnClose=null;
		mContext=null;
		mAdLoader=null;
		super.onDestroy();
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mBtnClose.setText(Integer.toString(mCountNumber));
			if (mCountNumber != 0) {
				mCountNumber--;
				mHandler.sendEmptyMessageDelayed(0, 1000);
			} else {
				
				
				mBtnClose.setText("Close");
				
				mBtnClose.setEnabled(true);
			}
		}

	};
	
	
	class JSinterface{

		public void setgamekey(final String key ,final String score){
			// Called on the page's bridge thread; the WebView and the submission need the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					if(key!=null && key.equalsIgnoreCase("1") && mAdLoader != null){
						mAdLoader.loadUrl("javascript:localStorage.setItem('isFinished','0');clearInterval(xInterval);");
						mAdLoader.clearView();
						gameScore=PAManager.getInstance().getmPaScore();
						adScore = Integer.valueOf(score);

						PAManager.getInstance().submitGameScore((Activity)mContext, gameScore, adScore);
					}
				}
			});
			
			PALog.d("gaaaame key", "is initializeeeeeeeeeeed");
		}

	}
	
	
}
