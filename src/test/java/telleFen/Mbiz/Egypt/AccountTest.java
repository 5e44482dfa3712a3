/*
 * Drives the Pocket Arena hub as a user would, from StartActivity through the popup menu, login,
 * e-mail check, sign-up, Facebook login, logout and the profile screens. Each result is checked
 * both on screen and on the server through PAParseXml. Helpers imported from StartTest pick up
 * started activities and wait out worker threads. The local helpers find shown dialogs, menu items
 * and toasts. pa is filled only by startHub, so it has to run before any helper that reads pa.
 * Several tests clear standIn.mainThreadCalls just before an action and then check that no
 * /getUserInfo call was recorded during it.
 */
package telleFen.Mbiz.Egypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.facebook.android.LoginButton;
import com.facebook.android.SessionEvents;
import com.facebook.android.UserRequestListener;
import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.data.PASignUpData;
import com.priterio.pa.data.PAUserInfoData;
import com.priterio.pa.ui.PAAchievementsActivity;
import com.priterio.pa.ui.PAActivity;
import com.priterio.pa.ui.PAChallengeFriendActivity;
import com.priterio.pa.ui.PAEditProfileActivity;
import com.priterio.pa.ui.PAEmailCheckDialog;
import com.priterio.pa.ui.PAEmailLoginDialog;
import com.priterio.pa.ui.PAEmailSignUpDialog;
import com.priterio.pa.ui.PAHelpActivity;
import com.priterio.pa.ui.PALeaderboardCountryActivity;
import com.priterio.pa.ui.PALeaderboardFriendsActivity;
import com.priterio.pa.ui.PALoginActivity;
import com.priterio.pa.ui.PAMyFrienedsListActivity;
import com.priterio.pa.ui.PAMyProfileActivity;
import com.priterio.pa.ui.PAPrivacySettingActivity;
import com.priterio.pa.ui.PATermsAndConditionsActivity;


