/*
 * Exercises Pocket Arena's screens under Robolectric with a PAManager whose sign-in is a fresh
 * guest for each test. Each screen is built from the intent an earlier screen started, taken from
 * the application shadow, so a step checks both where control went and what the next screen shows.
 * Work that screens hand to worker threads is awaited with waitFor, which alternates short sleeps
 * with draining the main looper until a condition holds. The Twitter test walks the browser round
 * trip: it follows the authorize URL to its redirect and feeds that callback back to the activity.
 */
package com.priterio.pa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.R;
import com.priterio.pa.data.PASignUpData;
import com.twitter.android.TwitterLogIn;

import telleFen.Mbiz.Egypt.StandIn;

/** The SDK's screens of step 3, with PAManager initialised as the game's launcher does. */
@RunWith(RobolectricTestRunner.class)
public class PAScreensTest {
	/**
	 * Provides the server that PAParseXml and the screens' workers reach.
	 */
	@Rule
	public final StandIn standIn = new StandIn();
	private Application app;
	private PAManager manager;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// init gets a plain activity, and mSignUpData is set directly, so screens act as this
		// guest without the sign-in screens.
		manager = PAManager.init(Robolectric.setupActivity(Activity.class), "TelleFen", "serial");
		manager.mSignUpData = guest();
	}

	private static PASignUpData guest() {
		return PAParseXml.createAccount("TelleFen", "serial", "android", "15", "602", "0", "maker", "model", "800", "480",
				"EG", "en", "device");
	}

	/** Runs the main looper until the workers' results have arrived. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds; the assert after the loop fails the test
		// if the condition still does not hold.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			// Idling runs the callbacks that workers posted to the main looper, which is how their
			// results reach the views.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private Intent nextStarted() {
		// Takes the intent off the queue, so successive calls walk the started activities in
		// order.
		return shadowOf(app).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void endScreenShowsASoloScoreAndCompeteConnectsToPocketArena() {
		Activity game = Robolectric.setupActivity(Activity.class);
		// submitScore both stores the score, read back by loadScore, and starts the end screen.
		manager.submitScore(game, 1234);
		assertEquals(1234, PAManager.loadScore(app));

		Intent endIntent = nextStarted();
		assertEquals(PAGameEndActivity.class.getName(), endIntent.getComponent().getClassName());
		PAGameEndActivity end = Robolectric.buildActivity(PAGameEndActivity.class, endIntent).setup().get();
		assertEquals("1234", text(end, R.id.tvPascore));

		// Compete passes the score to PAManager, starts the hint screen in "connecting" mode and
		// finishes the end screen.
		end.findViewById(R.id.connect_to_btn).performClick();
		Intent connecting = nextStarted();
		assertEquals(PAHintActivity.class.getName(), connecting.getComponent().getClassName());
		assertEquals("connecting", connecting.getStringExtra("type"));
		assertEquals(1234, manager.getmPaScore());
		assertTrue(end.isFinishing());
	}

	@Test
	public void endScreenModesFollowTheMessage() {
		manager.setOpponentName("Mona");

		// The shown score is myPascore plus myAdscore: 300 + 50 = 350; the name comes from
		// setOpponentName and the opponent's score from PaOpponentScore.
		Intent result = new Intent(app, PAGameEndActivity.class).putExtra("myPascore", 300).putExtra("myAdscore", 50)
				.putExtra("game_end_message", "LOSE").putExtra("PaOpponentScore", "400");
		PAGameEndActivity end = Robolectric.buildActivity(PAGameEndActivity.class, result).setup().get();
		assertEquals("Whoops... You Lose", text(end, R.id.game_end_match_msg_tv));
		assertEquals("350", text(end, R.id.game_end_my_score_tv));
		assertEquals("Mona", text(end, R.id.friend_name_tv));
		assertEquals("400", text(end, R.id.tvfTotalScore));
		assertEquals(View.VISIBLE, end.findViewById(R.id.llProfileProgress).getVisibility());

		// With challenge type 2, a PENDING message shows a sent-to-opponent notice and the plain
		// score 300.
		manager.setChallengeType(2);
		// onNewIntent reuses the same screen, so each mode is drawn over the previous one.
		end.onNewIntent(new Intent(app, PAGameEndActivity.class).putExtra("myPascore", 300).putExtra("game_end_message", "PENDING"));
		assertTrue(text(end, R.id.game_end_challenge_message_tv).contains("sent to Mona"));
		assertEquals("300", text(end, R.id.tvTotalScore));

		// A message that matches no mode is shown unchanged.
		end.onNewIntent(new Intent(app, PAGameEndActivity.class).putExtra("game_end_message", "The opponent left"));
		assertEquals("The opponent left", text(end, R.id.game_end_challenge_message_tv));

		// PAManager.onBackPressed returns here with no extras: the score is PAManager's.
		manager.setmPaScore(77);
		// onBackPressed starts the screen named by PreviousActivity; that intent is then delivered
		// to the existing end screen.
		PAManager.onBackPressed(end, new Intent().putExtra("PreviousActivity", "PAGameEndActivity"));
		end.onNewIntent(nextStarted());
		assertEquals("77", text(end, R.id.tvPascore));
	}

	@Test
	public void privacySettingsAreSavedAndReadBack() throws Exception {
		ActivityController<PAPrivacySettingActivity> first = Robolectric.buildActivity(PAPrivacySettingActivity.class).setup();
		ToggleButton publicProfile = (ToggleButton) first.get().findViewById(R.id.tb_public_profile);
		// The toggle turns checked only once the guest's settings fetched by a worker are applied.
		waitFor(publicProfile::isChecked);

		publicProfile.performClick();
		// The click sends the change from a worker, so the server is polled until publicity reads
		// "0".
		waitFor(() -> PAParseXml.getPrivacySettings(manager.mSignUpData.getAuthNumber(), manager.mSignUpData.getAuthKey())
				.getPublicity().equals("0"));
		// The first screen is torn down so that the second screen builds its toggles from its own
		// load.
		first.pause().stop().destroy();

		PAPrivacySettingActivity second = Robolectric.buildActivity(PAPrivacySettingActivity.class).setup().get();
		ToggleButton gameInvites = (ToggleButton) second.findViewById(R.id.tb_game_invites);
		// Game invites turning checked shows the second load has landed before public profile is
		// checked as still off.
		waitFor(gameInvites::isChecked);
		assertFalse(((ToggleButton) second.findViewById(R.id.tb_public_profile)).isChecked());
	}

	@Test
	public void termsBackReopensTheHub() {
		PATermsAndConditionsActivity terms = Robolectric.setupActivity(PATermsAndConditionsActivity.class);
		// Back starts the hub with CLEAR_TOP, which brings an existing hub forward and clears the
		// screens above it, and finishes the terms screen.
		terms.onBackPressed();
		Intent hub = nextStarted();
		assertEquals(PAActivity.class.getName(), hub.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, hub.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(terms.isFinishing());
	}

	@Test
	public void forgottenPasswordNoticeAppearsAfterTheMailIsSent() throws Exception {
		// Retrieval succeeds only for an address that has an account, so a separate guest creates
		// it first.
		PASignUpData other = guest();
		PAParseXml.connectAccount("email", other.getAuthNumber(), other.getAuthKey(), "amal@example.com", "secret1", "Amal",
				"female");
		Activity activity = Robolectric.setupActivity(Activity.class);
		PAEmailLoginDialog login = new PAEmailLoginDialog(activity, "amal@example.com");
		login.show();

		// The forgot link sends the request from a worker; the notice dialog appears only after
		// the reply, hence the wait.
		login.findViewById(R.id.forget_pw_tv).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof PAForgetPasswordDialog);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		notice.findViewById(R.id.ok_btn).performClick();
		assertFalse(notice.isShowing());
	}

	@Test
	public void twitterSignInStoresTheToken() throws Exception {
		// LastActivity names the screen that TwitterLogIn starts once signed in, checked at the
		// end.
		ActivityController<TwitterLogIn> controller = Robolectric.buildActivity(TwitterLogIn.class,
				new Intent(app, TwitterLogIn.class).putExtra("LastActivity", "PAChallengeFriendActivity")).setup();

		Intent[] browser = new Intent[1];
		// The request token is fetched off the main thread before the browser intent starts; the
		// array keeps the intent, because nextStarted removes it from the queue.
		waitFor(() -> browser[0] != null || (browser[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, browser[0].getAction());

		// The browser's part: the user allows the app, and Twitter redirects to the callback.
		HttpURLConnection authorize = (HttpURLConnection) new URL(browser[0].getDataString()).openConnection();
		// Redirects are not followed, so the Location header holds the callback URL the browser
		// would open.
		authorize.setInstanceFollowRedirects(false);
		String callback = authorize.getHeaderField("Location");
		assertTrue(callback.startsWith(TwitterLogIn.CALLBACK_URL));
		// Delivering the callback as a VIEW intent lets the activity exchange it for the access
		// token.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));

		waitFor(() -> controller.get().isFinishing());
		// The token pair lands in the default preferences, and the follower list shows PAManager's
		// Twitter client works with it.
		assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("token", null));
		assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("tokenSecret", null));
		assertFalse(manager.mTwitter.getFollowers().isEmpty());
		assertEquals(PAChallengeFriendActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
