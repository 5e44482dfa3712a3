package telleFen.Mbiz.Egypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telleFen.Mbiz.Egypt.StartTest.open;
import static telleFen.Mbiz.Egypt.StartTest.openHub;
import static telleFen.Mbiz.Egypt.StartTest.started;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.priterio.pa.PAManager;
import com.priterio.pa.ui.PAActivity;
import com.priterio.pa.ui.PAGameEndActivity;

import standin.StandInServer;

/**
 * The game plays: the four levels, their dialogs, level complete and the Pocket Arena game. The game
 * package is instrumented so that its clock is Robolectric's: each frame is 32 ms later, as GameView's
 * loop draws them, and a test steers the pill as a player would from what the level holds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", instrumentedPackages = "telleFen.Mbiz.Egypt")
public class GameTest {
	private Application app;
	private final Canvas screen = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
	private boolean touching;
	private int frameMillis = 32;

	@Before
	public void setUp() {
		// Ten minutes: no sound ends during a level, so no looped player keeps the looper busy.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		PAManager.destroy();
		ObjectiveActivity.isPocketArena = false;
		ObjectiveActivity.isPrevScreenMainMenu = false;
	}

	private static Object get(Object owner, String name) {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				// declared higher up
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	@SuppressWarnings("unchecked")
	private static List<Cells> cells(Object level, String name) {
		return (List<Cells>) get(level, name);
	}

	private static Object level(TelleFenActivity game) {
		return get(game.game, "level" + game.getIntent().getIntExtra("Level", 1));
	}

	private static int pillY(Object level) {
		return (int) (float) (Float) get(get(level, "pill"), "currentCenterY");
	}

	/** Opens a level as ObjectiveActivity's Play does. */
	private TelleFenActivity play(int level) {
		return Robolectric.buildActivity(TelleFenActivity.class,
				new Intent(app, TelleFenActivity.class).putExtra("Level", level)).setup().get();
	}

	private static Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private void touch(TelleFenActivity game, boolean down) {
		game.game.dispatchTouchEvent(MotionEvent.obtain(0, 0, down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 400, 240, 0));
		touching = down;
	}

	private static void tapPause(TelleFenActivity game) {
		game.game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 720, 420, 0));
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	private static int icon(Dialog dialog, int id) {
		return ((BitmapDrawable) ((ImageButton) dialog.findViewById(id)).getDrawable()).getBitmap().getPixel(50, 50);
	}

	private static double score(Object level) {
		return ((Number) get(level, "numericScore")).doubleValue();
	}

	/**
	 * Draws frames frameMillis apart, the finger down while the pill is below the wanted height, until
	 * the level ends (finished, over or a dialog shown) or the frames run out. Returns the frames drawn.
	 */
	private int fly(TelleFenActivity game, int frames, IntSupplier wanted) {
		Object level = level(game);
		for (int i = 0; i < frames; i++) {
			boolean down = pillY(level) > wanted.getAsInt();
			if (down != touching) {
				touch(game, down);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(frameMillis));
			game.game.draw(screen);
			if (game.isFinishing() || game.game.isGameOver() || shownDialog() != null) {
				return i + 1;
			}
		}
		return frames;
	}

	/** The nearest visible cell in the lists whose centre is still right of x. */
	private static Cells next(Object level, int x, String... lists) {
		Cells next = null;
		for (String list : lists) {
			for (Cells cell : cells(level, list)) {
				if (cell.IsVisible() && cell.getXCenter() > x && (next == null || cell.getXCenter() < next.getXCenter())) {
					next = cell;
				}
			}
		}
		return next;
	}

	/** The height of the nearest visible cell ahead of the pill in the lists, kept within the band. */
	private static IntSupplier nearest(Object level, int low, int high, String... lists) {
		return () -> {
			Cells next = next(level, 40, lists);
			return next == null ? 200 : Math.max(low, Math.min(high, next.getYCenter()));
		};
	}

	private LevelCompleteActivity complete(int level, int stars, int score) {
		return Robolectric.buildActivity(LevelCompleteActivity.class, new Intent(app, LevelCompleteActivity.class)
				.putExtra("Level", level).putExtra("stars", stars).putExtra("score", score)).setup().get();
	}

	@Test
	public void stomachSurvivedForAMinuteCompletesWithTheStarsOfItsScore() {
		TelleFenActivity game = play(1);
		Object level = level(game);
		// Between the obstacles (y 120) and the apples (y 320), after the green bacteria.
		int frames = fly(game, 3000, nearest(level, 180, 274, "greenBacteria", "greenBacteria_more"));
		assertEquals(61000, frames * 32, 64);
		Intent result = started(LevelCompleteActivity.class);
		assertEquals(1, result.getIntExtra("Level", 0));
		int bacteria = (Integer) get(level, "greenBacteriaNumber");
		assertTrue(bacteria > 0);
		int score = result.getIntExtra("score", 0);
		assertEquals(305 + 50 * bacteria, score, 1);
		assertEquals(score >= 1650 ? 3 : score >= 1350 ? 2 : 1, result.getIntExtra("stars", 0));
	}

	@Test
	public void kidneyScoresEachBacteriumByItsKindAndCompletesAtThreeMinutes() {
		TelleFenActivity game = play(2);
		Object level = level(game);
		// Chase the next bacterium, but keep 70 px from an obstacle that is near or comes first, on
		// the side nearer the pill, so that the pill never has to cross it.
		IntSupplier wanted = () -> {
			Cells next = next(level, 40, "bacterias");
			Cells obstacle = next(level, 35, "obstacles");
			if (obstacle != null && (obstacle.getXCenter() < 380 || next == null || obstacle.getXCenter() < next.getXCenter())) {
				int y = obstacle.getYCenter();
				return y - 70 >= 100 && (pillY(level) < y || y + 70 > 400) ? y - 70 : y + 70;
			}
			return next == null ? 200 : next.getYCenter();
		};
		int frames = fly(game, 6000, wanted);
		assertEquals(180000, frames * 32, 64);
		int green = (Integer) get(level, "greenBacteriaScore");
		int blue = (Integer) get(level, "blueBacteriaScore");
		int purple = (Integer) get(level, "purpleBacteriaScore");
		assertTrue(blue >= 2 && green > 0 && purple > 0);
		Intent result = started(LevelCompleteActivity.class);
		int score = result.getIntExtra("score", 0);
		// Five points a second, less 50 for each blood cell touched.
		int fromTime = score - 50 * green - 100 * blue - 150 * purple;
		assertTrue(fromTime <= 900 && (900 - fromTime) % 50 <= 1);
		assertEquals(score >= 7500 ? 3 : score >= 6000 ? 2 : 1, result.getIntExtra("stars", 0));
	}

	@Test
	public void heartReachedAfterTheTCellsSpeedItUpCompletesWithTwoStars() {
		TelleFenActivity game = play(3);
		Object level = level(game);
		// Between the obstacle pairs (y 100 and 350), after the T-cells.
		int frames = fly(game, 4000, nearest(level, 170, 280, "tcells"));
		assertTrue((Integer) get(level, "bgSpeed") > 10);
		assertTrue(frames * 32 > 1000 && frames * 32 <= 90000);
		Intent result = started(LevelCompleteActivity.class);
		assertEquals(3, result.getIntExtra("Level", 0));
		assertEquals(2, result.getIntExtra("stars", 0));
		assertTrue((Long) get(level, "currentDistance") >= 39500);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void brainCompletesAtTheTenthBlueNeuronWithTheStarsOfItsTime() {
		TelleFenActivity game = play(4);
		Object level = level(game);
		Animation blue = ((List<Animation>) get(level, "animatedNeurons")).get(0);
		// Dive to the blue neuron (y 320) when no bottom obstacle will be under the pill meanwhile.
		IntSupplier wanted = () -> {
			int x = ((int[]) get(level, "animatedNeuronsMover"))[0];
			int speed = blue.getSpeed();
			if (blue.alreadyTouched || x < 0 || x > 124 + 30 * speed) {
				return 200;
			}
			for (Cells obstacle : cells(level, "downObstacles")) {
				int obstacleSpeed = (Integer) get(obstacle, "cellSpeed");
				int there = obstacle.getXCenter() - (x - 80) / speed * obstacleSpeed;
				if (there > 35 - 14 * obstacleSpeed && there < 125 + 6 * obstacleSpeed) {
					return 200;
				}
			}
			return 300;
		};
		int frames = fly(game, 5700, wanted);
		assertEquals(10, get(level, "neuronScore"));
		Intent result = started(LevelCompleteActivity.class);
		assertEquals(4, result.getIntExtra("Level", 0));
		int seconds = frames * 32 / 1000;
		assertEquals(seconds > 120 ? 1 : seconds > 60 ? 2 : 3, result.getIntExtra("stars", 0));
	}

	@Test
	public void aCrashEndsEachLevelInTheGameOverDialogWhoseButtonsReplayOrGoHome() {
		for (int n = 1; n <= 4; n++) {
			TelleFenActivity game = play(n);
			// Never touched, the pill falls into the bottom wall; in the brain it meets the top obstacle.
			int height = n == 4 ? 100 : 480;
			assertTrue(fly(game, 300, () -> height) < 300);
			assertTrue(game.game.isGameOver());
			click(shownDialog(), R.id.gameover_reply);
			assertEquals(n, started(TelleFenActivity.class).getIntExtra("Level", 0));
			assertTrue(game.isFinishing());
		}
		TelleFenActivity game = play(1);
		fly(game, 200, () -> 480);
		click(shownDialog(), R.id.gameover_home);
		assertTrue((started(SelectLevelActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// Back on the game-over dialog, pressed and released, opens the level map once.
		game = play(1);
		fly(game, 200, () -> 480);
		Dialog over = shownDialog();
		over.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		over.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		started(SelectLevelActivity.class);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
	public void onAScreenLargerThanTheGameThePauseButtonIsDrawnWhereATapPauses() {
		int button = BitmapFactory.decodeResource(app.getResources(), R.drawable.pause_button).getPixel(40, 40);
		for (int n = 1; n <= 4; n++) {
			TelleFenActivity game = play(n);
			Bitmap shot = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
			game.game.draw(new Canvas(shot));
			assertEquals(button, shot.getPixel(720, 420));
			tapPause(game);
			assertNotNull(shownDialog().findViewById(R.id.pauseReply));
		}
	}

	@Test
	public void aCellThatLeavesWithNoOtherCellAheadComesBackItsSpaceAheadOfItself() {
		ArrayList<Cells> alone = new ArrayList<>();
		Cells cell = new Cells(null, alone, 5, 100, 200);
		alone.add(cell);
		cell.setBitmap(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
		// Ten pixels a frame: the sixteenth frame takes it fully past the left edge, at -60.
		for (int i = 0; i < 16; i++) {
			cell.onDraw(screen, 0);
		}
		assertTrue(cell.passed);
		assertEquals(-60 + 600, cell.getXCenter());
	}

	@Test
	public void kidneyTimedOutBelow3750IsGameOver() {
		frameMillis = 2000;
		TelleFenActivity game = play(2);
		// Two seconds a frame: time is up before the first bacterium comes.
		assertEquals(90, fly(game, 200, () -> 200));
		assertTrue(game.game.isGameOver());
		assertNotNull(shownDialog().findViewById(R.id.gameover_reply));
		assertEquals(900, score(level(game)), 1);
	}

	@Test
	public void pauseDialogResumesMutesRestartsAndLeavesThroughTheExitDialog() {
		SharedPreferences prefs = app.getSharedPreferences("GameData", 0);
		prefs.edit().putInt("SoundVolume", 40).commit();
		ActivityController<TelleFenActivity> controller = Robolectric.buildActivity(TelleFenActivity.class,
				new Intent(app, TelleFenActivity.class).putExtra("Level", 1)).setup();
		TelleFenActivity game = controller.get();
		Object level = level(game);
		fly(game, 10, () -> 200);

		// The Activity pausing shows the pause dialog; Back on it resumes.
		controller.pause();
		Dialog pause = shownDialog();
		double score = score(level);
		fly(game, 10, () -> 200);
		assertEquals(score, score(level), 0);
		pause.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(pause.isShowing());
		controller.resume();
		fly(game, 10, () -> 200);
		assertTrue(score(level) > score);

		// Mute and unmute: the icon, the stored flag and the players.
		tapPause(game);
		assertTrue(pause.isShowing());
		MediaPlayer music = (MediaPlayer) get(level, "stomackLevelMusic");
		assertEquals(0xff43a047, icon(pause, R.id.pauseMute));
		click(pause, R.id.pauseMute);
		assertTrue(prefs.getBoolean("Muted", false));
		assertEquals(0xffe53935, icon(pause, R.id.pauseMute));
		assertEquals(0, shadowOf(music).getLeftVolume(), 0);
		click(pause, R.id.pauseMute);
		assertFalse(prefs.getBoolean("Muted", true));
		assertEquals(0xff43a047, icon(pause, R.id.pauseMute));
		assertEquals(1, shadowOf(music).getLeftVolume(), 0);
		assertEquals(100, prefs.getInt("SoundVolume", 0));

		// Home asks first: No shows the pause dialog again, Close resumes.
		click(pause, R.id.pauseHome);
		Dialog exit = shownDialog();
		click(exit, R.id.exit_No);
		assertTrue(pause.isShowing());
		click(pause, R.id.pauseHome);
		click(exit, R.id.exitExit);
		assertFalse(exit.isShowing() || pause.isShowing());
		score = score(level);
		fly(game, 10, () -> 200);
		assertTrue(score(level) > score);

		// Resume, then Restart opens the same level again.
		tapPause(game);
		click(pause, R.id.pauseExit);
		assertFalse(pause.isShowing());
		tapPause(game);
		click(pause, R.id.pauseReply);
		assertEquals(1, started(TelleFenActivity.class).getIntExtra("Level", 0));
		assertTrue(game.isFinishing());

		// Yes on the exit dialog goes to the level map.
		game = play(3);
		tapPause(game);
		click(shownDialog(), R.id.pauseHome);
		click(shownDialog(), R.id.exitYes);
		started(SelectLevelActivity.class);
		assertTrue(game.isFinishing());
	}

	@Test
	public void theSettingsVolumesAndTheStoredMuteReachTheLevelsPlayers() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("GameData", 0);
		prefs.edit().putInt("SoundVolume", 40).putInt("FXVolume", 70).commit();
		List<String> music = List.of("stomackLevelMusic", "mp", "mpHeartBeat", "brainlevelmusic");
		for (int n = 1; n <= 4; n++) {
			Object level = level(play(n));
			for (Field field : level.getClass().getDeclaredFields()) {
				if (field.getType() == MediaPlayer.class) {
					float volume = shadowOf((MediaPlayer) get(level, field.getName())).getLeftVolume();
					assertEquals(field.getName(), music.contains(field.getName()) ? 0.4f : 0.7f, volume, 0.001);
				}
			}
		}
		prefs.edit().putBoolean("Muted", true).commit();
		TelleFenActivity game = play(2);
		assertEquals(0, shadowOf((MediaPlayer) get(level(game), "mp")).getLeftVolume(), 0);
		tapPause(game);
		assertEquals(0xffe53935, icon(shownDialog(), R.id.pauseMute));
	}

	@Test
	public void levelCompleteRevealsTheStarsKeepsTheBestAndOpensTheNextLevel() {
		LevelCompleteActivity complete = complete(2, 3, 7600);
		View left = complete.findViewById(R.id.leftStar), middle = complete.findViewById(R.id.middleStar),
				right = complete.findViewById(R.id.rightStar);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.INVISIBLE, middle.getVisibility());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) get(complete, "mp_1Star")).getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, middle.getVisibility());
		assertEquals(View.INVISIBLE, right.getVisibility());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) get(complete, "mp_2Star")).getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, right.getVisibility());
		complete.findViewById(R.id.go_on).performClick();
		assertEquals(3, started(ObjectiveActivity.class).getIntExtra("Level", 0));

		// A worse result keeps the best stars; level 3 is open on the map.
		complete = complete(2, 1, 100);
		GameDatabase database = new GameDatabase(app);
		database.open();
		assertEquals(3, database.getStars(2));
		assertEquals(1, database.getStatus(3));
		assertEquals(0, database.getStatus(4));
		database.close();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.INVISIBLE, complete.findViewById(R.id.middleStar).getVisibility());
		complete.findViewById(R.id.replay).performClick();
		assertEquals(2, started(TelleFenActivity.class).getIntExtra("Level", 0));
		complete(2, 1, 100).findViewById(R.id.home).performClick();
		started(SelectLevelActivity.class);
		complete(4, 2, 100).findViewById(R.id.go_on).performClick();
		started(SelectLevelActivity.class);
	}

	@Test
	public void thePocketArenaGameHandsItsScoreToTheEndScreenOrReturnsToTheHub() throws Exception {
		StandInServer server = StandInServer.start(0);
		System.setProperty("pa.server", "http://localhost:" + server.getPort() + "/");
		try {
			Robolectric.setupActivity(StartActivity.class);
			PAActivity hub = openHub();
			hub.findViewById(R.id.main_pa_btn).performClick();
			open(ObjectiveActivity.class).findViewById(R.id.objectivePlay).performClick();
			TelleFenActivity game = open(TelleFenActivity.class);
			fly(game, 3000, nearest(level(game), 180, 274, "greenBacteria", "greenBacteria_more"));
			LevelCompleteActivity complete = open(LevelCompleteActivity.class);
			int score = complete.getIntent().getIntExtra("score", 0);
			complete.findViewById(R.id.go_on).performClick();
			PAGameEndActivity end = open(PAGameEndActivity.class);
			assertEquals(String.valueOf(score), ((TextView) end.findViewById(R.id.tvPascore)).getText().toString());
			assertEquals(score, PAManager.loadScore(app));

			// A Kidney game over hands its score on too.
			game = play(2);
			fly(game, 200, () -> 480);
			assertEquals((int) score(level(game)), started(PAGameEndActivity.class).getIntExtra("myPascore", 0));

			// A Stomach game over's Home and a game's Back return to the hub.
			game = play(1);
			fly(game, 200, () -> 480);
			click(shownDialog(), R.id.gameover_home);
			started(PAActivity.class);
			play(4).onBackPressed();
			started(PAActivity.class);
		} finally {
			server.stop();
			System.clearProperty("pa.server");
		}
	}
}