/** Pocket Arena accounts: the menu, e-mail and Facebook sign-in, sign-up, logout and the profile screens, from the hub. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AccountTest {
	/**
	 * Supplies the server that the hub's calls and PAParseXml reach, and records the main-thread
	 * calls the tests inspect.
	 */
	@Rule
	public final StandIn standIn = new StandIn();
	private Application app;
	/**
	 * Null until startHub sets it from PAManager's singleton.
	 */
	private PAManager pa;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
	}

	private PAActivity startHub() throws InterruptedException {
		// StartActivity initialises PAManager and starts the hub, which openHub then brings up.
		Robolectric.setupActivity(StartActivity.class);
		PAActivity hub = openHub();
		// Read after StartActivity's init, so it is that init's instance; after PAManager.destroy,
		// a second startHub picks up the new one.
		pa = PAManager.getInstance();
		return hub;
	}

	/** An e-mail account made on the server by another device. */
	static PASignUpData account(String email, String name) throws Exception {
		// The account starts as a guest of its own, so it stays separate from the hub's user, and
		// its password is always secret1.
		PASignUpData guest = PAParseXml.createAccount("TelleFen", "serial", "android", "15", "602", "0", "maker", "model",
				"800", "480", "EG", "en", "device");
		return PAParseXml.connectAccount("email", guest.getAuthNumber(), guest.getAuthKey(), email, "secret1", name, "Female");
	}

	private PAUserInfoData me() {
		// Reads the sign-in the app saved, so the answer follows logins and logouts made through
		// the screens.
		PASignUpData saved = pa.mUtils.loadSignUpInfo();
		return PAParseXml.getUserInfo(saved.getAuthNumber(), saved.getAuthKey());
	}

	static ViewGroup menuItems(Activity screen) {
		// Opens the popup with the menu button. In the guest menu, item 0 is the profile, 1
		// friends, 2 privacy, 3 help and 4 login, as the first test checks.
		screen.findViewById(R.id.menu_button).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ViewGroup) popup.getContentView().findViewById(R.id.pop_up_tracks);
	}

	private static String title(ViewGroup items, int item) {
		return text(items.getChildAt(item).findViewById(R.id.pop_up_tv_title));
	}

	static String text(TextView view) {
		return view.getText().toString();
	}

	/** The dialog of exactly that class shown last, once it shows. */
	static <T extends Dialog> T dialog(Class<T> type) throws InterruptedException {
		// Polls until such a dialog is showing, then looks again to return it.
		waitFor(() -> shown(type) != null);
		return shown(type);
	}

	private static <T extends Dialog> T shown(Class<T> type) {
		T found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The exact class comparison keeps subclasses from matching; a ProgressDialog is also
			// an AlertDialog. The loop keeps the last match in shown order.
			if (dialog.getClass() == type && dialog.isShowing()) found = type.cast(dialog);
		}
		return found;
	}

	static String alert() throws InterruptedException {
		// The message of the newest plain AlertDialog still showing.
		return shadowOf(dialog(AlertDialog.class)).getMessage().toString();
	}

	static String toast() {
		// Idling first lets toasts posted to the main looper appear before the latest one is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Set by checkEmail so later steps can press the e-mail button again on the same login screen.
	 */
	private PALoginActivity login;

	/** Menu → Login → e-mail: enters the address in the e-mail check. */
	private PAEmailCheckDialog checkEmail(PAActivity hub, String email) throws InterruptedException {
		// Item 4 is Login while the user is a guest.
		menuItems(hub).getChildAt(4).performClick();
		login = open(PALoginActivity.class);
		login.findViewById(R.id.btn_login_email).performClick();
		PAEmailCheckDialog check = dialog(PAEmailCheckDialog.class);
		((EditText) check.findViewById(R.id.email_address_et)).setText(email);
		// Next only submits; callers wait for whichever dialog follows.
		check.findViewById(R.id.next_btn).performClick();
		return check;
	}

	private static void fill(Dialog signUp, String name, String password, String again) {
		((EditText) signUp.findViewById(R.id.username_et)).setText(name);
		((EditText) signUp.findViewById(R.id.login_email_password_et)).setText(password);
		((EditText) signUp.findViewById(R.id.login_email_repassword_et)).setText(again);
		// Presses next with the three fields exactly as given; the sign-up test relies on this to
		// feed bad input.
		signUp.findViewById(R.id.login_next_btn).performClick();
	}

	/** Signs the hub's guest up with an e-mail address and opens the hub that the sign-up starts. */
	private PAActivity signUp(PAActivity hub, String email, String name) throws InterruptedException {
		checkEmail(hub, email);
		return signUpWith(dialog(PAEmailSignUpDialog.class), name);
	}

	private PAActivity signUpWith(Dialog signUp, String name) throws InterruptedException {
		fill(signUp, name, "secret1", "secret1");
		// The sign-up starts a new hub; its dialogs have to be gone before it is opened.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null && noDialogShown());
		PAActivity hub = open(PAActivity.class);
		waitFor(StartTest::noDialogShown);
		return hub;
	}

	static Bitmap bitmap(ImageView view) {
		Drawable drawable = view.getDrawable();
		// Null when the view's drawable is not a BitmapDrawable.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	@Test
	public void menuListsTheGuestsItemsAndEachOpensItsScreen() throws Exception {
		PAActivity hub = startHub();
		ViewGroup items = menuItems(hub);
		// Item 0's title is the user's nickname rather than a fixed label.
		assertEquals(me().getNickName(), title(items, 0));
		assertEquals("My Friends", title(items, 1));
		assertEquals("Login", title(items, 4));

		Class<?>[] screens = { PAMyProfileActivity.class, PAMyFrienedsListActivity.class, PAPrivacySettingActivity.class,
				PAHelpActivity.class, PALoginActivity.class };
		// menuItems is called again for each item, so every click lands on a freshly opened menu.
		for (int item = 0; item < screens.length; item++) {
			menuItems(hub).getChildAt(item).performClick();
			assertNotNull(open(screens[item].asSubclass(Activity.class)));
		}

		// Offline, the Menu key still opens the menu, without My Friends and Login; items keep their targets.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		hub.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		items = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_up_tracks);
		assertEquals(3, items.getChildCount());
		// Without My Friends and Login, the three items are profile, privacy and help, so index 2
		// opens help.
		items.getChildAt(2).performClick();
		started(PAHelpActivity.class);
	}

	@Test
	public void emailCheckRefusesABadAddressAndLeadsAKnownOneToTheLoginAndANewOneToTheSignUp() throws Exception {
		// Registered first so that amal's address counts as known.
		account("amal@example.com", "Amal");
		PAActivity hub = startHub();
		PAEmailCheckDialog check = checkEmail(hub, "");
		// An empty address is refused with a toast, while a malformed one gets an alert.
		assertEquals("Please input your email.", toast());
		((EditText) check.findViewById(R.id.email_address_et)).setText("amal@example");
		check.findViewById(R.id.next_btn).performClick();
		assertEquals("Please enter valid email address.", alert());
		dialog(AlertDialog.class).dismiss();

		((EditText) check.findViewById(R.id.email_address_et)).setText("  amal@example.com ");
		check.findViewById(R.id.next_btn).performClick();
		assertEquals("amal@example.com", text(dialog(PAEmailLoginDialog.class).findViewById(R.id.email_tv)));
		assertFalse(check.isShowing());

		// An address with no account leads to the sign-up dialog instead.
		login.findViewById(R.id.btn_login_email).performClick();
		check = dialog(PAEmailCheckDialog.class);
		((EditText) check.findViewById(R.id.email_address_et)).setText("new@example.com");
		check.findViewById(R.id.next_btn).performClick();
		assertNotNull(dialog(PAEmailSignUpDialog.class));
	}

	@Test
	public void emailLoginShowsTheServersErrorAndSavesTheSignInThatLeadsWhereTheFlagSays() throws Exception {
		PASignUpData amal = account("amal@example.com", "Amal");
		PAActivity hub = startHub();
		checkEmail(hub, "amal@example.com");
		PAEmailLoginDialog password = dialog(PAEmailLoginDialog.class);
		((EditText) password.findViewById(R.id.password_et)).setText("secret2");
		password.findViewById(R.id.sign_in_btn).performClick();
		// The server's message is shown, and the saved sign-in stays the guest's "0".
		assertEquals("Wrong password", alert());
		assertEquals("0", pa.mUtils.loadSignUpInfo().getAuthNumber());
		dialog(AlertDialog.class).dismiss();

		// With toChallengeFriend set, the sign-in leads to the challenge screen instead of the
		// hub, and the flag is reset once used.
		PAEmailCheckDialog.toChallengeFriend = true;
		login.findViewById(R.id.btn_login_email).performClick();
		PAEmailCheckDialog check = dialog(PAEmailCheckDialog.class);
		((EditText) check.findViewById(R.id.email_address_et)).setText("amal@example.com");
		check.findViewById(R.id.next_btn).performClick();
		password = dialog(PAEmailLoginDialog.class);
		((EditText) password.findViewById(R.id.password_et)).setText("secret1");
		// Cleared just before the sign-in so only that sign-in's calls are checked.
		standIn.mainThreadCalls.clear();
		password.findViewById(R.id.sign_in_btn).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

		started(PAChallengeFriendActivity.class);
		assertFalse(standIn.mainThreadCalls.contains("/getUserInfo"));
		assertFalse(PAEmailCheckDialog.toChallengeFriend);
		// The sign-in saves the account's key, nickname and e-mail address, and sets the profile
		// progress to 70.
		assertEquals(amal.getAuthKey(), pa.mUtils.loadSignUpInfo().getAuthKey());
		assertEquals("Amal", pa.mUserInfo.getNickName());
		assertEquals("amal@example.com", PAManager.loadEmailAddress(app));
		assertEquals(70, PAManager.loadProfileProgress(app));
		// The next e-mail check offers the address that signed in.
		login.findViewById(R.id.btn_login_email).performClick();
		assertEquals("amal@example.com", text(dialog(PAEmailCheckDialog.class).findViewById(R.id.email_address_et)));
	}

	@Test
	public void signUpKeepsToTheNameAndPasswordRulesAndSavesAndUsesTheNewAccount() throws Exception {
		PAActivity hub = startHub();
		checkEmail(hub, "nour@example.com");
		PAEmailSignUpDialog signUp = dialog(PAEmailSignUpDialog.class);
		// Mismatched passwords get a toast, and "abc" is refused with an alert.
		fill(signUp, "Nour", "secret1", "secret2");
		assertEquals("Please input same password.", toast());
		fill(signUp, "Nour", "abc", "abc");
		assertEquals("Please enter valid password.", alert());
		dialog(AlertDialog.class).dismiss();
		// A name containing characters other than letters, digits and spaces is refused. The field
		// keeps the trimmed text, with the cursor at 6.
		fill(signUp, " No#ur!x ", "secret1", "secret1");
		assertEquals("Please enter only English characters, numbers and spaces.", alert());
		EditText name = (EditText) signUp.findViewById(R.id.username_et);
		assertEquals("No#ur!x", name.getText().toString());
		assertEquals(6, name.getSelectionStart());
		dialog(AlertDialog.class).dismiss();
		((Spinner) signUp.findViewById(R.id.spGender)).setSelection(1, false);

		standIn.mainThreadCalls.clear();
		// Runs of spaces inside the name collapse and the ends are trimmed: "  Nour   Adel " is
		// saved as "Nour Adel".
		signUpWith(signUp, "  Nour   Adel ");
		assertFalse(standIn.mainThreadCalls.contains("/getUserInfo"));
		// The new e-mail account is saved with auth number "1" and becomes the hub's user without
		// a main-thread user-info call.
		assertEquals("1", pa.mUtils.loadSignUpInfo().getAuthNumber());
		assertEquals("Nour Adel", pa.mUserInfo.getNickName());
		assertEquals("nour@example.com", me().getUserEmail());
		// Spinner position 1 was sent as Female.
		assertEquals("Female", me().getUserGender());
		// The new hub reloads the stored profile progress.
		assertEquals(70, PAActivity.profileProgress);
	}

	@Test
	public void facebookLoginMakesTheAccountAFacebookOneAndOpensTheHub() throws Exception {
		PAActivity hub = startHub();
		String guestId = me().getUserId();
		menuItems(hub).getChildAt(4).performClick();
		PALoginActivity login = open(PALoginActivity.class);
		// Listeners left by earlier screens must not hear this login.
		int[] stale = new int[1];
		// Two listeners are added, so a replay to any of them would show as a count above 0.
		for (int i = 0; i < 2; i++) {
			SessionEvents.addAuthListener(new SessionEvents.AuthListener() {
				public void onAuthSucceed() {
					stale[0]++;
				}

				public void onAuthFail(String error) {
				}
			});
		}

		standIn.mainThreadCalls.clear();
		// The button's whole flow ends by finishing the login screen and starting the hub.
		login.findViewById(R.id.btn_login_facebook).performClick();
		waitFor(login::isFinishing);
		started(PAActivity.class);
		assertFalse(standIn.mainThreadCalls.contains("/getUserInfo"));
		assertEquals(0, stale[0]);
		// The account keeps the guest's user id and takes auth number "2" and the Facebook
		// profile's names and address.
		assertEquals("2", pa.mUtils.loadSignUpInfo().getAuthNumber());
		PAUserInfoData me = me();
		assertEquals(guestId, me.getUserId());
		assertEquals("omar.hassan", me.getNickName());
		assertEquals("Omar Hassan", me.getUserName());
		assertEquals("omar.hassan@example.com", me.getUserEmail());
		assertTrue(pa.mFacebook.isSessionValid());
		assertEquals(70, PAManager.loadProfileProgress(app));
	}

	@Test
	public void aFacebookLoginForAProfileUpdateAlsoOpensTheProfile() throws Exception {
		menuItems(startHub()).getChildAt(4).performClick();
		PALoginActivity login = open(PALoginActivity.class);
		LoginButton facebook = login.findViewById(R.id.btn_login_facebook);
		// With isProfileUpdate(true), the login also starts the profile screen after the hub.
		facebook.isProfileUpdate(true);
		standIn.mainThreadCalls.clear();
		facebook.performClick();
		waitFor(login::isFinishing);
		started(PAActivity.class);
		started(PAMyProfileActivity.class);
		assertFalse(standIn.mainThreadCalls.contains("/getUserInfo"));
		// The Facebook username is kept in the hub's static userName.
		assertEquals("omar.hassan", PAActivity.userName);
		assertEquals("2", pa.mUtils.loadSignUpInfo().getAuthNumber());
	}

	@Test
	public void aFacebookProfileWithoutAFieldTheLoginNeedsEndsTheSpinnerWithTheReason() throws Exception {
		PAActivity hub = startHub();
		ProgressDialog progress = ProgressDialog.show(hub, "", "", true);
		// The Graph answer has id and name but no username, so the listener's parse fails.
		UserRequestListener listener = new UserRequestListener(hub, progress);
		// The Graph answer arrives on the request's worker thread.
		Thread request = new Thread(() -> listener.onComplete("{\"id\":\"100001\",\"name\":\"Omar Hassan\"}", null));
		request.start();
		// join waits for the worker, so the toast is already posted when toast() idles the main
		// looper.
		request.join();
		// The exception text itself is the toast, and the spinner is dismissed.
		assertEquals("org.json.JSONException: No value for username", toast());
		assertFalse(progress.isShowing());
	}

	@Test
	public void logoutDropsTheSignInAndCreatesANewGuest() throws Exception {
		// Signing up first turns item 4 into Logout.
		PAActivity hub = signUp(startHub(), "nour@example.com", "Nour");
		String signedIn = pa.mUtils.loadSignUpInfo().getAuthKey();
		ViewGroup items = menuItems(hub);
		assertEquals("Logout", title(items, 4));
		items.getChildAt(4).performClick();
		AlertDialog confirm = dialog(AlertDialog.class);
		assertEquals("Do you want to logout?", alert());
		// The positive button confirms the logout.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// A worker stores a new guest sign-in with auth number "0"; the wait ends once it is saved
		// and no dialog remains.
		waitFor(() -> pa.mUtils.isSavedSignUpInfo() && pa.mUtils.loadSignUpInfo().getAuthNumber().equals("0") && noDialogShown());
		assertNotEquals(signedIn, pa.mUtils.loadSignUpInfo().getAuthKey());
		// The fresh guest has a new key, and its nickname, made by the server, starts with Guest.
		assertTrue(me().getNickName().startsWith("Guest"));
		assertEquals("Login", title(menuItems(hub), 4));
	}

	@Test
	public void myProfileShowsTheServersDataAndItsLinksOpenFriendsLeaderboardsAndAchievements() throws Exception {
		startHub();
		// The hub's own guest sign-in, read before mona exists.
		PASignUpData saved = pa.mUtils.loadSignUpInfo();
		PASignUpData mona = account("mona@example.com", "Mona");
		// Mona asks the hub's user to be a friend, and that user accepts with their own keys,
		// leaving one friend.
		PAParseXml.addUserByNicknameOrMail(mona.getAuthNumber(), mona.getAuthKey(), me().getNickName());
		PAParseXml.acceptUser(PAParseXml.getUserInfo(mona.getAuthNumber(), mona.getAuthKey()).getUserId(),
				saved.getAuthNumber(), saved.getAuthKey());
		// destroy drops the PAManager instance, so the second startHub fetches the user info
		// again, now showing the friend.
		PAManager.destroy();
		PAActivity hub = startHub();
		waitFor(() -> pa.mUserInfo != null && "1".equals(pa.mUserInfo.getUserFriends()));

		menuItems(hub).getChildAt(0).performClick();
		PAMyProfileActivity profile = open(PAMyProfileActivity.class);
		PAUserInfoData me = me();
		assertEquals(me.getNickName(), text(profile.findViewById(R.id.tvNickName)));
		assertEquals("1", text(profile.findViewById(R.id.tvFriends)));
		assertEquals(me.getFriendRank(), text(profile.findViewById(R.id.tvAmongFriends)));
		assertEquals(me.getCountryRank(), text(profile.findViewById(R.id.tvAmongCountry)));
		assertEquals("0", text(profile.findViewById(R.id.tvPlayed)));
		// With no photo uploaded, the profile shows the bundled placeholder image.
		assertEquals(R.drawable.nophoto_profile_image,
				shadowOf(((ImageView) profile.findViewById(R.id.ivMyImage)).getDrawable()).getCreatedFromResId());

		int[] links = { R.id.friends_click_tv, R.id.tvAmongFriends, R.id.among_country_click_tv, R.id.btnAchievements };
		Class<?>[] screens = { PAMyFrienedsListActivity.class, PALeaderboardFriendsActivity.class,
				PALeaderboardCountryActivity.class, PAAchievementsActivity.class };
		for (int i = 0; i < links.length; i++) {
			profile.findViewById(links[i]).performClick();
			// Each link passes PreviousActivity "PAMyProfileActivity", the extra
			// PAManager.onBackPressed uses to return to a screen.
			assertEquals("PAMyProfileActivity", started(screens[i]).getStringExtra("PreviousActivity"));
		}
		// A guest edits the profile by signing in.
		profile.findViewById(R.id.myprofile_edit_btn).performClick();
		// A guest's edit button leads to login instead of the edit screen.
		started(PALoginActivity.class);
	}

	@Test
	public void editProfileSendsTheChangesAndThePickedPhotoAndTheProfileShowsThem() throws Exception {
		PAActivity hub = signUp(startHub(), "nour@example.com", "Nour");
		menuItems(hub).getChildAt(0).performClick();
		PAMyProfileActivity profile = open(PAMyProfileActivity.class);
		profile.findViewById(R.id.myprofile_edit_btn).performClick();
		// The edit screen is started for a result; the intent is kept so its result can be handed
		// back to the profile later.
		IntentForResult editing = shadowOf(profile).getNextStartedActivityForResult();
		PAEditProfileActivity edit = Robolectric.buildActivity(PAEditProfileActivity.class, editing.intent).setup().get();
		assertEquals("Nour", text(edit.findViewById(R.id.etNickName)));
		assertEquals("nour@example.com", text(edit.findViewById(R.id.etMail)));

		edit.findViewById(R.id.ivMyImage).performClick();
		IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		// The photo starts a chooser whose inner intent is GET_CONTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// The gallery's part: the picked picture's file.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
				// The row carries a single value, so it fits only a one-column query, whose column
				// then holds the path.
				MatrixCursor gallery = new MatrixCursor(columns);
				gallery.addRow(new Object[] { "/sdcard/DCIM/photo.jpg" });
				return gallery;
			}

			public String getType(Uri uri) {
				return "image/jpeg";
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		// The picked URI comes back, and the edit screen next asks for a crop of it.
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFFE53935);
		// The crop returns a 300×300 bitmap under data, which the image view then shows.
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals(0xFFE53935, bitmap((ImageView) edit.findViewById(R.id.ivMyImage)).getPixel(35, 35));
		// The upload runs on a worker; the stored photo is 70 pixels wide, not the 300 that was
		// cropped.
		waitFor(() -> !me().getUserPhoto().isEmpty() && noDialogShown());
		try (InputStream in = new URL(me().getUserPhoto()).openStream()) {
			assertEquals(70, BitmapFactory.decodeStream(in).getWidth());
		}

		((EditText) edit.findViewById(R.id.etPassword)).setText("abcd");
		((EditText) edit.findViewById(R.id.etPassword2x)).setText("abce");
		edit.findViewById(R.id.btnSave).performClick();
		// Mismatched passwords get an alert and clear the first password field.
		assertEquals("Password is not matched.", alert());
		assertEquals("", text(edit.findViewById(R.id.etPassword)));
		dialog(AlertDialog.class).dismiss();

		((EditText) edit.findViewById(R.id.etNickName)).setText("Nour Adel");
		((EditText) edit.findViewById(R.id.etLocation)).setText("Cairo");
		((Spinner) edit.findViewById(R.id.spMonth)).setSelection(2, false);
		((Spinner) edit.findViewById(R.id.spDay)).setSelection(9, false);
		// Month position 2 and day position 9 are saved as 03 and 10 in the birthday 19900310.
		edit.findViewById(R.id.btnSave).performClick();
		waitFor(edit::isFinishing);
		assertEquals("Your profile has been updated", toast());
		assertEquals("Cairo", me().getUserLocation());
		assertEquals("19900310", me().getUserBirthday());

		// Passes the edit screen's result code and intent to the profile, as a return from it
		// would, so the profile redraws its name, location and photo.
		shadowOf(profile).receiveResult(editing.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("Nour Adel", text(profile.findViewById(R.id.tvNickName)));
		assertEquals("Cairo", text(profile.findViewById(R.id.tvLocation)));
		ImageView shown = (ImageView) profile.findViewById(R.id.ivMyImage);
		// The photo is loaded in the background, hence the wait for the cropped colour.
		waitFor(() -> bitmap(shown) != null && bitmap(shown).getPixel(35, 35) == 0xFFE53935);
	}

	@Test
	public void theHubsTermsLinkIsBlueAndOpensTheTerms() throws Exception {
		PAActivity hub = startHub();
		TextView terms = (TextView) hub.findViewById(R.id.tvTerms);
		// The terms link carries a ForegroundColorSpan in R.color.Blue.
		ForegroundColorSpan[] link = ((Spanned) terms.getText()).getSpans(0, terms.length(), ForegroundColorSpan.class);
		assertEquals(hub.getResources().getColor(R.color.Blue), link[0].getForegroundColor());
		// The click opens the terms and finishes the hub; the terms' back press reopens the hub
		// with CLEAR_TOP, as PAScreensTest checks.
		terms.performClick();
		assertNotNull(open(PATermsAndConditionsActivity.class));
		assertTrue(hub.isFinishing());
	}
}
