package com.priterio.pa.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.priterio.pa.R;

/**
 * Shows the terms and conditions page. PAActivity closes itself when it opens this screen, so
 * Back opens it again.
 */
public class PATermsAndConditionsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pa_terms_conditions);

		WebView wvTerms = (WebView) findViewById(R.id.wvTerms);
		wvTerms.loadUrl("http://www.gameportal.example/terms/");
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, PAActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
}
