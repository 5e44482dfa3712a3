package com.priterio.pa.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.android.BaseDialogListener;
import com.facebook.android.SessionStore;
import com.twitter.android.TwitterLogIn;
import com.priterio.pa.PAConfig;
import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.R;

/**
 * The end screen of a Pocket Arena game, chosen by the "game_end_message" extra:
 * - none: the score before it is submitted, with Compete (connecting, then choosing a challenger);
 * - "PENDING": the challenge was sent and waits for the opponent's game;
 * - "WIN", "LOSE" or "DRAW": the match against the opponent, with both players' scores, adding the
 *   opponent as a friend and the profile's progress;
 * - any other message from the server: the message with both players' scores.
 * Every mode offers play again and, where its layout has them, sharing the score on Facebook and
 * Twitter. The opponent is PAManager's; missing extras (PAManager.onBackPressed) give PAManager's
 * score.
 */
public class PAGameEndActivity extends Activity implements View.OnClickListener {

	private static final int[] BUTTONS = { R.id.connect_to_btn, R.id.game_end_challenge_friend_btn,
			R.id.game_end_playagain_btn, R.id.game_end_addfriend_btn, R.id.btnUpdate, R.id.game_end_facebook_btn,
			R.id.game_end_twitter_btn };

	private int mPaScore;
	private int mAdScore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		show(intent);
	}

	private void show(Intent intent) {
		PAManager manager = PAManager.getInstance();
		mPaScore = intent.getIntExtra("myPascore", manager.getmPaScore());
		mAdScore = intent.getIntExtra("myAdscore", 0);
		String message = intent.getStringExtra("game_end_message");
		String opponent = manager.getOpponentName();

		if (message == null) {
			setContentView(R.layout.pa_compete_game_endscreen);
		} else if (message.equals("PENDING")) {
			setContentView(R.layout.pa_compete_game_challenge_endscreen);
			setText(R.id.game_end_challenge_message_tv, manager.getChallengeType() == 2
					? "Your challenge has been sent to " + opponent + ". You will see the result when they have played."
					: "Your score waits for an opponent. You will see the result when they have played.");
		} else if (message.equals("WIN") || message.equals("LOSE") || message.equals("DRAW")) {
			setContentView(R.layout.pa_compete_game_match_endscreen);
			if (message.equals("WIN")) {
				setText(R.id.game_end_match_msg_tv, "1 Victory point!");
				setText(R.id.game_end_match_msg2_tv, "You beat " + opponent);
			} else if (message.equals("LOSE")) {
				setText(R.id.game_end_match_msg_tv, "Whoops... You Lose");
				setText(R.id.game_end_match_msg2_tv, "To " + opponent);
			} else {
				setText(R.id.game_end_match_msg_tv, "Draw game");
				setText(R.id.game_end_match_msg2_tv, "With " + opponent);
			}
			setText(R.id.tvAddAsFriendMatch, "Add " + opponent + " as a friend");

			int progress = PAManager.loadProfileProgress(this);
			((ProgressBar) findViewById(R.id.pbProfileProgress)).setProgress(progress);
			findViewById(R.id.llProfileProgress).setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
		} else {
			setContentView(R.layout.pa_compete_game_challenge_endscreen2);
			setText(R.id.game_end_challenge_message_tv, message);
		}

		setText(R.id.tvPascore, String.valueOf(mPaScore));
		setText(R.id.tvAdscore, String.valueOf(mAdScore));
		setText(R.id.tvTotalScore, String.valueOf(mPaScore + mAdScore));
		setText(R.id.game_end_my_score_tv, String.valueOf(mPaScore + mAdScore));

		int paOpponentScore = score(intent.getStringExtra("PaOpponentScore"));
		int adOpponentScore = score(intent.getStringExtra("AdOpponentScore"));
		setText(R.id.friend_name_tv, opponent);
		setText(R.id.tvfPascore, String.valueOf(paOpponentScore));
		setText(R.id.tvfAdscore, String.valueOf(adOpponentScore));
		setText(R.id.tvfTotalScore, String.valueOf(paOpponentScore + adOpponentScore));

		for (int id : BUTTONS) {
			View button = findViewById(id);
			if (button != null) {
				button.setOnClickListener(this);
			}
		}
	}

	/** Sets the text of a view that the current layout may not have. */
	private void setText(int id, String text) {
		TextView textView = (TextView) findViewById(id);
		if (textView != null) {
			textView.setText(text);
		}
	}

	/** An opponent's score as the server sent it; none counts as 0. */
	private static int score(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void onClick(View v) {
		final PAManager manager = PAManager.getInstance();
		switch (v.getId()) {
		case R.id.connect_to_btn:
			manager.setmPaScore(mPaScore);
			startActivity(new Intent(this, PAHintActivity.class).putExtra("type", "connecting"));
			finish();
			break;
		case R.id.game_end_challenge_friend_btn:
			manager.setmPaScore(mPaScore);
			manager.setChallengeType(2);
			startActivity(new Intent(this, PAChallengeFriendActivity.class));
			finish();
			break;
		case R.id.game_end_playagain_btn:
			manager.setChallengeType(0);
			manager.startChallengeGame();
			finish();
			break;
		case R.id.game_end_addfriend_btn:
			findViewById(R.id.llAddAsFriendMatch).setVisibility(View.GONE);
			new Thread(new Runnable() {
				public void run() {
					manager.mUtils.showToast(PAParseXml.addUserByNicknameOrMail(manager.mSignUpData.getAuthNumber(),
							manager.mSignUpData.getAuthKey(), manager.getOpponentName()).getMessage());
				}
			}).start();
			break;
		case R.id.btnUpdate:
			Intent intent = new Intent(this, PAMyProfileActivity.class);
			intent.putExtra("PreviousActivity", "PAGameEndActivity");
			startActivity(intent);
			break;
		case R.id.game_end_facebook_btn:
			if (manager.mFacebook.isSessionValid()) {
				new Thread(shareOnFacebook).start();
			} else {
				manager.mFacebook.authorize(this, PAConfig.FACEBOOK_PERMISSIONS, new BaseDialogListener() {
					public void onComplete(Bundle values) {
						SessionStore.save(manager.mFacebook, PAGameEndActivity.this);
						new Thread(shareOnFacebook).start();
					}
				});
			}
			break;
		case R.id.game_end_twitter_btn:
			if (manager.mTwitter == null) {
				// TwitterLogIn closes after signing in, back to this screen.
				startActivity(new Intent(this, TwitterLogIn.class));
			} else {
				new Thread(shareOnTwitter).start();
			}
			break;
		}
	}

	private String shareMessage() {
		return String.format(getString(R.string.request_game_end_fb_msg), mPaScore + mAdScore);
	}

	private Runnable shareOnFacebook = new Runnable() {
		public void run() {
			PAShareFacebookActivity.postOnMyWall(PAGameEndActivity.this, shareMessage(), "Message posted on the wall.");
		}
	};

	private Runnable shareOnTwitter = new Runnable() {
		public void run() {
			String message;
			try {
				PAManager.getInstance().mTwitter.setStatus(shareMessage());
				message = "Done";
			} catch (Exception e) {
				message = "Not tweeted: " + e.getMessage();
			}
			PAManager.getInstance().mUtils.showToast(message);
		}
	};
}
