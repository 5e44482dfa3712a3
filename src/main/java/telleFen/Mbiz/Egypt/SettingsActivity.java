/*
 * Shows a full-screen settings screen with two seek bars for music and effects volume, stored as
 * ints under "SoundVolume" and "FXVolume" in the "GameData" preferences. The bars are filled from
 * the preferences when the screen is created, and a drag is saved back when the user lifts their
 * finger. The hardware volume keys move both values together in steps of 5, clamped to 0..100, and
 * update the bars and the preferences at once. Leaving by the arrow or by the back key finishes
 * this screen and starts MainActivity.
 */
package telleFen.Mbiz.Egypt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.priterio.pa.PALog;

public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView below, or the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.settings);

		ImageView arrowImageView = (ImageView) findViewById(R.id.arrowImageView);
		SeekBar soundSeekbar = (SeekBar) findViewById(R.id.soundSeekBar);
		SeekBar fxSeekbar = (SeekBar) findViewById(R.id.fxSeekBar);

		// The default of 100 applies while the key has never been saved, so on first launch both
		// bars show full volume.
		int soundProgress = this.getSharedPreferences("GameData", 0).getInt(
				"SoundVolume", 100);
		soundSeekbar.setProgress(soundProgress);

		int fxProgress = this.getSharedPreferences("GameData", 0).getInt(
				"FXVolume", 100);
		fxSeekbar.setProgress(fxProgress);

		soundSeekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Only the finished drag is written, once per gesture. Calls to
						// setProgress from onKeyDown do not reach this callback, which is why
						// onKeyDown writes the preferences itself.
						SharedPreferences.Editor prefsEditor = getSharedPreferences(
								"GameData", 0).edit();
						prefsEditor.putInt("SoundVolume", seekBar
								.getProgress());
						prefsEditor.commit();
					}
				});

		fxSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				SharedPreferences.Editor prefsEditor = getSharedPreferences("GameData", 0).edit();
				prefsEditor.putInt("FXVolume", seekBar.getProgress());
				prefsEditor.commit();
			}
		});

		arrowImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this,
						MainActivity.class);
				// Finishing first keeps this screen out of the back stack behind the new
				// MainActivity.
				SettingsActivity.this.finish();
				SettingsActivity.this.startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back does more than the default finish: like the arrow, it also starts a fresh
		// MainActivity.
		Intent intent = new Intent(this, MainActivity.class);
		finish();
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed by returning true, so they change the game's stored volumes
		// instead of being handed to the superclass. All other keys fall through to super.
		boolean eventProcessed = true;

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			int fxProgress, soundProgress;
			// The step starts from the stored value, not the bar. For example, 7 becomes max(0, 2)
			// = 2 and 3 becomes max(0, -2) = 0. A value already at 0 is left alone and nothing is
			// written.
			fxProgress = this.getSharedPreferences("GameData", 0).getInt("FXVolume", 100);
			if (fxProgress > 0) {
				fxProgress = Math.max(0, fxProgress - 5);
				SeekBar fxSeekBar = (SeekBar) findViewById(R.id.fxSeekBar);
				fxSeekBar.setProgress(fxProgress);
				
				SharedPreferences.Editor prefsEditor = getSharedPreferences("GameData", 0).edit();
				prefsEditor.putInt("FXVolume", fxProgress);
				prefsEditor.commit();
				PALog.v("SettingActivity", "fxProgress = " + fxProgress);
			}
			
			soundProgress = this.getSharedPreferences("GameData", 0).getInt("SoundVolume", 100);
			if (soundProgress > 0) {
				soundProgress = Math.max(0, soundProgress - 5);
				SeekBar soundSeekBar = (SeekBar) findViewById(R.id.soundSeekBar);
				soundSeekBar.setProgress(soundProgress);
				
				PALog.v("SettingActivity", "soundProgress = " + soundProgress);
				SharedPreferences.Editor prefsEditor = getSharedPreferences("GameData", 0).edit();
				prefsEditor.putInt("SoundVolume", soundProgress);
				prefsEditor.commit();
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			int fxProgress, soundProgress;
			fxProgress = this.getSharedPreferences("GameData", 0).getInt("FXVolume", 100);
			// For example, 97 becomes min(100, 102) = 100; a value already at 100 is skipped.
			if (fxProgress < 100) {
				fxProgress = Math.min(100, fxProgress + 5);
				SeekBar fxSeekBar = (SeekBar) findViewById(R.id.fxSeekBar);
				fxSeekBar.setProgress(fxProgress);
				
				PALog.v("SettingActivity", "fxProgress = " + fxProgress);
				SharedPreferences.Editor prefsEditor = getSharedPreferences("GameData", 0).edit();
				prefsEditor.putInt("FXVolume", fxProgress);
				prefsEditor.commit();
			}
			
			soundProgress = this.getSharedPreferences("GameData", 0).getInt("SoundVolume", 100);
			if (soundProgress < 100) {
				soundProgress = Math.min(100, soundProgress + 5);
				SeekBar soundSeekBar = (SeekBar) findViewById(R.id.soundSeekBar);
				soundSeekBar.setProgress(soundProgress);
				
				PALog.v("SettingActivity", "soundProgress = " + soundProgress);
				SharedPreferences.Editor prefsEditor = getSharedPreferences("GameData", 0).edit();
				prefsEditor.putInt("SoundVolume", soundProgress);
				prefsEditor.commit();
			}
		}
		else
			eventProcessed = super.onKeyDown(keyCode, event);

		return eventProcessed;
	}
}
