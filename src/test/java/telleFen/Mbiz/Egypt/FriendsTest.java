/*
 * Drives the Pocket Arena friends and invite screens under Robolectric against the StandIn rule's
 * server: the friends list and profiles, friend requests, the notifications' Add button, and
 * invites by e-mail, Facebook and Twitter. Its static helpers are also used by CompeteTest: they
 * read the server's view of a player, make friendships there, read a list's laid-out rows, confirm
 * alerts, wait for started screens, start tab contents and walk through the Twitter sign-in. The
 * tests mostly follow intents started by the app, building each next screen with open, next or
 * tab, and check the results both on screen and through PAParseXml or the server's records of
 * invites, walls and tweets.
 */
package telleFen.Mbiz.Egypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telleFen.Mbiz.Egypt.AccountTest.account;
import static telleFen.Mbiz.Egypt.AccountTest.bitmap;
import static telleFen.Mbiz.Egypt.AccountTest.dialog;
import static telleFen.Mbiz.Egypt.AccountTest.menuItems;
import static telleFen.Mbiz.Egypt.AccountTest.text;
import static telleFen.Mbiz.Egypt.AccountTest.toast;
import static telleFen.Mbiz.Egypt.StartTest.closeWhileLoading;
import static telleFen.Mbiz.Egypt.StartTest.noDialogShown;
import static telleFen.Mbiz.Egypt.StartTest.open;
import static telleFen.Mbiz.Egypt.StartTest.openHub;
import static telleFen.Mbiz.Egypt.StartTest.started;
import static telleFen.Mbiz.Egypt.StartTest.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.priterio.pa.PAConfig;
import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.data.PAHistoryData;
import com.priterio.pa.data.PASignUpData;
import com.priterio.pa.ui.PAActivity;
import com.priterio.pa.ui.PAChallengeFriendActivity;
import com.priterio.pa.ui.PAFriendRequestActivity;
import com.priterio.pa.ui.PAHelpActivity;
import com.priterio.pa.ui.PAInviteFacebookPlayActivity;
import com.priterio.pa.ui.PAInviteFacebookTabActivity;
import com.priterio.pa.ui.PAInviteTwitterPlayActivity;
import com.priterio.pa.ui.PAInviteTwitterTabActivity;
import com.priterio.pa.ui.PALastOnLineActivity;
import com.priterio.pa.ui.PAMyFrienedsListActivity;
import com.priterio.pa.ui.PAMyFriendsProfileActivity;
import com.priterio.pa.ui.PANotificationsActivity;
import com.priterio.pa.ui.PAPlayTwitterPlayActivity;
import com.priterio.pa.ui.PAShareFacebookActivity;
import com.twitter.android.TwitterLogIn;


