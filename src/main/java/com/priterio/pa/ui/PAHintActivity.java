/*
 * Shows a timed hint screen chosen by the "type" extra, then moves on by itself. onCreate sets up
 * the views and picks one of four branches. Each branch starts a background thread that sleeps,
 * then opens the next screen and finishes this one. The "connecting" branch first checks the
 * internet connection and, when offline, shows a dialog instead of starting a timer. The timers
 * share nothing but the activity's finishing state, which onBackPressed sets so that a pending
 * timer skips its navigation.
 */
package com.priterio.pa.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priterio.pa.PAManager;
import com.priterio.pa.R;

public class PAHintActivity extends Activity {
	private CheckBox mCbDontShowAgain;
	/**
	 * Read once in onCreate from the "type" extra; it must be non-null, since every branch test
	 * calls equals on it.
	 */
	String hintType;
	private TextView mTvHintData;
	private TextView mTvSecondHintData;
	private ProgressBar mPbLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pa_blue_screen);
		Intent intent = getIntent();
		hintType = intent.getStringExtra("type");

		mTvHintData = (TextView) findViewById(R.id.blue_screen_tv);
		mTvSecondHintData = (TextView) findViewById(R.id.second_tv);
		mCbDontShowAgain = (CheckBox) findViewById(R.id.dont_show_cb);
		mCbDontShowAgain.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		mPbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		// Branches compare exact strings. A type matching none of the four leaves the layout as
		// inflated with no timer, so only the back key leaves the screen.
		if (hintType.equals("connecting")) {
			mTvHintData.setText("Connecting to Pocket Arena");
			mTvSecondHintData.setVisibility(View.GONE);
			mCbDontShowAgain.setVisibility(View.GONE);
			// Only when online does a 2.5 second timer go on to the challenger screen; otherwise
			// the dialog below is shown and nothing moves on until its button is pressed.
			if (PAManager.getInstance().mUtils.isInternetConnected()) {
				Thread timer = new Thread() {
					public void run() {
						try {
							sleep(2500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						} finally {
							// Navigation sits in finally, so the next screen still opens if the
							// sleep is interrupted, unless the user has left this screen.
							if (!isFinishing()) {
								Intent i = new Intent(PAHintActivity.this, PAChooseChallengerActivity.class);
								startActivity(i);
								finish();
							}
						}
					}
				};
				timer.start();
			} else {
				// 没联网
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("No Intenet Connection");
				alert.setMessage("Your score has been saved. Compete with friend once you're connected to Pocket Arena");
				alert.setPositiveButton("try Again", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The button reloads the stored score, sets challenge type 0 and hands
						// that score to the game end screen as the myPascore extra.
						int savedScore = PAManager.getInstance().loadScore(PAHintActivity.this);
						PAManager.getInstance().setChallengeType(0);

						Intent i = new Intent(PAHintActivity.this, PAGameEndActivity.class);
						i.putExtra("myPascore", savedScore);
						startActivity(i);
						finish();
					}
				});

				alert.show();
			}
		} else if (hintType.equals("random")) {
			// This branch keeps the hint text from the layout and shows the second line and the
			// checkbox, then after 5 seconds opens the sponsor screen.
			mTvSecondHintData.setVisibility(View.VISIBLE);
			mCbDontShowAgain.setVisibility(View.VISIBLE);
			Thread timer = new Thread() {
				public void run() {

					try {
						sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						if (!isFinishing()) {
							Intent i = new Intent(PAHintActivity.this, PAChooseSponsorActivity.class);
							startActivity(i);
							finish();
						}
					}
				}
			};
			timer.start();
		} else if (hintType.equals("nothanks")) {
			mTvHintData.setText("Your saved score has been cancelled");
			mTvSecondHintData.setVisibility(View.GONE);
			mCbDontShowAgain.setVisibility(View.GONE);
			Thread timer = new Thread() {
				public void run() {
					try {
						sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						if (!isFinishing()) {
							// Instead of an intent, the manager starts the challenge game, and
							// then this screen closes.
							PAManager.getInstance().startChallengeGame();
							finish();
						}
					}
				}

			};
			timer.start();
		} else if (hintType.equals("installing")) {
			// After 5 seconds the installation result screen opens; this branch does no install
			// work itself, only the wait.
			mTvHintData.setText("Installing Game");
			mTvSecondHintData.setVisibility(View.GONE);
			mCbDontShowAgain.setVisibility(View.GONE);
			Thread timer = new Thread() {
				public void run() {
					try {

						sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						if (!isFinishing()) {
							Intent i = new Intent(PAHintActivity.this, PAInstallationSuccessfullyActivity.class);
							startActivity(i);
							finish();
						}
					}
				}

			};
			timer.start();
		}

	}

	/**
	 * A timer thread that is already sleeping keeps sleeping, but opens no next screen once this
	 * one is finishing.
	 */
	@Override
	public void onBackPressed() {
		finish();

	}
}
