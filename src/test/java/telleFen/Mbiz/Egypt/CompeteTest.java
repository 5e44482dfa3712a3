/*
 * Drives the Pocket Arena competition screens end to end under Robolectric, against the server
 * held by the StandIn rule, whose localhost port appears in the ad and news URLs the app loads.
 * Each test starts the launcher and hub through startHub, plays a game that ends in
 * LevelCompleteActivity, and follows the started intents through the PA screens with helpers
 * shared from AccountTest, FriendsTest and StartTest. Server state is set up and checked directly
 * with PAParseXml calls, using the saved sign-up data of the user or of other accounts made by
 * account. The pa field is set only by startHub, so me() and the direct PAManager calls must come
 * after it.
 */
package telleFen.Mbiz.Egypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telleFen.Mbiz.Egypt.AccountTest.account;
import static telleFen.Mbiz.Egypt.AccountTest.alert;
import static telleFen.Mbiz.Egypt.AccountTest.dialog;
import static telleFen.Mbiz.Egypt.AccountTest.text;
import static telleFen.Mbiz.Egypt.AccountTest.toast;
import static telleFen.Mbiz.Egypt.FriendsTest.befriend;
import static telleFen.Mbiz.Egypt.FriendsTest.confirm;
import static telleFen.Mbiz.Egypt.FriendsTest.id;
import static telleFen.Mbiz.Egypt.FriendsTest.next;
import static telleFen.Mbiz.Egypt.FriendsTest.nickName;
import static telleFen.Mbiz.Egypt.FriendsTest.rows;
import static telleFen.Mbiz.Egypt.FriendsTest.signInToTwitter;
import static telleFen.Mbiz.Egypt.FriendsTest.tab;
import static telleFen.Mbiz.Egypt.FriendsTest.texts;
import static telleFen.Mbiz.Egypt.StartTest.closeWhileLoading;
import static telleFen.Mbiz.Egypt.StartTest.noDialogShown;
import static telleFen.Mbiz.Egypt.StartTest.open;
import static telleFen.Mbiz.Egypt.StartTest.openHub;
import static telleFen.Mbiz.Egypt.StartTest.started;
import static telleFen.Mbiz.Egypt.StartTest.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.Utils;
import com.priterio.pa.data.PAChallengeData;
import com.priterio.pa.data.PAHistoryData;
import com.priterio.pa.data.PASignUpData;
import com.priterio.pa.ui.PAADActivity;
import com.priterio.pa.ui.PAADMainSponsorDesActivity;
import com.priterio.pa.ui.PAActivity;
import com.priterio.pa.ui.PAChallengeFriendActivity;
import com.priterio.pa.ui.PAChallengeNowActivity;
import com.priterio.pa.ui.PAChooseChallengerActivity;
import com.priterio.pa.ui.PAChooseSponsorActivity;
import com.priterio.pa.ui.PAEmailCheckDialog;
import com.priterio.pa.ui.PAGameEndActivity;
import com.priterio.pa.ui.PAGuestNotificationActivity;
import com.priterio.pa.ui.PAHintActivity;
import com.priterio.pa.ui.PAInstallationSuccessfullyActivity;
import com.priterio.pa.ui.PAInviteFacebookTabActivity;
import com.priterio.pa.ui.PAInviteTwitterTabActivity;
import com.priterio.pa.ui.PANotificationsActivity;
import com.priterio.pa.ui.PAPlayFacebookPlayActivity;
import com.priterio.pa.ui.PAPlayTwitterPlayActivity;


