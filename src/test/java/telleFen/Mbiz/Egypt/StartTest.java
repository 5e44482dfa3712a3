/*
 * Tests the launcher, the hub it opens and the game's menu, level map, objective, tutorial and
 * settings screens under Robolectric, and provides static helpers that RankingTest imports. The
 * helpers share one pattern: the app's screen starts only queue intents, started pops the last one
 * and checks its class, open builds and resumes that screen, and waitFor turns the main looper
 * while worker threads answer the StandIn rule's server. closeWhileLoading relies on the server's
 * replyDelay to keep dialogs open while a screen is destroyed. Native graphics mode lets the pixel
 * helper draw real bitmaps, so colours can be asserted.
 */
package telleFen.Mbiz.Egypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.data.PASignUpData;
import com.priterio.pa.ui.PAActivity;


/** The start: the launcher, the Pocket Arena hub it opens, and the game's menu screens behind Play Solo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {
	/**
	 * Gives each test its own server and resets the app's static flags afterwards, which the tests
	 * that set those flags depend on.
	 */
	@Rule
	public final StandIn standIn = new StandIn();
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the workers' results have arrived. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The sleep gives worker threads time to answer, and idle then runs the results they
		// posted to the main thread; this repeats up to 500 times, about five seconds.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The condition is evaluated once more, so a wait that runs out fails the test here.
		assertTrue(condition.getAsBoolean());
	}

	static boolean noDialogShown() {
		// Dismissed dialogs stay in the shown list, so only isShowing tells whether one is still
		// open.
		return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
	}

	private static List<String> alerts() {
		List<String> messages = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The exact class match skips AlertDialog subclasses and custom dialogs; messages keep
			// the order the dialogs were shown in.
			if (dialog.getClass() == AlertDialog.class) {
				messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
			}
		}
		return messages;
	}

	/** Opens the activity the app started last, as the host does. */
	static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type, started(type)).setup().get();
	}

	/** Closes a screen while the server holds its replies back: the dialogs it showed close with it. */
	static void closeWhileLoading(StandIn standIn, Class<? extends Activity> type, Intent intent) {
		// Counted first, so only dialogs shown by the screen opened below are checked.
		int before = ShadowDialog.getShownDialogs().size();
		standIn.server.replyDelay = 300;
		// The screen is destroyed right after setup, while its delayed replies are still pending.
		Robolectric.buildActivity(type, intent).setup().pause().stop().destroy();
		List<Dialog> shown = ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size());
		// At least one dialog must have been shown, or the next check would pass with nothing to
		// check.
		assertFalse(shown.isEmpty());
		assertTrue(shown.stream().noneMatch(Dialog::isShowing));
		// Resets the delay so later steps in the test get immediate replies again.
		standIn.server.replyDelay = 0;
	}

	/** The intent of the activity the app started last. */
	static Intent started(Class<?> type) {
		// Each call removes the intent from the queue; if nothing was started it is null and the
		// next line fails.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Kept so the exit test can check that the launcher is finishing too.
	 */
	private StartActivity launcher;

	/** Starts the app from its launcher. */
	private PAActivity startHub() throws InterruptedException {
		launcher = Robolectric.setupActivity(StartActivity.class);
		return openHub();
	}

	/** Opens the hub that the launcher started and waits until it has done its start-up calls. */
	static PAActivity openHub() throws InterruptedException {
		PAActivity hub = open(PAActivity.class);
		// The hub counts as started once the sign-up info is saved and no loading dialog is open.
		waitFor(() -> PAManager.getInstance().mUtils.isSavedSignUpInfo() && noDialogShown());
		return hub;
	}

	private MainActivity playSolo() throws InterruptedException {
		startHub().findViewById(R.id.main_play_btn).performClick();
		return open(MainActivity.class);
	}

	private static int pixel(View view, int x, int y) {
		// Draws the whole view into a new bitmap on every call; x and y must lie inside the view's
		// size.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	private static void tap(View view, int x, int y) {
		// Only a down event is sent, with no up event after it.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void firstStartKeepsAGuestAndALaterStartSignsInWithIt() throws Exception {
		// Replies as late as over a real network: the checks must wait for the new guest.
		standIn.server.replyDelay = 300;
		PAActivity hub = startHub();
		PAManager pa = PAManager.getInstance();
		PASignUpData saved = pa.mUtils.loadSignUpInfo();
		// The nickname is asked from the server with the saved credentials.
		String nickName = PAParseXml.getUserInfo(saved.getAuthNumber(), saved.getAuthKey()).getNickName();
		assertTrue(nickName.startsWith("Guest"));
		// The service-area answer and the sponsor come on their own threads.
		waitFor(() -> pa.bServiced && pa.mSponsorData != null && noDialogShown());
		// The log check expects the interstitial request under the TelleFen tag to have failed.
		assertTrue(ShadowLog.getLogsForTag("TelleFen").stream().anyMatch(l -> l.msg.equals("INTERSTITIAL REQUEST FAILED")));
		assertFalse(hub.isFinishing());

		// Destroying the manager and clearing userName make the next start behave like a new
		// process.
		PAManager.destroy();
		PAActivity.userName = "";
		startHub();
		waitFor(() -> nickName.equals(PAActivity.userName));
		// The same auth key shows the second start signed in with the saved guest instead of
		// creating another.
		assertEquals(saved.getAuthKey(), PAManager.getInstance().mSignUpData.getAuthKey());
	}

	@Test
	public void gpsDataOutsideTheServiceAreaShowsTheErrorAndAsksForTheCountry() throws Exception {
		// With the French locale the device lies outside the service area, so bServiced stays
		// false.
		Locale.setDefault(Locale.FRANCE);
		PAActivity hub = startHub();
		assertFalse(PAManager.getInstance().bServiced);

		hub.sendGPSData();
		// Two alerts are expected: the position error, then the country notice.
		waitFor(() -> alerts().size() == 2);
		assertEquals("Your position is outside the Pocket Arena service area", alerts().get(0));
		assertEquals("Pocket Arena is not available in FR", alerts().get(1));

		// Dismissed dialogs remain in the shown list, so the count of 2 below means no new alerts
		// appeared.
		ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
		PAManager.destroy();
		Location cairo = new Location(LocationManager.GPS_PROVIDER);
		cairo.setLatitude(30.04);
		cairo.setLongitude(31.24);
		// A position in Cairo is given to the GPS provider before the second start.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(cairo);
		hub = startHub();
		hub.sendGPSData();
		// A fixed wait, because the test checks that something does not happen and there is
		// nothing to wait for.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, alerts().size());
	}

	@Test
	public void hubButtonsShowTheNoConnectionNoticeWhenOffline() throws Exception {
		PAActivity hub = startHub();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Each of these four buttons must show the notice and, after OK, close it.
		for (int id : new int[] { R.id.notifi_button, R.id.menu_button, R.id.main_pa_btn, R.id.tvTerms }) {
			hub.findViewById(id).performClick();
			Dialog notice = ShadowDialog.getLatestDialog();
			assertTrue(notice.isShowing());
			notice.findViewById(R.id.btnNoConnectionOk).performClick();
			assertFalse(notice.isShowing());
		}
		// No button started a screen while offline.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(hub.isFinishing());
	}

	@Test
	public void exitEndsPocketArenaAndClosesTheLauncher() throws Exception {
		PAActivity hub = startHub();
		hub.findViewById(R.id.main_exit_btn).performClick();
		assertTrue(hub.isFinishing());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void playSoloOpensTheGameMenuAndPocketArenaALevelInPocketArenaMode() throws Exception {
		// Set first so the test can check that Play Solo clears it.
		ObjectiveActivity.isPocketArena = true;
		PAActivity hub = startHub();
		hub.findViewById(R.id.main_play_btn).performClick();
		MainActivity menu = open(MainActivity.class);
		assertFalse(ObjectiveActivity.isPocketArena);
		menu.findViewById(R.id.btnSelectLevel).performClick();
		assertTrue(menu.isFinishing());
		open(SelectLevelActivity.class);
		// A new menu screen is built because the first one finished when Select level was clicked.
		Robolectric.setupActivity(MainActivity.class).findViewById(R.id.btnSettings).performClick();
		open(SettingsActivity.class);

		hub.findViewById(R.id.main_pa_btn).performClick();
		// The hub's arena button sets the flag that Play Solo cleared.
		assertTrue(ObjectiveActivity.isPocketArena);
		open(ObjectiveActivity.class).onBackPressed();
		// In this mode back from the objective starts no screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void settingsKeepTheVolumesAndTheVolumeKeysMoveBoth() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("GameData", 0);
		// The sound volume is stored before the settings open; the effects volume has no stored
		// value, so it shows its default 100.
		prefs.edit().putInt("SoundVolume", 40).commit();
		playSolo().findViewById(R.id.btnSettings).performClick();
		SettingsActivity settings = open(SettingsActivity.class);
		SeekBar sound = (SeekBar) settings.findViewById(R.id.soundSeekBar);
		SeekBar fx = (SeekBar) settings.findViewById(R.id.fxSeekBar);
		assertEquals(40, sound.getProgress());
		assertEquals(100, fx.getProgress());

		fx.setProgress(70);
		// The value is stored when tracking stops, not while the bar moves.
		shadowOf(fx).getOnSeekBarChangeListener().onStopTrackingTouch(fx);
		assertEquals(70, prefs.getInt("FXVolume", 100));

		// Volume down lowers both volumes by 5: sound 40 to 35 and effects 70 to 65.
		settings.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(35, prefs.getInt("SoundVolume", 100));
		assertEquals(65, prefs.getInt("FXVolume", 100));
		assertEquals(35, sound.getProgress());
		// Volume up raises the effects volume back from 65 to 70.
		settings.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(70, fx.getProgress());

		settings.findViewById(R.id.arrowImageView).performClick();
		// The arrow finishes settings and returns to the menu, opened next.
		assertTrue(settings.isFinishing());
		open(MainActivity.class);
		Robolectric.setupActivity(SettingsActivity.class).onBackPressed();
		open(MainActivity.class);
	}

	/** Play Solo, Select level, then the level map with level 3 locked and two stars on level 2. */
	private SelectLevelActivity levelMap() throws InterruptedException {
		playSolo().findViewById(R.id.btnSelectLevel).performClick();
		GameDatabase database = new GameDatabase(app);
		database.open();
		// Level 3 is given status 0 and level 2 two stars before the map opens, so the map reads
		// them.
		database.setStatus(3, 0);
		database.setStars(2, 2);
		database.close();
		return open(SelectLevelActivity.class);
	}

	@Test
	public void levelMapShowsLocksAndStarsAndOpensOnlyUnlockedLevels() throws Exception {
		SelectLevelActivity map = levelMap();
		View view = map.selectLevel;
		int star = 0xffffd700;
		// Two star positions 38 pixels apart are star-coloured, and the third position, another 38
		// further, is not, matching two stars.
		assertEquals(star, pixel(view, 130 + 38, 232));
		assertEquals(star, pixel(view, 457 + 38, 225));
		assertFalse(star == pixel(view, 457 + 2 * 38, 225));
		assertEquals(0xff404040, pixel(view, 325, 375));
		assertEquals(0xffff69b4, pixel(view, 638, 375));

		// The tap on level 3's position starts nothing and leaves the map open.
		tap(view, 325, 300);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(map.isFinishing());
		// The tap on level 2's position finishes the map and starts that level's objective.
		tap(view, 500, 100);
		assertTrue(map.isFinishing());
		assertTrue(ObjectiveActivity.isPrevScreenMainMenu);
		assertEquals(2, open(ObjectiveActivity.class).getIntent().getIntExtra("Level", 0));
	}

	@Test
	public void objectiveShowsTheLevelAndPlaysGoesHomeOrBack() throws Exception {
		tap(levelMap().selectLevel, 500, 100);
		// The level 2 intent is kept and reused for each new objective screen below.
		Intent kidney = started(ObjectiveActivity.class);
		ObjectiveActivity objective = Robolectric.buildActivity(ObjectiveActivity.class, kidney).setup().get();
		ImageView picture = (ImageView) objective.findViewById(R.id.objectiveImage);
		// The picture's top-left pixel is compared to tell which level's image is shown.
		assertEquals(0xff6a1b9a, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0));

		objective.findViewById(R.id.objectivePlay).performClick();
		assertEquals(2, started(TelleFenActivity.class).getIntExtra("Level", 0));
		Robolectric.buildActivity(ObjectiveActivity.class, kidney).setup().get().findViewById(R.id.objectiveHome).performClick();
		started(SelectLevelActivity.class);
		Robolectric.buildActivity(ObjectiveActivity.class, kidney).setup().get().findViewById(R.id.objectiveBack).performClick();
		started(SelectLevelActivity.class);
		// The back button clears the flag that the level map set.
		assertFalse(ObjectiveActivity.isPrevScreenMainMenu);
		Robolectric.buildActivity(ObjectiveActivity.class, kidney).setup().get().onBackPressed();
		// System back starts the level-complete screen for level 1, one below the level shown.
		assertEquals(1, started(LevelCompleteActivity.class).getIntExtra("Level", 0));
	}

	@Test
	public void tutorialShowsTheLevelAndPlaysGoesHomeOrBack() {
		// A level 3 intent, reused for each tutorial screen below.
		Intent heart = new Intent(app, TutorialActivity.class).putExtra("Level", 3);
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, heart).setup().get();
		ImageView picture = (ImageView) tutorial.findViewById(R.id.tutorialImage);
		assertEquals(0xfff08080, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0));

		tutorial.findViewById(R.id.tutorialPlay).performClick();
		assertEquals(3, started(TelleFenActivity.class).getIntExtra("Level", 0));
		Robolectric.buildActivity(TutorialActivity.class, heart).setup().get().findViewById(R.id.tutorialHome).performClick();
		started(SelectLevelActivity.class);
		Robolectric.buildActivity(TutorialActivity.class, heart).setup().get().findViewById(R.id.tutorialBack).performClick();
		// Back from the tutorial starts the level-complete screen for level 2, one below level 3.
		assertEquals(2, started(LevelCompleteActivity.class).getIntExtra("Level", 0));
	}
}
