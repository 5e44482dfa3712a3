/*
 * Drives the leaderboard, achievements, game-info, install, help and help-center screens under
 * Robolectric against the StandIn rule's server, checking what each screen shows and which screen
 * it starts next. Each test first calls startHub, which saves a device account, runs the launcher
 * and stores the PAManager singleton in pa, which me() then reads. Scores come from beats, so a
 * player's victory count equals the rounds he won. The app's screen starts only queue intents: the
 * tests pop them with started and build each screen themselves with loaded or open, which wait on
 * the main looper until loading dialogs close.
 */
package telleFen.Mbiz.Egypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telleFen.Mbiz.Egypt.AccountTest.account;
import static telleFen.Mbiz.Egypt.AccountTest.alert;
import static telleFen.Mbiz.Egypt.AccountTest.menuItems;
import static telleFen.Mbiz.Egypt.AccountTest.text;
import static telleFen.Mbiz.Egypt.AccountTest.toast;
import static telleFen.Mbiz.Egypt.FriendsTest.befriend;
import static telleFen.Mbiz.Egypt.FriendsTest.confirm;
import static telleFen.Mbiz.Egypt.FriendsTest.id;
import static telleFen.Mbiz.Egypt.FriendsTest.next;
import static telleFen.Mbiz.Egypt.FriendsTest.nickName;
import static telleFen.Mbiz.Egypt.FriendsTest.rows;
import static telleFen.Mbiz.Egypt.FriendsTest.texts;
import static telleFen.Mbiz.Egypt.StartTest.closeWhileLoading;
import static telleFen.Mbiz.Egypt.StartTest.noDialogShown;
import static telleFen.Mbiz.Egypt.StartTest.open;
import static telleFen.Mbiz.Egypt.StartTest.openHub;
import static telleFen.Mbiz.Egypt.StartTest.started;
import static telleFen.Mbiz.Egypt.StartTest.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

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

import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.Utils;
import com.priterio.pa.data.PASignUpData;
import com.priterio.pa.ui.PAAchievementsActivity;
import com.priterio.pa.ui.PAActivity;
import com.priterio.pa.ui.PAGameInfoActivity;
import com.priterio.pa.ui.PAHelpActivity;
import com.priterio.pa.ui.PAHelpCenterActivity;
import com.priterio.pa.ui.PAInstallGameActivity;
import com.priterio.pa.ui.PAInstallationSuccessfullyActivity;
import com.priterio.pa.ui.PALeaderboardCountryActivity;
import com.priterio.pa.ui.PALeaderboardFriendsActivity;
import com.priterio.pa.ui.PAMyFriendsProfileActivity;
import com.priterio.pa.ui.PAMyProfileActivity;


