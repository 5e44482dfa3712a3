package com.priterio.pa.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.priterio.pa.R;

/**
 * Tells the user that the password was sent to the e-mail address; OK closes it.
 */
public class PAForgetPasswordDialog extends Dialog implements View.OnClickListener {

	public PAForgetPasswordDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pa_forget_pw);
		findViewById(R.id.ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