/**
 * Pocket Arena competition: challengers, sponsors and ads, the end screen, current games, notifications and hints.
 * The games end as the levels hand their score to LevelCompleteActivity; GameTest plays them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CompeteTest {
	/**
	 * A fresh rule for each test; the tests read its server's port, ad plays, invites and walls,
	 * and pass it to closeWhileLoading.
	 */
	@Rule
	public final StandIn standIn = new StandIn();
	/**
	 * The Robolectric application, fetched again before each test; shadowOf(app) gives the queue
	 * of started activities that started, next and openNext read.
	 */
	private Application app;
	/**
	 * The PAManager singleton, captured in startHub once the hub is open; it stays null until
	 * then.
	 */
	private PAManager pa;

	@Before
	public void setUp() throws Exception {
		// Gives every media source a 600000 ms duration and no preparation delay, so the media
		// players made by the game screens have info to prepare with under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * The launcher and the hub of a guest who has played on this device before, in the service area (US) or outside
	 * it (FR).
	 */
	private PAActivity startHub(boolean serviced) throws InterruptedException {
		// Only the case outside the service area changes the default locale; the serviced case
		// keeps the locale it finds.
		if (!serviced) Locale.setDefault(Locale.FRANCE);
		// Saving a guest account made on the server before StartActivity runs is what makes the
		// launcher treat this device as one that has played before.
		new Utils(app).saveUserData(PAParseXml.createAccount("TelleFen", "serial", "android", "15", "0", "0", "maker",
				"model", "800", "480", "", "en", "device"));
		Robolectric.setupActivity(StartActivity.class);
		PAActivity hub = openHub();
		pa = PAManager.getInstance();
		// Waits until PAManager has set bServiced to the expected value and, in the service area,
		// has also loaded the main sponsor data, which the compete-now screen's sponsor panel and
		// the sponsor list need.
		waitFor(() -> pa.bServiced == serviced && (!serviced || pa.mSponsorData != null));
		return hub;
	}

	private PASignUpData me() {
		// Reads the saved sign-up data on each call, so after a Facebook sign-in replaces the
		// guest it returns the new account.
		return pa.mUtils.loadSignUpInfo();
	}

	private static List<PAChallengeData> games(PASignUpData player) throws Exception {
		// Asks the server directly, outside the app's screens; the tests read index 0 where they
		// expect one game.
		return PAParseXml.getCurrentGamesList(player.getAuthNumber(), player.getAuthKey()).mListChallengeData;
	}

	private static List<PAHistoryData> notifications(PASignUpData player) throws Exception {
		// Also read straight from the server; entry 0 is the one the tests check for a result or a
		// friend request.
		return PAParseXml.getNotifyList(player.getAuthNumber(), player.getAuthKey()).mListHistoryData;
	}

	/** The level hands its score to level complete, whose go_on hands it to Pocket Arena. */
	private LevelCompleteActivity finishGame(int score) {
		// Starts level complete as level 1 with one star and the given score; these extras are how
		// the score reaches the Pocket Arena end screen.
		LevelCompleteActivity complete = Robolectric.buildActivity(LevelCompleteActivity.class,
				new Intent(app, LevelCompleteActivity.class).putExtra("Level", 1).putExtra("stars", 1).putExtra("score", score))
				.setup().get();
		// go_on hands the score on; with no challenge chosen yet, the app then starts the end
		// screen that play opens.
		complete.findViewById(R.id.go_on).performClick();
		return complete;
	}

	/** The hub's Pocket Arena game, finished with that score: the end screen before it is submitted. */
	private PAGameEndActivity play(PAActivity hub, int score) {
		// Before a score is saved this button starts ObjectiveActivity; once play has saved one,
		// the same button opens PAChallengeNowActivity, which challengeFriend and the first test
		// rely on.
		hub.findViewById(R.id.main_pa_btn).performClick();
		started(ObjectiveActivity.class);
		finishGame(score);
		return open(PAGameEndActivity.class);
	}

	/** A game, then the hub's Pocket Arena with the saved score → connect → challenge a friend. */
	private PAChallengeFriendActivity challengeFriend(PAActivity hub, int score) throws InterruptedException {
		play(hub, score);
		// A second press of the Pocket Arena button, now with the saved score, leads to
		// compete-now and its connect button.
		hub.findViewById(R.id.main_pa_btn).performClick();
		open(PAChallengeNowActivity.class).findViewById(R.id.connect_to_btn).performClick();
		open(PAChooseChallengerActivity.class).findViewById(R.id.challenge_friend_btn).performClick();
		PAChallengeFriendActivity friends = open(PAChallengeFriendActivity.class);
		// The friends list arrives behind a progress dialog; once no dialog shows, its rows can be
		// read.
		waitFor(StartTest::noDialogShown);
		return friends;
	}

	/** "submit score completed" → OK: the end screen with the server's answer. */
	private PAGameEndActivity submitted() throws InterruptedException {
		// The alert must be confirmed before the app starts the end screen, so the order of these
		// three steps matters.
		assertEquals("submit score completed", alert());
		confirm();
		return openNext(PAGameEndActivity.class);
	}

	private static <T extends Activity> T openNext(Class<T> type) throws InterruptedException {
		// next waits until the app starts an activity and checks its class; building the screen
		// from that intent keeps the extras the app put in it, such as the scores the end screen
		// shows.
		return Robolectric.buildActivity(type, next(type)).setup().get();
	}

	private static String text(Activity screen, int id) {
		// Casts to TextView for AccountTest.text; this overload takes a screen and an id, while
		// calls with a single view still reach the imported one.
		return AccountTest.text((TextView) screen.findViewById(id));
	}

	@Test
	public void competeNowOffersTheSavedScoreAndTheMainSponsorsCampaign() throws Exception {
		PAActivity hub = startHub(true);
		play(hub, 420);
		hub.findViewById(R.id.main_pa_btn).performClick();
		PAChallengeNowActivity now = open(PAChallengeNowActivity.class);
		// challenge_now is a format string; the saved score fills its placeholder as text, giving
		// the string with 420 in it.
		assertEquals(String.format(now.getString(R.string.challenge_now), "420"), text(now, R.id.saved_score_tv));
		assertEquals(View.VISIBLE, now.findViewById(R.id.ad_main_sponsor_layout).getVisibility());
		// This campaign text comes from the main sponsor data that startHub waited for.
		assertEquals("win 100 more times and get..", text(now, R.id.ad_main_sponsor_win_tv));

		now.findViewById(R.id.ad_main_sponsor_layout).performClick();
		PAADMainSponsorDesActivity campaign = open(PAADMainSponsorDesActivity.class);
		assertEquals("Spring Arena Cup", text(campaign, R.id.tv_campaign_title));
		assertEquals("win 100 more times and get..", text(campaign, R.id.ad_main_sponsor_win_tv));
		campaign.findViewById(R.id.ad_main_sponsor_get_back_btn).performClick();
		// The campaign's back button finishes it, returning to compete-now.
		assertTrue(campaign.isFinishing());

		now.findViewById(R.id.connect_to_btn).performClick();
		started(PAChooseChallengerActivity.class);
		// Connecting replaces compete-now with the challenger choice, so compete-now finishes.
		assertTrue(now.isFinishing());
		hub.findViewById(R.id.main_pa_btn).performClick();
		open(PAChallengeNowActivity.class).findViewById(R.id.no_thanks_btn).performClick();
		started(ObjectiveActivity.class);
		// No thanks starts a new game, flagged as a Pocket Arena one through the static
		// isPocketArena.
		assertTrue(ObjectiveActivity.isPocketArena);
	}

	@Test
	public void aFriendGetsThePendingChallengeAndARandomOpponentsOpenChallengeGivesTheResult() throws Exception {
		// Outside the service area there is no sponsor step, so choosing a friend submits at once;
		// the sponsor test runs serviced and sees the sponsor list instead.
		PAActivity hub = startHub(false);
		// The friendship must exist on the server before the friends screen loads its list.
		PASignUpData mona = befriend(account("mona@example.com", "Mona"));
		PAChallengeFriendActivity friends = challengeFriend(hub, 420);
		assertEquals(List.of("Mona"), texts(friends.getListView(), R.id.compete_friend_name_tv));
		rows(friends.getListView()).get(0).findViewById(R.id.compete_friend_play_btn).performClick();
		PAGameEndActivity end = submitted();
		assertTrue(friends.isFinishing());
		assertTrue(text(end, R.id.game_end_challenge_message_tv).contains("sent to Mona"));
		assertEquals("420", text(end, R.id.tvPascore));
		// After the score is submitted, loadScore gives -1 for no saved score, so the hub will not
		// offer it again.
		assertEquals(-1, PAManager.loadScore(app));
		PAChallengeData received = games(mona).get(0);
		// Mona's received game names the user as the opponent, with the user's 420 as the
		// opponent's score.
		assertEquals(id(me()), received.getOpponentId());
		assertEquals("420", received.getOpponentPaScore());

		// Play again, then Compete: the connecting hint moves on to the choice by itself.
		PASignUpData karim = account("karim@example.com", "Karim");
		// Karim posts a 300-point score open to anyone first, so the random challenge below has an
		// opponent.
		PAParseXml.submitAnyoneScore(300, 0, karim.getAuthNumber(), karim.getAuthKey(), null);
		end.findViewById(R.id.game_end_playagain_btn).performClick();
		started(ObjectiveActivity.class);
		finishGame(500);
		open(PAGameEndActivity.class).findViewById(R.id.connect_to_btn).performClick();
		// The connecting hint starts the chooser by itself after a while; openNext waits for that
		// start.
		open(PAHintActivity.class);
		PAChooseChallengerActivity chooser = openNext(PAChooseChallengerActivity.class);
		chooser.findViewById(R.id.challenge_random_btn).performClick();
		end = submitted();
		assertTrue(chooser.isFinishing());
		// 500 against Karim's 300 is a win, which also raises the user's victories to 1.
		assertEquals("You beat Karim", text(end, R.id.game_end_match_msg2_tv));
		assertEquals("500", text(end, R.id.game_end_my_score_tv));
		assertEquals("300", text(end, R.id.tvfPascore));
		assertEquals("1", PAParseXml.getUserInfo(me().getAuthNumber(), me().getAuthKey()).getUserVictories());
		PAHistoryData lost = notifications(karim).get(0);
		// The loser's entry holds result 2 here, while in the Facebook test the winner's entry
		// holds 1.
		assertEquals("2", lost.getUserResult());
		assertEquals("500", lost.getOpponentPaScore());
		// Ends with StartTest's closeWhileLoading check for the challenge-friends screen, started
		// from a plain intent.
		closeWhileLoading(standIn, PAChallengeFriendActivity.class, new Intent(app, PAChallengeFriendActivity.class));
	}

	@Test
	public void aTwitterFollowerOrAFacebookFriendBecomesTheOpponentOfAWaitingChallenge() throws Exception {
		PAChallengeFriendActivity friends = challengeFriend(startHub(false), 420);
		friends.findViewById(R.id.compete_invite_twitter_btn).performClick();
		// The sign-in screen is expected with LastActivity naming the challenge screen; after
		// sign-in the app starts that screen again, and its Twitter button then opens the tabs.
		signInToTwitter("PAChallengeFriendActivity");
		open(PAChallengeFriendActivity.class).findViewById(R.id.compete_invite_twitter_btn).performClick();
		// Tab 0 is the Play list of the user's followers.
		PAPlayTwitterPlayActivity followers = tab(open(PAInviteTwitterTabActivity.class), 0);
		// Tapping a follower challenges them straight away, with no sponsor step outside the
		// service area.
		shadowOf(followers.getListView()).performItemClick(0);
		assertTrue(text(submitted(), R.id.game_end_challenge_message_tv).contains("sent to mona_adel"));
		assertTrue(followers.isFinishing());
		// The challenge waits on the user's side, with the follower's name and the user's 420.
		PAChallengeData waiting = games(me()).get(0);
		assertEquals("mona_adel", waiting.getOpponentName());
		assertEquals("420", waiting.getUserPaScore());

		// The challenge screen's Facebook button fetches the friends for the tabs, which open on Play.
		friends.findViewById(R.id.compete_invite_facebook_btn).performClick();
		// The Facebook friends are fetched first and the tabs are started afterwards, hence
		// openNext rather than open.
		PAInviteFacebookTabActivity tabs = openNext(PAInviteFacebookTabActivity.class);
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		PAPlayFacebookPlayActivity facebook = tab(tabs, 0);
		assertEquals(List.of("Mona Adel", "Karim Nabil"), texts(facebook.getListView(), R.id.compete_invite_facebook_username_tv));
		shadowOf(facebook.getListView()).performItemClick(0);
		assertTrue(text(submitted(), R.id.game_end_challenge_message_tv).contains("sent to Mona Adel"));

		// Mona joins with Facebook and finds the challenge; her 300 lose.
		PASignUpData guest = PAParseXml.createAccount("TelleFen", "serial", "android", "15", "602", "0", "maker", "model",
				"800", "480", "EG", "en", "device");
		// Signing the new guest up with Facebook id 100002, the first friend in the list, lets the
		// server link the waiting challenge to her.
		PASignUpData mona = PAParseXml.fbSignUpLoginRequest("signup", guest.getAuthNumber(), guest.getAuthKey(), "100002",
				"mona.adel@example.com", "mona.adel", "Mona Adel", "female");
		PAChallengeData challenge = games(mona).get(0);
		assertEquals("420", challenge.getOpponentPaScore());
		// Her 300 against the waiting 420 is a loss, which the server reports as LOSE.
		assertEquals("LOSE", PAParseXml.acceptChallenge(300, 0, challenge.getChallengeId(), mona.getAuthNumber(),
				mona.getAuthKey(), null).getMessage());
		PAHistoryData won = notifications(me()).get(0);
		assertEquals("1", won.getUserResult());
		assertEquals("mona.adel", won.getOpponentName());
	}

	@Test
	public void theChosenSponsorsAdScoreAndIdGoWithTheChallenge() throws Exception {
		// In the service area, choosing a friend goes through the sponsor list before the score is
		// sent.
		PAActivity hub = startHub(true);
		PASignUpData mona = befriend(account("mona@example.com", "Mona"));
		PAChallengeFriendActivity friends = challengeFriend(hub, 420);
		rows(friends.getListView()).get(0).findViewById(R.id.compete_friend_play_btn).performClick();
		// The friends screen finishes as soon as a friend is picked, before the sponsors load.
		assertTrue(friends.isFinishing());
		PAChooseSponsorActivity sponsors = open(PAChooseSponsorActivity.class);
		waitFor(StartTest::noDialogShown);
		assertEquals(List.of("Nile Telecom", "Cairo Coffee", "Pharaoh Books"),
				texts(sponsors.getListView(), R.id.sponser_game_name_tv));
		// Picking the second sponsor, Cairo Coffee, starts the ad whose page is ad2.html and whose
		// play the server logs as 2.
		shadowOf(sponsors.getListView()).performItemClick(1);
		Intent adIntent = started(PAADActivity.class);
		// The close button counts down and then closes the ad.
		PAADActivity skipped = Robolectric.buildActivity(PAADActivity.class, adIntent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Button close = (Button) skipped.findViewById(R.id.adclosebutton);
		assertEquals("Close", AccountTest.text(close));
		close.performClick();
		assertTrue(skipped.isFinishing());

		// A second screen from the same intent is kept through its controller so it can be paused
		// and stopped below.
		ActivityController<PAADActivity> shown = Robolectric.buildActivity(PAADActivity.class, adIntent).setup();
		PAADActivity ad = shown.get();
		WebView page = (WebView) ad.findViewById(R.id.adView);
		assertEquals("http://localhost:" + standIn.server.getPort() + "/static/ad2.html", shadowOf(page).getLastLoadedUrl());

		// While the user is away, the ad's page reports on its bridge's thread that its game ended with 25 points.
		shown.pause().stop();
		// The bridge is known to the test only as an Object, so its setgamekey method is found and
		// called by reflection.
		Object bridge = shadowOf(page).getJavascriptInterface("adloader");
		Method report = bridge.getClass().getMethod("setgamekey", String.class, String.class);
		report.setAccessible(true);
		// Calling from a separate thread and joining it makes the app hand the result on from a
		// thread other than the main one, as a page's bridge call would.
		Thread pageThread = new Thread(() -> {
			try {
				report.invoke(bridge, "1", "25");
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
		pageThread.start();
		pageThread.join();
		PAGameEndActivity end = submitted();
		assertTrue(ad.isFinishing());
		assertEquals("25", text(end, R.id.tvAdscore));
		// The total is the saved game score plus the ad score: 420 + 25 = 445.
		assertEquals("445", text(end, R.id.tvTotalScore));
		assertEquals(List.of("2"), standIn.server.adPlays());
		PAChallengeData received = games(mona).get(0);
		assertEquals("420", received.getOpponentPaScore());
		// Both scores reach Mona with the challenge: 420 from the game and 25 from the ad.
		assertEquals("25", received.getOpponentAdScore());
	}

	@Test
	public void playSoloSaysGameOverAndThenShowsTheScore() throws Exception {
		startHub(true);
		Activity game = Robolectric.setupActivity(Activity.class);
		// With challenge type 2, playSolo shows no dialog; with type 0 below it shows Game Over
		// and then the end screen with the score.
		pa.setChallengeType(2);
		pa.playSolo(game, 777);
		assertTrue(noDialogShown());

		pa.setChallengeType(0);
		pa.playSolo(game, 777);
		assertEquals("Game Over", alert());
		confirm();
		assertEquals("777", text(openNext(PAGameEndActivity.class), R.id.tvPascore));
	}

	/** The hub's notifications, once both lists have arrived. */
	private PANotificationsActivity notificationsScreen(PAActivity hub) throws InterruptedException {
		hub.findViewById(R.id.notifi_button).performClick();
		PANotificationsActivity screen = open(PANotificationsActivity.class);
		// The screen has two lists; the notifications adapter being set with no dialog left means
		// both have arrived.
		waitFor(() -> ((ListView) screen.findViewById(R.id.lvNotifications)).getAdapter() != null && noDialogShown());
		return screen;
	}

	@Test
	public void aReceivedChallengeIsPlayedAndAcceptedAndAPendingOneIsTaunted() throws Exception {
		PAActivity hub = startHub(false);
		PASignUpData mona = account("mona@example.com", "Mona");
		PASignUpData karim = account("karim@example.com", "Karim");
		// Mona challenges the user with 300, giving the received row.
		PAParseXml.requestChallenge(300, 0, id(me()), mona.getAuthNumber(), mona.getAuthKey(), null);
		// The user challenges Karim with 200, giving the pending row.
		PAParseXml.requestChallenge(200, 0, id(karim), me().getAuthNumber(), me().getAuthKey(), null);
		ListView games = (ListView) notificationsScreen(hub).findViewById(R.id.lvChallenges);
		// The received challenge is listed first and the pending one second, with Play and Taunt
		// as their buttons.
		assertEquals(List.of("has challenged you", "pending challenge"), texts(games, R.id.tvPendingChallenge));
		assertEquals(List.of("Play", "Taunt"), texts(games, R.id.btnPlayChallenge));

		// Taunting the pending challenge removes it: the list drops to one game, the counter reads
		// 1, and Karim has no current games.
		rows(games).get(1).findViewById(R.id.btnPlayChallenge).performClick();
		waitFor(() -> games.getAdapter().getCount() == 1 && noDialogShown());
		assertEquals("1", AccountTest.text(PANotificationsActivity.tvCurrentGamesNo));
		assertTrue(games(karim).isEmpty());

		rows(games).get(0).findViewById(R.id.btnPlayChallenge).performClick();
		started(ObjectiveActivity.class);
		// Playing a received challenge stores the opponent's game and ad scores in PAManager
		// before the game starts.
		assertEquals("300", pa.getOpponentPAScore());
		assertEquals("0", pa.getOpponentADScore());
		LevelCompleteActivity game = finishGame(500);
		PAGameEndActivity end = submitted();
		assertTrue(game.isFinishing());
		assertEquals("You beat Mona", text(end, R.id.game_end_match_msg2_tv));
		assertEquals("300", text(end, R.id.tvfPascore));
		assertEquals("2", notifications(mona).get(0).getUserResult());
		// Accepting settles the challenge, so Mona gets a result of 2 and has no current games
		// left.
		assertTrue(games(mona).isEmpty());
	}

	@Test
	public void aChallengeWithdrawnMeanwhileIsRefusedAndCancelReturnsToTheHub() throws Exception {
		PAActivity hub = startHub(false);
		PASignUpData mona = account("mona@example.com", "Mona");
		PAParseXml.requestChallenge(300, 0, id(me()), mona.getAuthNumber(), mona.getAuthKey(), null);
		ListView games = (ListView) notificationsScreen(hub).findViewById(R.id.lvChallenges);
		rows(games).get(0).findViewById(R.id.btnPlayChallenge).performClick();
		started(ObjectiveActivity.class);
		// Mona withdraws the challenge while the user is playing it, so the submission below is
		// refused.
		PAParseXml.cancelChallenge(games(mona).get(0).getChallengeId(), mona.getAuthNumber(), mona.getAuthKey());

		LevelCompleteActivity game = finishGame(500);
		assertEquals("No such challenge", alert());
		AlertDialog refused = dialog(AlertDialog.class);
		// The positive button tries again; the wait passes once a new dialog, not the refused one,
		// is showing, which repeats the refusal.
		refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != refused && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("No such challenge", alert());
		// The negative button gives up and returns to the hub.
		dialog(AlertDialog.class).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		next(PAActivity.class);
		assertTrue(game.isFinishing());
		// A refused game is not counted on the server, so games played stays 0.
		assertEquals("0", PAParseXml.getUserInfo(me().getAuthNumber(), me().getAuthKey()).getUserGamePlayed());
	}

	@Test
	public void notificationsShowAResultWithTheScoresOpenTheNewsAndOfferAGuestTheSignIn() throws Exception {
		PAActivity hub = startHub(true);
		PASignUpData mona = account("mona@example.com", "Mona");
		// Mona posts 300 and the user posts 200 with a 10-point ad score, so the user's open score
		// is matched against hers and loses.
		PAParseXml.submitAnyoneScore(300, 0, mona.getAuthNumber(), mona.getAuthKey(), null);
		PAParseXml.submitAnyoneScore(200, 10, me().getAuthNumber(), me().getAuthKey(), null);
		PANotificationsActivity screen = notificationsScreen(hub);
		((TabHost) screen.findViewById(R.id.tabhost)).setCurrentTab(1);
		ListView list = (ListView) screen.findViewById(R.id.lvNotifications);
		assertEquals(List.of("Whoops... You Lose", "Spring Arena Cup", "Welcome to Pocket Arena"),
				texts(list, R.id.tvRandomOpponent));

		rows(list).get(0).findViewById(R.id.btnPlayChallenge).performClick();
		PAGameEndActivity end = open(PAGameEndActivity.class);
		assertEquals("To Mona", text(end, R.id.game_end_match_msg2_tv));
		// The user's score shown is the game plus the ad score: 200 + 10 = 210, against Mona's
		// 300.
		assertEquals("210", text(end, R.id.game_end_my_score_tv));
		assertEquals("300", text(end, R.id.tvfTotalScore));
		end.findViewById(R.id.game_end_addfriend_btn).performClick();
		waitFor(() -> "Friend request sent to Mona".equals(toast()));
		// Add friend on the end screen sends Mona a request carrying the user's id.
		assertEquals(id(me()), notifications(mona).get(0).getFriendId());

		rows(list).get(1).findViewById(R.id.btnPlayChallenge).performClick();
		// The news row starts a view intent for its page rather than an app screen.
		Intent news = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, news.getAction());
		assertEquals("http://localhost:" + standIn.server.getPort() + "/static/news2.html", news.getDataString());

		// A guest sees the sign-in panel on the notifications screen, and its e-mail button opens
		// the e-mail check dialog.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.llGuestFragment).getVisibility());
		screen.findViewById(R.id.btnEmailAddress).performClick();
		dialog(PAEmailCheckDialog.class);
	}

	@Test
	public void hintsMoveOnByThemselvesAndTheGuestPromptSignsIn() throws Exception {
		PAActivity hub = startHub(true);
		PAGameEndActivity end = play(hub, 420);
		// Offline, Compete's connecting hint keeps the score for later and returns to the end screen.
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network makes the app see no connection; the saved network info is
		// restored below.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		end.findViewById(R.id.connect_to_btn).performClick();
		PAHintActivity connecting = open(PAHintActivity.class);
		assertEquals("Your score has been saved. Compete with friend once you're connected to Pocket Arena", alert());
		confirm();
		// Offline, the hint returns to the end screen with the score in myPascore and resets the
		// challenge type to 0.
		assertEquals(420, next(PAGameEndActivity.class).getIntExtra("myPascore", 0));
		assertEquals(0, pa.getChallengeType());
		assertTrue(connecting.isFinishing());
		shadowOf(connectivity).setActiveNetworkInfo(network);

		List<PAHintActivity> hints = new ArrayList<>();
		// Each hint type starts its next screen by itself after a wait.
		for (String type : List.of("random", "nothanks", "installing")) {
			hints.add(Robolectric.buildActivity(PAHintActivity.class,
					new Intent(app, PAHintActivity.class).putExtra("type", type)).setup().get());
		}
		// Sleeps in real time before polling for the three starts.
		Thread.sleep(5000);
		List<String> next = new ArrayList<>();
		waitFor(() -> {
			Intent intent = shadowOf(app).getNextStartedActivity();
			// Collects each started screen as it appears until there are three.
			if (intent != null) next.add(intent.getComponent().getClassName());
			return next.size() == 3;
		});
		// The start order is not fixed, so the class names are sorted before they are compared.
		assertEquals(List.of(PAChooseSponsorActivity.class.getName(), PAInstallationSuccessfullyActivity.class.getName(),
				ObjectiveActivity.class.getName()), next.stream().sorted().toList());
		for (PAHintActivity hint : hints) {
			assertTrue(hint.isFinishing());
		}

		PAGuestNotificationActivity prompt = Robolectric.setupActivity(PAGuestNotificationActivity.class);
		prompt.findViewById(R.id.btnEmailAddress).performClick();
		// The e-mail check dialog is dismissed so the Facebook button can be tried next.
		dialog(PAEmailCheckDialog.class).dismiss();
		prompt.findViewById(R.id.btnGuestFacebook).performClick();
		// The Facebook sign-in ends in a started activity with no dialog left, then the hub.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null && noDialogShown());
		started(PAActivity.class);
		// The Facebook account replaces the guest: the saved auth number becomes 2 and the server
		// knows the user as omar.hassan.
		assertEquals("2", me().getAuthNumber());
		assertEquals("omar.hassan", nickName(me()));
	}
}
