/*
 * Loads the user's privacy settings on a background thread with the account's auth number and key.
 * Then, on the main thread, it sets three toggles from them, where "1" means on. Only after that
 * is this Activity set as the toggles' listener. Each later switch builds a new settings object
 * from all three toggles and sends it on another thread, then toasts the server's message. Back is
 * passed to PAManager with this screen's intent before the screen closes.
 */
package com.priterio.pa.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.R;
import com.priterio.pa.data.PASettingsData;
import com.priterio.pa.data.PAXmlResponseData;

/**
 * The three privacy settings (game invites, find me by e-mail, public profile), read from the
 * server when the screen opens and sent back each time one is switched.
 */
public class PAPrivacySettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

	private ToggleButton mTbGameInvites, mTbFindMeByMail, mTbPublicProfile;
	/**
	 * Written on the loader thread and read only in the posted Runnable, which runs after that
	 * write.
	 */
	private PASettingsData mSettings;
	/**
	 * Created on the main thread with the Activity, so posted Runnables run there and may touch
	 * the toggles.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pa_privacy_settings);
		mTbGameInvites = (ToggleButton) findViewById(R.id.tb_game_invites);
		mTbFindMeByMail = (ToggleButton) findViewById(R.id.tb_find_me_by_mail);
		mTbPublicProfile = (ToggleButton) findViewById(R.id.tb_public_profile);

		// The server request blocks, so it cannot run on the main thread.
		new Thread(loadSettings).start();
	}

	private Runnable loadSettings = new Runnable() {
		public void run() {
			mSettings = PAParseXml.getPrivacySettings(PAManager.getInstance().mSignUpData.getAuthNumber(),
					PAManager.getInstance().mSignUpData.getAuthKey());
			mHandler.post(new Runnable() {
				public void run() {
					// The listeners are set after the loaded values, so loading sends nothing back.
					mTbGameInvites.setChecked(mSettings.getInvite().equals("1"));
					mTbFindMeByMail.setChecked(mSettings.getFind().equals("1"));
					mTbPublicProfile.setChecked(mSettings.getPublicity().equals("1"));
					mTbGameInvites.setOnCheckedChangeListener(PAPrivacySettingActivity.this);
					mTbFindMeByMail.setOnCheckedChangeListener(PAPrivacySettingActivity.this);
					mTbPublicProfile.setOnCheckedChangeListener(PAPrivacySettingActivity.this);
				}
			});
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		final PASettingsData settings = new PASettingsData();
		// All three values are sent, not only the one switched, so the server always receives the
		// full current state.
		settings.setInvite(mTbGameInvites.isChecked() ? "1" : "0");
		settings.setFind(mTbFindMeByMail.isChecked() ? "1" : "0");
		settings.setPublicity(mTbPublicProfile.isChecked() ? "1" : "0");
		new Thread(new Runnable() {
			public void run() {
				PAXmlResponseData response = PAParseXml.setPrivacySettings(PAManager.getInstance().mSignUpData.getAuthNumber(),
						PAManager.getInstance().mSignUpData.getAuthKey(), settings);
				PAManager.getInstance().mUtils.showToast(response.getMessage());
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		PAManager.onBackPressed(this, getIntent());
		finish();
	}
}