/** Pocket Arena friends and invites: the friends list, profiles, requests, and invites by e-mail, Facebook and Twitter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class FriendsTest {
	/**
	 * A fresh rule for each test; the tests read its server's invites, walls, tweets and
	 * replyDelay, and its mainThreadCalls list.
	 */
	@Rule
	public final StandIn standIn = new StandIn();
	/**
	 * The Robolectric application, fetched again before each test; its shadow queues the
	 * activities the app starts.
	 */
	private Application app;
	/**
	 * Set by startHub; null before it, so me() needs the hub first.
	 */
	private PAManager pa;

	@Before
	public void setUp() throws Exception {
		// Unlike CompeteTest, no saved user or locale is set up before the hub opens.
		app = RuntimeEnvironment.getApplication();
	}

	private PAActivity startHub() throws InterruptedException {
		Robolectric.setupActivity(StartActivity.class);
		PAActivity hub = openHub();
		pa = PAManager.getInstance();
		// Does not wait for the serviced flag or sponsor data, as no test here needs them.
		return hub;
	}

	private PASignUpData me() {
		// Read afresh on each call, so it follows the account the app has saved.
		return pa.mUtils.loadSignUpInfo();
	}

	static String id(PASignUpData player) {
		// Each call asks the server for the player's info with the player's auth number and key.
		return PAParseXml.getUserInfo(player.getAuthNumber(), player.getAuthKey()).getUserId();
	}

	static String nickName(PASignUpData player) {
		// The nickname as the server stores it, which befriend and the notifications test send as
		// the request target.
		return PAParseXml.getUserInfo(player.getAuthNumber(), player.getAuthKey()).getNickName();
	}

	/** The other player asks, and the user accepts on the server. */
	static PASignUpData befriend(PASignUpData other) {
		// The user is the one saved on the device, so the hub must be open before this runs.
		PASignUpData me = PAManager.getInstance().mUtils.loadSignUpInfo();
		// The request goes from the other player to the user's nickname, and the user accepts it
		// by the other player's id.
		PAParseXml.addUserByNicknameOrMail(other.getAuthNumber(), other.getAuthKey(), nickName(me));
		PAParseXml.acceptUser(id(other), me.getAuthNumber(), me.getAuthKey());
		return other;
	}

	/** Menu → My Friends, once its list has arrived. */
	private static PAMyFrienedsListActivity myFriends(Activity screen) throws InterruptedException {
		// Child 1 of the options menu is My Friends.
		menuItems(screen).getChildAt(1).performClick();
		PAMyFrienedsListActivity friends = open(PAMyFrienedsListActivity.class);
		// The friends list loads behind a progress dialog; once none shows, it has arrived.
		waitFor(StartTest::noDialogShown);
		return friends;
	}

	/** The list's rows as it lays them out. */
	static List<View> rows(ListView list) {
		// Makes the list lay out its items so getChildAt returns rows.
		shadowOf(list).populateItems();
		List<View> rows = new ArrayList<>();
		// Footer views are left out of the count, so only data rows are returned.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		for (View row : rows(list)) {
			// Row views are reused by id, so each row gives the text of the same field.
			texts.add(text(row.findViewById(id)));
		}
		return texts;
	}

	/** The messages of the Pocket Arena dialogs shown. */
	private static List<String> answers() {
		List<String> answers = new ArrayList<>();
		// getShownDialogs includes dialogs already dismissed, so each answer given during a test
		// stays in the list.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			// Only dialogs with a dialog_msg view are counted, which leaves out plain alerts and
			// progress dialogs.
			if (shown.findViewById(R.id.dialog_msg) != null) answers.add(text(shown.findViewById(R.id.dialog_msg)));
		}
		return answers;
	}

	static void confirm() throws InterruptedException {
		// Clicks the positive button of the latest AlertDialog that AccountTest.dialog finds.
		dialog(AlertDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The next screen the app starts, once it starts one. */
	static Intent next(Class<?> type) throws InterruptedException {
		// Waits until a start is queued, then started takes it and checks its class, so a later
		// start is not seen early.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return started(type);
	}

	/**
	 * A tab's screen, started from the tab's intent as the host's LocalActivityManager does; Robolectric's
	 * ActivityThread cannot embed activities.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T tab(TabActivity tabs, int index) throws ClassNotFoundException {
		// Selecting the tab first makes its tag current, which picks the spec whose intent is
		// read.
		TabHost host = tabs.getTabHost();
		host.setCurrentTab(index);
		Intent intent = shadowOf(shadowOf(host).getSpecByTag(host.getCurrentTabTag())).getContentAsIntent();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// The tab's content is built alone, outside its host, from the same intent.
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void myFriendsSaysThereAreNoneOrListsTheServersFriendsWithPicturesAndARowOpensTheProfile() throws Exception {
		PAActivity hub = startHub();
		PAMyFrienedsListActivity friends = myFriends(hub);
		// With no friends, the empty message is visible and the adapter holds no rows.
		assertEquals(View.VISIBLE, friends.findViewById(R.id.compete_no_friend_msg_tv).getVisibility());
		assertEquals(0, friends.getListAdapter().getCount());

		PASignUpData mona = befriend(account("mona@example.com", "Mona"));
		Bitmap photo = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
		// Fills the 70 by 70 picture with one colour so any pixel, such as the centre, identifies
		// it after upload.
		photo.eraseColor(0xFF43A047);
		File file = File.createTempFile("mona", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Uploading from a temp file gives Mona a picture on the server; Karim gets none.
		PAParseXml.uploadUserPhoto(mona.getAuthNumber(), mona.getAuthKey(), file.getPath());
		befriend(account("karim@example.com", "Karim"));

		// Opening My Friends again loads the new list.
		friends = myFriends(friends);
		assertEquals(View.INVISIBLE, friends.findViewById(R.id.compete_no_friend_msg_tv).getVisibility());
		assertEquals(List.of("Mona", "Karim"), texts(friends.getListView(), R.id.tv_friend_name));
		View row = rows(friends.getListView()).get(0);
		ImageView picture = (ImageView) row.findViewById(R.id.iv_friend_pic);
		// The picture loads after the row is shown, so the wait passes once the centre pixel at
		// (35, 35) has the uploaded colour.
		waitFor(() -> bitmap(picture) != null && bitmap(picture).getPixel(35, 35) == 0xFF43A047);
		// Mona's row, recycled for Karim, who has no picture, shows the default one.
		friends.getListAdapter().getView(1, row, friends.getListView());
		assertEquals(R.drawable.nophoto_profile_image, shadowOf(picture.getDrawable()).getCreatedFromResId());

		shadowOf(friends.getListView()).performItemClick(0);
		// Tapping a friend starts the profile with that friend's server id in friendid.
		assertEquals(id(mona), started(PAMyFriendsProfileActivity.class).getStringExtra("friendid"));
		// Ends with StartTest's closeWhileLoading check for My Friends, started from a plain
		// intent.
		closeWhileLoading(standIn, PAMyFrienedsListActivity.class, new Intent(app, PAMyFrienedsListActivity.class));
	}

	@Test
	public void aFriendsProfileShowsThePlayersDataAndTheGamesHePlayed() throws Exception {
		PAActivity hub = startHub();
		PASignUpData mona = befriend(account("mona@example.com", "Mona"));
		PASignUpData karim = account("karim@example.com", "Karim");
		// Mona's 500 and Karim's 300 are both open scores, so one game is played between them and
		// Mona wins it.
		PAParseXml.submitAnyoneScore(500, 0, mona.getAuthNumber(), mona.getAuthKey(), null);
		PAParseXml.submitAnyoneScore(300, 0, karim.getAuthNumber(), karim.getAuthKey(), null);

		PAMyFrienedsListActivity friends = myFriends(hub);
		shadowOf(friends.getListView()).performItemClick(0);
		PAMyFriendsProfileActivity profile = open(PAMyFriendsProfileActivity.class);
		waitFor(StartTest::noDialogShown);
		assertEquals("Mona", text(profile.findViewById(R.id.tvNickName)));
		assertEquals("1", text(profile.findViewById(R.id.tvPlayed)));
		assertEquals("1", text(profile.findViewById(R.id.tvVectories)));
		// One win gives Mona 10 victory points, and her one friend is the user.
		assertEquals("10", text(profile.findViewById(R.id.tvVectoryPoints)));
		assertEquals("1", text(profile.findViewById(R.id.tvFriends)));
		// The profile's list has one row for the game she played.
		assertEquals(List.of("1 played, 1 won"), texts(profile.getListView(), R.id.game_comment_tv));

		closeWhileLoading(standIn, PAMyFriendsProfileActivity.class,
				new Intent(app, PAMyFriendsProfileActivity.class).putExtra("friendid", id(mona)));
	}

	@Test
	public void friendRequestsListRecommendedPlayersAndSendOneRequestPerNameOrAddress() throws Exception {
		PASignUpData mona = account("mona@example.com", "Mona");
		PASignUpData karim = account("karim@example.com", "Karim");
		PAMyFrienedsListActivity friends = myFriends(startHub());
		friends.findViewById(R.id.add_friend_btn).performClick();
		// Add friend replaces My Friends with the request screen, so My Friends finishes.
		assertTrue(friends.isFinishing());
		PAFriendRequestActivity requests = open(PAFriendRequestActivity.class);
		waitFor(StartTest::noDialogShown);
		requests.findViewById(R.id.fr_send_btn).performClick();
		// Sending with the empty address field shows the Empty Field toast and sends nothing.
		assertEquals("Empty Field", toast());

		List<String> players = texts(requests.getListView(), R.id.f_r_name_tv);
		assertTrue(players.containsAll(List.of("Mona", "Karim")));
		// The row is picked by Mona's index in the recommended list, since the list order may
		// vary.
		rows(requests.getListView()).get(players.indexOf("Mona")).findViewById(R.id.f_r_add_btn).performClick();
		EditText to = (EditText) requests.findViewById(R.id.fr_to_et);
		// Add puts the name and a comma into the field and takes that player off the list.
		assertEquals("Mona,", to.getText().toString());
		assertEquals(players.size() - 1, requests.getListAdapter().getCount());

		// The field now holds a nickname, an address and an unknown name, each giving its own
		// answer.
		to.append("karim@example.com,nobody");
		requests.findViewById(R.id.fr_send_btn).performClick();
		// Each name or address is sent on its own, so the three answers may arrive in any order
		// and are sorted before comparing.
		waitFor(() -> answers().size() == 3);
		assertEquals(List.of("Mona Friend request sent to Mona", "karim@example.com Friend request sent to Karim",
				"nobody No player found: nobody"), answers().stream().sorted().toList());
		// The field is cleared once the requests have been sent.
		assertEquals("", to.getText().toString());
		for (PASignUpData asked : List.of(mona, karim)) {
			PAHistoryData request = PAParseXml.getNotifyList(asked.getAuthNumber(), asked.getAuthKey()).mListHistoryData.get(0);
			// Both Mona and Karim get a request carrying the user's id.
			assertEquals(id(me()), request.getFriendId());
		}

		requests.findViewById(R.id.fr_cancel_btn).performClick();
		// Cancel returns to My Friends.
		started(PAMyFrienedsListActivity.class);
		// From the challenge screen, Back returns there.
		requests = Robolectric.buildActivity(PAFriendRequestActivity.class,
				new Intent(app, PAFriendRequestActivity.class).putExtra("activity", "challengefriends")).setup().get();
		requests.onBackPressed();
		started(PAChallengeFriendActivity.class);
	}

	@Test
	public void addingAFriendFromTheNotificationsMakesThemFriendsAndOpensTheProfile() throws Exception {
		PAActivity hub = startHub();
		PASignUpData mona = account("mona@example.com", "Mona");
		// Mona asks for the user's friendship, which shows as a notification with an Add button.
		PAParseXml.addUserByNicknameOrMail(mona.getAuthNumber(), mona.getAuthKey(), nickName(me()));
		hub.findViewById(R.id.notifi_button).performClick();
		PANotificationsActivity notifications = open(PANotificationsActivity.class);
		ListView list = (ListView) notifications.findViewById(R.id.lvNotifications);
		waitFor(() -> list.getAdapter() != null && noDialogShown());
		((TabHost) notifications.findViewById(R.id.tabhost)).setCurrentTab(1);

		TextView add = (TextView) rows(list).get(0).findViewById(R.id.btnPlayChallenge);
		assertEquals("Add", text(add));
		add.performClick();
		// Add opens Mona's profile by her id.
		assertEquals(id(mona), next(PAMyFriendsProfileActivity.class).getStringExtra("friendid"));
		assertEquals("1", PAParseXml.getUserInfo(me().getAuthNumber(), me().getAuthKey()).getUserFriends());
		// Accepting makes the friendship on both sides, so each now has 1 friend.
		assertEquals("1", PAParseXml.getUserInfo(mona.getAuthNumber(), mona.getAuthKey()).getUserFriends());

		// Ends with closeWhileLoading for the notifications screen.
		closeWhileLoading(standIn, PANotificationsActivity.class, new Intent(app, PANotificationsActivity.class));
	}

	@Test
	public void inviteByEmailOffersTheMailAppsWithTheInvitation() throws Exception {
		myFriends(startHub()).findViewById(R.id.myfriends_invite_email_btn).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// The e-mail invite is offered through a chooser wrapping an ACTION_SEND intent.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(PAConfig.EMAIL_SUBJECT, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Subject and text come from PAConfig.
		assertEquals(PAConfig.EMAIL_TEXT, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** My Friends → Facebook: signs in to Facebook first, then opens the Play, Invite and Share tabs. */
	private PAInviteFacebookTabActivity facebookTabs() throws InterruptedException {
		PAMyFrienedsListActivity friends = myFriends(startHub());
		// The session must be invalid at first so the button goes through the Facebook sign-in.
		assertFalse(pa.mFacebook.isSessionValid());
		friends.findViewById(R.id.myfriends_invite_facebook_btn).performClick();
		// After the sign-in the tabs screen is started with no dialog left.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null && noDialogShown());
		assertTrue(pa.mFacebook.isSessionValid());
		return open(PAInviteFacebookTabActivity.class);
	}

	@Test
	public void facebookInvitesPostOnTheWallOfEachCheckedFriendAndTellTheServerItsId() throws Exception {
		// Tab 1 is the Invite list of the user's Facebook friends.
		PAInviteFacebookPlayActivity invite = tab(facebookTabs(), 1);
		ListView list = invite.getListView();
		assertEquals(List.of("Mona Adel", "Karim Nabil"), texts(list, R.id.compete_invite_facebook_username_tv));
		// Select all ticks every row's checkbox.
		invite.findViewById(R.id.chk_select_all).performClick();
		for (View row : rows(list)) {
			assertTrue(((CheckBox) row.findViewById(R.id.chkbox_invite)).isChecked());
		}
		invite.findViewById(R.id.btn_invite_selected).performClick();
		// Inviting first asks for confirmation to post on the selected walls.
		assertEquals(invite.getString(R.string.post_selected_wall), AccountTest.alert());
		confirm();
		String user = id(me());
		// The server records one invite per ticked friend, so the wait passes at two.
		waitFor(() -> standIn.server.invited(user, true).size() == 2 && noDialogShown());
		assertEquals(List.of("100002", "100003"), standIn.server.invited(user, true).stream().sorted().toList());
		assertEquals(String.format(invite.getString(R.string.app_desc), PAActivity.userName),
				standIn.server.wall("100002").get(0).get("message"));
		assertEquals(1, standIn.server.wall("100003").size());

		// The ticks are cleared; a tap on a row ticks that friend alone.
		assertFalse(((CheckBox) rows(list).get(0).findViewById(R.id.chkbox_invite)).isChecked());
		shadowOf(list).performItemClick(1);
		invite.findViewById(R.id.btn_invite_selected).performClick();
		confirm();
		waitFor(() -> standIn.server.invited(user, true).size() == 3 && noDialogShown());
		// Tapping row 1 ticks only Karim, so the third invite is his and only his wall gets a
		// second post.
		assertEquals("100003", standIn.server.invited(user, true).get(2));
		assertEquals(2, standIn.server.wall("100003").size());
		assertEquals(1, standIn.server.wall("100002").size());

		// Leaving while the invites are sent closes their dialog with the screen.
		standIn.server.replyDelay = 300;
		ActivityController<PAInviteFacebookPlayActivity> again = Robolectric.buildActivity(PAInviteFacebookPlayActivity.class,
				invite.getIntent()).setup();
		again.get().findViewById(R.id.chk_select_all).performClick();
		again.get().findViewById(R.id.btn_invite_selected).performClick();
		confirm();
		// Waits for the progress dialog the sending shows.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Dialog sending = ShadowDialog.getLatestDialog();
		again.pause().stop().destroy();
		// Destroying the screen dismisses the progress dialog.
		assertFalse(sending.isShowing());
		// The delay is reset so later calls answer at once.
		standIn.server.replyDelay = 0;
	}

	@Test
	public void aFacebookAnswerWithoutFriendsGivesAnEmptyInviteList() {
		PAInviteFacebookPlayActivity invite = Robolectric.buildActivity(PAInviteFacebookPlayActivity.class,
				new Intent(app, PAInviteFacebookPlayActivity.class).putExtra("API_RESPONSE", "{}")).setup().get();
		invite.findViewById(R.id.chk_select_all).performClick();
		assertEquals(0, invite.getListAdapter().getCount());
	}

	@Test
	public void aFacebookErrorOnTheFriendsRequestIsShownAndEndsTheSpinner() throws Exception {
		PAMyFrienedsListActivity friends = myFriends(startHub());
		// A token that the Graph service never gave.
		pa.mFacebook.setAccessToken("unknown");
		friends.findViewById(R.id.myfriends_invite_facebook_btn).performClick();
		// The error message is shown as a toast and the progress dialog is closed.
		waitFor(() -> "Facebook Error: An active access token must be used.".equals(AccountTest.toast()) && noDialogShown());
	}

	@Test
	public void theFacebookShareTabPostsOnTheUsersOwnWall() throws Exception {
		// Tab 2 is the Share tab.
		PAShareFacebookActivity share = tab(facebookTabs(), 2);
		share.findViewById(R.id.btn_share_facebook).performClick();
		confirm();
		waitFor(() -> share.getString(R.string.my_fb_after_request).equals(toast()));
		// The post on the wall the server keeps under 100001 is the app_desc_my text with the
		// user's name.
		assertEquals(String.format(share.getString(R.string.app_desc_my), PAActivity.userName),
				standIn.server.wall("100001").get(0).get("message"));
	}

	/** The browser's part of the Twitter sign-in: the user allows the app, and Twitter returns to the callback. */
	static void signInToTwitter(String from) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The app must have started the sign-in screen already, with LastActivity naming the
		// screen to return to.
		Intent start = next(TwitterLogIn.class);
		assertEquals(from, start.getStringExtra("LastActivity"));
		ActivityController<TwitterLogIn> login = Robolectric.buildActivity(TwitterLogIn.class, start).setup();
		Intent[] browser = new Intent[1];
		// The one-slot array keeps the browser intent across polls; once set, later polls do not
		// take another started activity.
		waitFor(() -> browser[0] != null || (browser[0] = shadowOf(app).getNextStartedActivity()) != null);
		HttpURLConnection authorize = (HttpURLConnection) new URL(browser[0].getDataString()).openConnection();
		// Redirects are not followed so the callback URL can be read from the Location header.
		authorize.setInstanceFollowRedirects(false);
		// Hands the callback to the sign-in screen as a new intent, as the browser would return
		// it.
		login.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(authorize.getHeaderField("Location"))));
		// The sign-in screen finishes once it has the callback.
		waitFor(login.get()::isFinishing);
	}

	@Test
	public void theTwitterButtonSignsInFirstAndThenOpensTheInviteScreen() throws Exception {
		PAMyFrienedsListActivity friends = myFriends(startHub());
		friends.findViewById(R.id.myfriends_invite_twitter_btn).performClick();
		// The sign-in screen is expected to name PAMyFrinedsListActivity as the screen to return
		// to.
		signInToTwitter("PAMyFrinedsListActivity");
		friends = open(PAMyFrienedsListActivity.class);
		// Once signed in, the Twitter button opens the invite screen directly.
		friends.findViewById(R.id.myfriends_invite_twitter_btn).performClick();
		started(PAInviteTwitterPlayActivity.class);

		// A saved token that Twitter no longer accepts: the reason is shown, and the list is empty.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("token", "revoked").commit();
		// Clearing mTwitter makes the app read the revoked token from the saved preferences again.
		pa.mTwitter = null;
		friends.findViewById(R.id.myfriends_invite_twitter_btn).performClick();
		friends.findViewById(R.id.myfriends_invite_twitter_btn).performClick();
		PAInviteTwitterPlayActivity invite = open(PAInviteTwitterPlayActivity.class);
		// Waits for the list to be set and the progress dialog to close.
		waitFor(() -> invite.getListAdapter() != null && noDialogShown());
		assertEquals("Error: Could not authenticate you.", toast());
		// An authentication error leaves the invite list empty after its reason is shown.
		assertEquals(0, invite.getListAdapter().getCount());
		// The Twitter tabs' Play list too.
		assertEquals(0, Robolectric.setupActivity(PAPlayTwitterPlayActivity.class).getListAdapter().getCount());
	}

	@Test
	public void aTwitterInviteTweetsToTheFollowerOnceAndTheTwitterTabsOpen() throws Exception {
		PAMyFrienedsListActivity friends = myFriends(startHub());
		friends.findViewById(R.id.myfriends_invite_twitter_btn).performClick();
		signInToTwitter("PAMyFrinedsListActivity");
		open(PAMyFrienedsListActivity.class).findViewById(R.id.myfriends_invite_twitter_btn).performClick();
		PAInviteTwitterPlayActivity invite = open(PAInviteTwitterPlayActivity.class);
		waitFor(() -> invite.getListAdapter() != null && noDialogShown());
		assertEquals(List.of("Mona Adel", "Karim Nabil"), texts(invite.getListView(), R.id.compete_invite_facebook_username_tv));
		ImageView picture = (ImageView) rows(invite.getListView()).get(0).findViewById(R.id.compete_invite_facebook_user_iv);
		waitFor(() -> bitmap(picture) != null);
		// The picture is fetched, but not on the main thread.
		assertFalse(standIn.mainThreadCalls.contains("/static/tw3002.png"));

		String user = id(me());
		// The same follower is invited twice; the second time the server answers that the tweet
		// was sent before, and the invite count stays 1.
		for (int time = 0; time < 2; time++) {
			shadowOf(invite.getListView()).performItemClick(0);
			assertEquals(String.format(invite.getString(R.string.tweet_on_wall), "mona_adel"), AccountTest.alert());
			confirm();
			String answer = time == 0 ? "Done" : "This tweet Tweeted before";
			waitFor(() -> answer.equals(toast()) && standIn.server.invited(user, false).size() == 1);
		}
		// The tweet is not posted on the main thread.
		assertFalse(standIn.mainThreadCalls.contains("/twitter/update"));
		// One tweet was made, addressed to the follower with the twitter_invitation text.
		assertEquals(List.of("@mona_adel " + String.format(invite.getString(R.string.twitter_invitation), PAActivity.userName)),
				standIn.server.tweets());
		// The server records the invite under the follower's id, 3002.
		assertEquals(List.of("3002"), standIn.server.invited(user, false));

		// Back leads to the challenge screen, whose Twitter button opens the Play, Invite and Share tabs.
		invite.onBackPressed();
		PAChallengeFriendActivity challenge = open(PAChallengeFriendActivity.class);
		waitFor(StartTest::noDialogShown);
		challenge.findViewById(R.id.compete_invite_twitter_btn).performClick();
		PAInviteTwitterTabActivity tabs = open(PAInviteTwitterTabActivity.class);
		assertEquals("Twitter", text(tabs.findViewById(R.id.titleTv)));
		PAPlayTwitterPlayActivity play = tab(tabs, 0);
		// The Play tab lists both followers.
		assertEquals(2, play.getListAdapter().getCount());
		// Tab 1 is the invite list and tab 2 the help screen.
		assertEquals(PAInviteTwitterPlayActivity.class, tab(tabs, 1).getClass());
		assertEquals(PAHelpActivity.class, tab(tabs, 2).getClass());
		// Ends with closeWhileLoading for the Twitter invite screen.
		closeWhileLoading(standIn, PAInviteTwitterPlayActivity.class, new Intent(app, PAInviteTwitterPlayActivity.class));
	}

	@Test
	public void lastOnlineListsTheOtherPlayersNewestFirstAndARowOpensTheProfile() throws Exception {
		PASignUpData mona = account("mona@example.com", "Mona");
		PASignUpData karim = account("karim@example.com", "Karim");
		startHub();
		// Fetching Karim's info after Mona's account was made makes him the latest online.
		PAParseXml.getUserInfo(karim.getAuthNumber(), karim.getAuthKey());
		PALastOnLineActivity last = Robolectric.buildActivity(PALastOnLineActivity.class,
				new Intent(app, PALastOnLineActivity.class)).setup().get();
		waitFor(StartTest::noDialogShown);
		// The user is not listed; Karim comes before Mona.
		assertEquals(List.of("Karim", "Mona"), texts(last.getListView(), R.id.userlist_name));
		shadowOf(last.getListView()).performItemClick(1);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The player info for the profile is not fetched on the main thread.
		assertFalse(standIn.mainThreadCalls.contains("/getPlayerInfo"));
		Intent profile = started(PAMyFriendsProfileActivity.class);
		assertEquals(id(mona), profile.getStringExtra("friendid"));
		// The profile gets the player's server id and nickname.
		assertEquals("Mona", profile.getStringExtra("friendnickname"));
		// Ends with closeWhileLoading for the last-online screen.
		closeWhileLoading(standIn, PALastOnLineActivity.class, new Intent(app, PALastOnLineActivity.class));
	}
}
