/*
 * Shows the result screen for a finished level. On first creation, up to three stars are revealed
 * one per second, each with a sound; after the activity is recreated from saved state, all earned
 * stars appear at once. It also stores the best star count for the level and sets Status 1 on the
 * next level in GameDatabase. Its buttons return to level selection, replay the same level, or
 * continue to the next level's ObjectiveActivity; when ObjectiveActivity.isPocketArena is set,
 * continuing submits the score instead.
 */
package telleFen.Mbiz.Egypt;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;

public class LevelCompleteActivity extends Activity {
	int lastPlayedLevel;
	int StarsScore;
	int totalScore;
	private Handler handler;
	private MediaPlayer mp_1Star;
	private MediaPlayer mp_2Star;
	private MediaPlayer mp_3Star;
	boolean isFirstOnCreate = true;
	/**
	 * Tracks which reveal step the handler is on; it starts at 1 and is 2 when the first delayed
	 * message arrives.
	 */
	private int CheckNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PALog.v("level complete", "OnCreeate");
		super.onCreate(savedInstanceState);
		// After recreation from saved state, the timed reveal and sounds are skipped and the earned
		// stars are shown at once.
		if (savedInstanceState != null) {
			isFirstOnCreate = savedInstanceState.getBoolean("isfirst", true);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		CheckNumber = 1;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		PALog.v("level complete", "isFirstOnCreate = " + isFirstOnCreate);

		lastPlayedLevel = getIntent().getIntExtra("Level", 1);
		// Defaults to one star when the extra is missing.
		StarsScore = getIntent().getIntExtra("stars", 1);
		totalScore = getIntent().getIntExtra("score", 0);
		mp_1Star = MediaPlayer.create(this, R.raw.star_1);
		mp_2Star = MediaPlayer.create(this, R.raw.star_2);
		mp_3Star = MediaPlayer.create(this, R.raw.star_3);
		setContentView(R.layout.levelcomplete);
		// Reveals the second and third star one second apart
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The three-star check comes before the two-star one, so the increment at the end
				// of the two-star step only counts on the next message. Trace for 3 stars: at 1 s
				// CheckNumber is 2, two stars show, another message is queued and CheckNumber
				// becomes 3; at 2 s all three show and nothing more is queued.
				if (StarsScore >= 3 && CheckNumber == 3) {
					try {
						mp_3Star.start();
					} catch (Exception e) {
					}
					ImageView leftstar = (ImageView) findViewById(R.id.leftStar);
					leftstar.setVisibility(View.VISIBLE);
					ImageView middleStar = (ImageView) findViewById(R.id.middleStar);
					middleStar.setVisibility(View.VISIBLE);
					ImageView rightStar = (ImageView) findViewById(R.id.rightStar);
					rightStar.setVisibility(View.VISIBLE);
				}
				if (StarsScore >= 2 && CheckNumber == 2) {
					try {
						mp_2Star.start();
					} catch (Exception e) {
					}
					ImageView leftstar = (ImageView) findViewById(R.id.leftStar);
					leftstar.setVisibility(View.VISIBLE);
					ImageView middleStar = (ImageView) findViewById(R.id.middleStar);
					middleStar.setVisibility(View.VISIBLE);
					// The message's what value is never read, since the handler goes by
					// CheckNumber alone. With only one star, the first message matches neither
					// step and the chain ends.
					this.sendEmptyMessageDelayed(CheckNumber, 1000);
					CheckNumber++;
				}
			}
		};

		// Makes CheckNumber 2, which matches the two-star step of the first message.
		CheckNumber = CheckNumber + 1;
		if (isFirstOnCreate) {
			handler.sendEmptyMessageDelayed(CheckNumber, 1000);
			if (StarsScore >= 1) {
				try {
					mp_1Star.start();
				} catch (Exception e) {
				}
				ImageView leftstar = (ImageView) findViewById(R.id.leftStar);
				leftstar.setVisibility(View.VISIBLE);
			}
		} else {
			// The left star is shown here even when StarsScore is below 1.
			ImageView leftstar = (ImageView) findViewById(R.id.leftStar);
			leftstar.setVisibility(View.VISIBLE);
			ImageView middleStar = (ImageView) findViewById(R.id.middleStar);
			if (StarsScore >= 2)
				middleStar.setVisibility(View.VISIBLE);
			ImageView rightStar = (ImageView) findViewById(R.id.rightStar);
			if (StarsScore >= 3)
				rightStar.setVisibility(View.VISIBLE);
		}

		GameDatabase gameDB = new GameDatabase(this);
		gameDB.open();
		// Keeps the best result: stars are written only when higher than the stored value.
		if (StarsScore > gameDB.getStars(lastPlayedLevel))
			gameDB.setStars(lastPlayedLevel, StarsScore);
		// Marks the next level; after level 4 no row has Level 5, so the update changes nothing.
		gameDB.setStatus(lastPlayedLevel + 1, 1);
		gameDB.close();
	}

	public void onButton_Click(View v) {

		switch (v.getId()) {
		case R.id.home:
			Intent homeIntent = new Intent(this, SelectLevelActivity.class);
			finish();
			startActivity(homeIntent);
			break;

		case R.id.replay:
			Intent replayIntent = new Intent(this, TelleFenActivity.class);
			replayIntent.putExtra("Level", lastPlayedLevel);
			finish();
			startActivity(replayIntent);
			break;

		case R.id.go_on:
			// In this mode the score is submitted and saved, and the screen stays open.
			if (ObjectiveActivity.isPocketArena) {
				PAManager.getInstance().submitScore(this, totalScore);
				PAManager.saveScore(this, totalScore);
			} else {
				lastPlayedLevel++;
				if (lastPlayedLevel > 4) {

					Intent intent = new Intent(this, SelectLevelActivity.class);
					// CLEAR_TOP with SINGLE_TOP reuses a level selection screen already in the
					// task and removes the activities above it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					finish();
					startActivity(intent);
				} else {

					Intent bossIntent = new Intent(this, ObjectiveActivity.class);
					bossIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					bossIntent.putExtra("Level", lastPlayedLevel);
					finish();
					startActivity(bossIntent);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		PALog.v("level complete", "onDestroy");
		mp_1Star.release();
		mp_1Star = null;
		mp_2Star.release();
		mp_2Star = null;
		mp_3Star.release();
		mp_3Star = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		PALog.v("level complete", "paused");
		if (mp_1Star.isPlaying()) {
			mp_1Star.pause();
		}
		if (mp_2Star.isPlaying()) {
			mp_2Star.pause();
		}
		if (mp_3Star.isPlaying()) {
			mp_3Star.pause();
		}
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isfirst", false);
		isFirstOnCreate = false;
		PALog.v("TelleFen Activity", "onSaveInstanceState");
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so this assignment does not change the path onCreate has already
		// taken.
		isFirstOnCreate = savedInstanceState.getBoolean("isfirst");
		PALog.v("level complete", "onRestoreInstanceState, isFirstOnCreate = "
				+ isFirstOnCreate);
	}

	protected void onResume() {

		PALog.v("level complete", "onResume");
		if (mp_1Star.isPlaying() == true) {
			mp_1Star.start();
		}
		if (mp_2Star.isPlaying() == true) {
			mp_2Star.start();
		}
		if (mp_3Star.isPlaying() == true) {
			mp_3Star.start();
		}

		super.onResume();
	}
	@Override
	public void onBackPressed() {
		// Back leads to level selection rather than to the previous screen.
		Intent intent =  new Intent(LevelCompleteActivity.this,SelectLevelActivity.class);
		finish();
		startActivity(intent);
	}

}