/** Pocket Arena leaderboards, achievements, game info and install, help and feedback, and the help center. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RankingTest {
	/**
	 * Before each test the rule starts a server on a free port and sets pa.server to it;
	 * afterwards it stops the server and resets the static flags the app keeps, so tests do not
	 * leak state into each other.
	 */
	@Rule
	public final StandIn standIn = new StandIn();
	private Application app;
	/**
	 * Set only by startHub, after the hub has finished its start-up; it stays null before that, so
	 * me() must not run first.
	 */
	private PAManager pa;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
	}

	/** The launcher and the hub of a guest from Egypt who has played on this device before. */
	private PAActivity startHub() throws InterruptedException {
		// Saved before the launcher runs, so the launcher finds this account already on the
		// device.
		new Utils(app).saveUserData(PAParseXml.createAccount("TelleFen", "serial", "android", "15", "602", "0", "maker",
				"model", "800", "480", "EG", "en", "device"));
		// setupActivity runs the launcher through create, start and resume; the hub intent it
		// starts waits in the started queue, and openHub takes it from there.
		Robolectric.setupActivity(StartActivity.class);
		PAActivity hub = openHub();
		// Read only here because the manager exists once the hub has started; in setUp it would
		// not be there yet.
		pa = PAManager.getInstance();
		return hub;
	}

	private PASignUpData me() {
		// Loads the stored sign-up info again on each call.
		return pa.mUtils.loadSignUpInfo();
	}

	/** The winner beats the loser's open random challenge, as many times. */
	private static void beats(PASignUpData winner, PASignUpData loser, int times) {
		// Each round the loser posts the low score first, so the winner's higher score answers an
		// open challenge. For example, beats(karim, mona, 6) gives karim 6 victories and mona 0,
		// as the friends board expects.
		for (int i = 0; i < times; i++) {
			PAParseXml.submitAnyoneScore(100, 0, loser.getAuthNumber(), loser.getAuthKey(), "");
			PAParseXml.submitAnyoneScore(500, 0, winner.getAuthNumber(), winner.getAuthKey(), "");
		}
	}

	private static PAMyProfileActivity myProfile(PAActivity hub) {
		// The profile is the first hub menu entry; open then builds the screen from the intent
		// that click queued.
		menuItems(hub).getChildAt(0).performClick();
		return open(PAMyProfileActivity.class);
	}

	/** The screen the app started last, or the one that intent starts, once its loading dialogs are gone. */
	private static <T extends Activity> T loaded(Class<T> type) throws InterruptedException {
		// started also asserts that the last queued intent targets type, so a wrong next screen
		// fails here.
		return loaded(type, started(type));
	}

	private static <T extends Activity> T loaded(Class<T> type, Intent intent) throws InterruptedException {
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		// waitFor allows up to 500 rounds of 10 ms, about five seconds, before it fails.
		waitFor(StartTest::noDialogShown);
		return screen;
	}

	@Test
	public void leaderboardsRankFriendsAndCountryAndLinkToProfilesAchievementsAndEachOther() throws Exception {
		PAActivity hub = startHub();
		String myName = nickName(me());
		// Both friends, plus a third account below that is never befriended, so only the country
		// board lists it.
		PASignUpData mona = befriend(account("mona@example.com", "Mona"));
		PASignUpData karim = befriend(account("karim@example.com", "Karim"));
		// Victories become: the second friend 6, the user 5, the non-friend 7, the first friend 0.
		beats(karim, mona, 6);
		beats(me(), mona, 5);
		beats(account("nour@example.com", "Nour"), mona, 7);

		myProfile(hub).findViewById(R.id.tvAmongFriends).performClick();
		PALeaderboardFriendsActivity friends = loaded(PALeaderboardFriendsActivity.class);
		ListView list = friends.findViewById(R.id.lvfriendsthismonth);
		// Rows are ordered by victories from high to low, 6, 5 and 0, and ranks count from 1.
		assertEquals(List.of("1", "2", "3"), texts(list, R.id.tvRank));
		assertEquals(List.of("Karim", myName, "Mona"), texts(list, R.id.tvLeaderboardUserName));
		assertEquals(List.of("6", "5", "0"), texts(list, R.id.tvLeaderboardVictory));
		// The header repeats the user's own row: with 5 wins he sits between 6 and 0, so rank 2.
		assertEquals(myName, text(friends.findViewById(R.id.tvFriendsThisMonthName)));
		assertEquals("2", text(friends.findViewById(R.id.tvFriendsThisMonthRank)));
		// The user's own row opens nothing; another player's opens his profile.
		shadowOf(list).performItemClick(1);
		// peek leaves the queue as it is; an empty queue proves the click on the user's own row
		// started nothing.
		assertNull(shadowOf(app).peekNextStartedActivity());
		shadowOf(list).performItemClick(0);
		// The friend's profile intent carries the friend's id in the friendid extra.
		assertEquals(id(karim), started(PAMyFriendsProfileActivity.class).getStringExtra("friendid"));

		friends.findViewById(R.id.btnLeaderboardCountry).performClick();
		PALeaderboardCountryActivity country = loaded(PALeaderboardCountryActivity.class);
		// Switching boards finishes the friends screen, so back does not return to it.
		assertTrue(friends.isFinishing());
		list = country.findViewById(R.id.lvcountrythismonth);
		// The non-friend with 7 wins now leads, which moves the user from second to third.
		assertEquals(List.of("Nour", "Karim", myName, "Mona"), texts(list, R.id.tvLeaderboardUserName));
		assertEquals("3", text(country.findViewById(R.id.tvThisMonthCountryRank)));

		country.findViewById(R.id.btnAchievements).performClick();
		PAAchievementsActivity achievements = loaded(PAAchievementsActivity.class);
		// Back from achievements returns to the screen that opened it, checked on the next line.
		achievements.onBackPressed();
		started(PALeaderboardCountryActivity.class);
	}

	@Test
	public void achievementsListTheRewardsWonAndTheVictoryPointsAndGoBackToTheProfile() throws Exception {
		PAActivity hub = startHub();
		// Ten wins against a fresh account produce the reward and point totals asserted below.
		beats(me(), account("mona@example.com", "Mona"), 10);

		myProfile(hub).findViewById(R.id.btnAchievements).performClick();
		PAAchievementsActivity achievements = loaded(PAAchievementsActivity.class);
		assertEquals("Won 3 Rewards!!", text(achievements.findViewById(R.id.tvNoOfRewards)));
		assertEquals("100 Total Victory Points", text(achievements.findViewById(R.id.tvTotalVictoryPoints)));
		ListView list = achievements.getListView();
		assertEquals(List.of("Pocket Arena", "Pocket Arena", "Cairo Coffee"), texts(list, R.id.tvRewardSponsorName));
		assertEquals(List.of("badge", "badge", "coupon"), texts(list, R.id.tvRewardValue));
		// Only the third reward is expected to carry today's date, so only that one is compared.
		assertEquals(LocalDate.now().toString(), texts(list, R.id.tvRewardDate).get(2));
		// The first reward's row, recycled for the second, which has no image, shows none.
		View row = rows(list).get(0);
		ImageView image = (ImageView) row.findViewById(R.id.ivSponsorImage);
		// The sponsor image loads off the main thread; the row must show it before it is reused.
		waitFor(() -> image.getDrawable() != null);
		// Passing row as convertView reuses it for the second reward, so a stale image would still
		// show unless the adapter clears it.
		list.getAdapter().getView(1, row, list);
		assertNull(image.getDrawable());

		achievements.findViewById(R.id.btnLeaderboardCountry).performClick();
		// The PreviousActivity extra names the screen the country board was opened from.
		assertEquals("PAAchievementsActivity",
				started(PALeaderboardCountryActivity.class).getStringExtra("PreviousActivity"));
		myProfile(hub).findViewById(R.id.btnAchievements).performClick();
		loaded(PAAchievementsActivity.class).onBackPressed();
		started(PAMyProfileActivity.class);
		// Delays the server's replies so the screen is destroyed while its loading dialogs are
		// still up, then asserts they all closed.
		closeWhileLoading(standIn, PAAchievementsActivity.class, new Intent(app, PAAchievementsActivity.class));
	}

	@Test
	public void aGamePlayedByAFriendOpensItsInfoThenTheInstallAndItsSuccess() throws Exception {
		startHub();
		PASignUpData karim = befriend(account("karim@example.com", "Karim"));
		// One win gives the friend a played game, so his profile lists one row to click.
		beats(karim, account("mona@example.com", "Mona"), 1);

		PAMyFriendsProfileActivity profile = loaded(PAMyFriendsProfileActivity.class,
				new Intent(app, PAMyFriendsProfileActivity.class).putExtra("friendid", id(karim)));
		// Clicking the game starts its info screen with gameid "1" and finishes the profile.
		shadowOf(profile.getListView()).performItemClick(0);
		Intent info = next(PAGameInfoActivity.class);
		assertEquals("1", info.getStringExtra("gameid"));
		assertTrue(profile.isFinishing());

		// Both loading dialogs close (M8: the game's own dialog stayed and blocked the screen).
		PAGameInfoActivity game = loaded(PAGameInfoActivity.class, info);
		assertEquals("TelleFen", text(game.findViewById(R.id.tv_gamename)));
		assertEquals("Mbiz", text(game.findViewById(R.id.tv_gamecompany)));
		assertEquals("2012-03-01", text(game.findViewById(R.id.tv_releasedate)));
		assertTrue(text(game.findViewById(R.id.tv_gamedescription)).startsWith("Steer the pill"));
		game.onBackPressed();
		// Back from game info reopens the same friend's profile, carrying his id again.
		assertEquals(id(karim), started(PAMyFriendsProfileActivity.class).getStringExtra("friendid"));

		// A new game-info screen is built from the same intent, because the first one was left by
		// pressing back.
		loaded(PAGameInfoActivity.class, info).findViewById(R.id.btn_free).performClick();
		Intent install = started(PAInstallGameActivity.class);
		// Cancelling the install returns to game info.
		Robolectric.buildActivity(PAInstallGameActivity.class, install).setup().get()
				.findViewById(R.id.btn_cancel_install_game).performClick();
		started(PAGameInfoActivity.class);
		// A second install screen from the same intent exercises the install button, which opens
		// the success screen.
		Robolectric.buildActivity(PAInstallGameActivity.class, install).setup().get()
				.findViewById(R.id.btn_install_game).performClick();
		PAInstallationSuccessfullyActivity done = open(PAInstallationSuccessfullyActivity.class);
		done.findViewById(R.id.btn_open_game).performClick();
		// Opening the game finishes the success screen.
		assertTrue(done.isFinishing());
		closeWhileLoading(standIn, PAGameInfoActivity.class, info);
	}

	@Test
	public void helpShowsTheFaqAndSendsOnlyAValidFeedbackForm() throws Exception {
		PAActivity hub = startHub();
		// The fourth hub menu entry opens help.
		menuItems(hub).getChildAt(3).performClick();
		// The controller is kept so the screen can be paused, stopped and destroyed later in the
		// test.
		ActivityController<PAHelpActivity> screen = Robolectric.buildActivity(PAHelpActivity.class, started(PAHelpActivity.class)).setup();
		PAHelpActivity help = screen.get();
		assertEquals("http://www.gameportal.example/help/",
				shadowOf((WebView) help.findViewById(R.id.wvHelp)).getLastLoadedUrl());
		((TabHost) help.findViewById(R.id.th_help)).setCurrentTab(1);
		EditText name = help.findViewById(R.id.et_username), mail = help.findViewById(R.id.et_useremail);
		EditText subject = help.findViewById(R.id.et_feedback_subject), message = help.findViewById(R.id.et_feedback_msg);

		// With every field empty the form is rejected with a toast and nothing is sent.
		help.findViewById(R.id.btn_submit).performClick();
		assertEquals("Please check the data you entered", toast());
		name.setText("Nour");
		mail.setText("nour@example");
		subject.setText("Level 2");
		message.setText("The kidney is too hard.");
		help.findViewById(R.id.btn_submit).performClick();
		// The address has no dot after the @, so an alert is expected instead of a send; confirm
		// dismisses it.
		assertEquals("Please enter valid email address.", alert());
		confirm();

		// Offline, nothing is sent and the form keeps its text.
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so connectivity can be restored once the offline case is done.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// The padded address is expected in the sent form without its spaces, as the map below
		// shows.
		mail.setText("  nour@example.com ");
		((Spinner) help.findViewById(R.id.sp_feedback_category)).setSelection(1);
		help.findViewById(R.id.btn_submit).performClick();
		// Offline, the form shows the no-connection notice instead of sending.
		Dialog offline = ShadowDialog.getLatestDialog();
		assertTrue(offline.isShowing());
		offline.findViewById(R.id.btnNoConnectionOk).performClick();
		assertEquals("Nour", text(name));
		shadowOf(connectivity).setActiveNetworkInfo(network);

		// A send that the server never gets keeps the form too.
		String server = System.getProperty("pa.server");
		// Nothing listens on port 1, so the connection is refused and the failure toast follows.
		System.setProperty("pa.server", "http://localhost:1/");
		help.findViewById(R.id.btn_submit).performClick();
		waitFor(StartTest::noDialogShown);
		assertTrue(toast().startsWith("Could not reach Pocket Arena"));
		assertEquals("Nour", text(name));
		// The rule's after step clears this property as well, even if an assertion above fails
		// first.
		System.setProperty("pa.server", server);

		help.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> !standIn.server.feedback().isEmpty() && noDialogShown());
		assertEquals("Thank you for your feedback", toast());
		// Spinner position 1 is sent as category "Problem", and the user id is taken from the
		// saved sign-up info.
		assertEquals(Map.of("userId", id(me()), "name", "Nour", "email", "nour@example.com", "subject", "Level 2",
				"category", "Problem", "message", "The kidney is too hard."), standIn.server.feedback().get(0));
		// After a successful send every field is emptied.
		assertEquals("", text(name) + text(mail) + text(subject) + text(message));

		// Leaving while a feedback is being sent closes its dialog with the screen.
		standIn.server.replyDelay = 300;
		name.setText("Nour");
		mail.setText("nour@example.com");
		subject.setText("Level 3");
		message.setText("Thanks.");
		help.findViewById(R.id.btn_submit).performClick();
		Dialog sending = ShadowDialog.getLatestDialog();
		screen.pause().stop().destroy();
		assertFalse(sending.isShowing());
		// The request still reaches the server after the screen is gone, giving a second stored
		// feedback.
		waitFor(() -> standIn.server.feedback().size() == 2);
	}

	@Test
	public void theHelpCenterOpensFromAScreensBackAndItsBackOpensTheInstall() throws Exception {
		PAActivity hub = startHub();
		// The static back handler routes by the PreviousActivity extra, here to the help center.
		PAManager.onBackPressed(hub, new Intent().putExtra("PreviousActivity", "PAHelpCenterActivity"));
		PAHelpCenterActivity center = open(PAHelpCenterActivity.class);
		center.onBackPressed();
		// Back from the help center starts the install screen and finishes the help center.
		started(PAInstallGameActivity.class);
		assertTrue(center.isFinishing());
	}
}
