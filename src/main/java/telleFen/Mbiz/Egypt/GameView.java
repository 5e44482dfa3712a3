/*
 * Hosts one of four level objects, picked by the level number given to the constructor, and passes
 * drawing, pause, resume, mute, volume and game-over queries on to it. Each frame the level draws
 * into an 800x480 offscreen bitmap, which onDraw copies to the screen at the origin, and RunGame
 * keeps calling invalidate every 32 ms while running is true. When a level ends, nextLevel
 * finishes the host activity and opens LevelCompleteActivity. recycle frees the bitmaps and
 * levels, and the level-dispatching methods must not be called after it.
 */
package telleFen.Mbiz.Egypt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.priterio.pa.PALog;

public class GameView extends View {

	private boolean transitionMode;

	private StomachLevel level1;
	private KidneyLevel level2;
	private HeartLevel level3;
	private BrainLevel level4;

	private boolean running;

	private double soundVolume;
	private double fxVolume;

	/**
	 * The view that RunGame invalidates and posts to; it stays null until setGameView is called.
	 */
	private GameView mGameView = null;

	private Bitmap offlineBitmap = null;
	private Canvas offlineCanvas = null;

	private Context mainContext;

	private int nextTime;
	private final static int lifeTime = 100;
	private int level;
	private Bitmap nextLevelBmp;

	public GameView(final Context context, int Level) {
		super(context);
		this.mainContext = context;
		// Fixed size rather than the view's size; onDraw copies it unscaled at (0,0), so any part
		// beyond the view's bounds is cropped.
		offlineBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		offlineCanvas = new Canvas(offlineBitmap);

		SharedPreferences sharedPrefs = context.getSharedPreferences("GameData", 0);
		this.fxVolume = sharedPrefs.getInt("FXVolume", 100);
		this.soundVolume = sharedPrefs.getInt("SoundVolume", 100);
		// Settings are stored as percentages, and dividing the double by 100 gives a factor from 0
		// to 1, so a stored 75 becomes 0.75.
		this.fxVolume = fxVolume / 100;
		this.soundVolume = soundVolume / 100;
		final boolean muted = sharedPrefs.getBoolean("Muted", false);
		nextLevelBmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.star);
		// Must be set before the branches below, because mute() dispatches on this field.
		level = Level;
		if (Level == 1) {

			if (level1 != null) {
				level1.recycle();
			}
			level1 = null;
			level1 = new StomachLevel(this);
			level1.applySettings(this.soundVolume, this.fxVolume);
			if (muted) {
				mute();
			}
		} else if (Level == 2) {
			if (level2 != null) {
				level2.recycle();
			}
			level2 = null;
			level2 = new KidneyLevel(this);
			level2.applySettings(this.soundVolume, this.fxVolume);
			if (muted) {
				mute();
			}
		} else if (Level == 3) {
			if (level3 != null) {
				level3.recycle();
			}
			level3 = null;
			level3 = new HeartLevel(this);
			level3.applySettings(this.soundVolume, this.fxVolume);
			if (muted) {
				mute();
			}
		} else if (Level == 4) {
			if (level4 != null) {
				level4.recycle();
			}
			level4 = null;
			level4 = new BrainLevel(this);
			level4.applySettings(this.soundVolume, this.fxVolume);
			if (muted) {
				mute();
			}
		}
		// Starts stopped: setRunning(true) or resumeThread, followed by RunGame, starts the frame
		// loop.
		this.nextTime = lifeTime;
		transitionMode = false;
		running = false;
	}

	public void setRunning(boolean run) {
		running = run;
	}

	public void setGameView(GameView view) {
		mGameView = view;
	}

	/**
	 * Invalidates mGameView and reposts itself every 32 ms (about 31 frames per second).
	 * setGameView must be called first. After running turns false, a callback already posted still
	 * invalidates once and then stops.
	 */
	public void RunGame() {
		mGameView.invalidate();
		if (running) {
			mGameView.postDelayed(new Runnable() {

				@Override
				public void run() {
					RunGame();

				}
			}, 32);
		}
	}

	/**
	 * Draws straight to the given canvas, without the offscreen bitmap that onDraw uses.
	 */
	public void redraw(Canvas canvas) {
		if (!transitionMode) {
			if (level == 1) {
				if (level1 != null) {
					level1.onDraw(canvas);
				}
			} else if (level == 2) {
				if (level2 != null) {
					level2.onDraw(canvas);
				}
			} else if (level == 3) {
				if (level3 != null) {
					level3.onDraw(canvas);
				}
			} else if (level == 4) {
				if (level4 != null) {
					level4.onDraw(canvas);
				}
			}
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// nextLevel and recycle set transitionMode, so nothing is drawn once the level is ending
		// or its bitmaps are freed.
		if (!transitionMode) {
			if (level == 1) {
				if (level1 != null) {
					level1.onDraw(offlineCanvas);
					canvas.drawBitmap(offlineBitmap, 0, 0, null);
				}
			} else if (level == 2) {
				if (level2 != null) {
					level2.onDraw(offlineCanvas);
					canvas.drawBitmap(offlineBitmap, 0, 0, null);
				}
			} else if (level == 3) {
				if (level3 != null) {
					level3.onDraw(offlineCanvas);
					canvas.drawBitmap(offlineBitmap, 0, 0, null);
				}
				PALog.v("heart level", "still running" + transitionMode);
			} else if (level == 4) {
				if (level4 != null) {
					level4.onDraw(offlineCanvas);
					canvas.drawBitmap(offlineBitmap, 0, 0, null);
				}
			}
		}

		super.onDraw(canvas);
	}

	public void nextLevel(int CurrentLevel, int starsNumber, int Score) {

		transitionMode = true;
		// Stops RunGame from posting more frames before the activity is torn down.
		this.setRunning(false);
		// LevelCompleteActivity reads the Level, stars and score extras; the Level value comes
		// from the level field.
		Intent newLevel = new Intent(mainContext, LevelCompleteActivity.class);
		newLevel.putExtra("Level", level);
		newLevel.putExtra("stars", starsNumber);
		newLevel.putExtra("score", Score);
		((Activity) mainContext).finish();
		System.gc();
		Runtime.getRuntime().gc();
		mainContext.startActivity(newLevel);
	}

	public void recycle() {
		PALog.v("GameView", "view.recycle");
		// Set first so that a pending onDraw skips drawing instead of using the bitmap being
		// freed.
		transitionMode = true;
		offlineBitmap.recycle();
		offlineBitmap = null;
		offlineCanvas = null;

		this.setRunning(false);

		if (level4 != null) {
			level4.recycle();
		}
		level4 = null;
		if (nextLevelBmp != null) {
			nextLevelBmp.recycle();
		}
		nextLevelBmp = null;
		if (level3 != null) {
			level3.recycle();
		}
		level3 = null;

		if (level2 != null) {
			level2.recycle();
		}
		level2 = null;

		if (level1 != null) {
			level1.recycle();
		}
		level1 = null;

		// After this, nextLevel would fail on the null context.
		mainContext = null;

		Runtime.getRuntime().gc();
		System.gc();
	}

	public void pause() {

		// A level outside 1 to 4 matches no case and does nothing; the matching level field must
		// not be null, as it is after recycle.
		switch (level) {
		case 1:
			level1.pause();
			break;
		case 2:
			level2.pause();
			break;
		case 3:
			level3.pause();
			break;
		case 4:
			level4.pause();
			break;
		}

	}

	public void resume() {

		switch (level) {
		case 1:
			level1.resume();
			break;
		case 2:
			level2.resume();
			break;
		case 3:
			level3.resume();
			break;
		case 4:
			level4.resume();
			break;
		}

	}

	public void mute() {
		switch (level) {
		case 1:
			level1.mute();
			break;
		case 2:
			level2.mute();
			break;
		case 3:
			level3.mute();
			break;
		case 4:
			level4.mute();
			break;
		}
	}

	public void setVolume(double soundVol, double FxVol) {
		PALog.v("GameView", "level = " + level);
		switch (level) {
		case 1:
			PALog.v("GameView", "level = " + level);
			level1.applySettings(soundVol, FxVol);
			break;
		case 2:
			level2.applySettings(soundVol, FxVol);
			break;
		case 3:
			level3.applySettings(soundVol, FxVol);
			break;
		case 4:
			level4.applySettings(soundVol, FxVol);
			break;
		}
	}

	public void myThread(boolean val) {
		this.setRunning(val);
	}

	public void stopThread() {
		this.setRunning(false);
	}

	/**
	 * Only sets the flag; if the RunGame loop has already stopped, RunGame must be called again to
	 * restart it.
	 */
	public void resumeThread() {
		this.setRunning(true);
	}

	public boolean isGameOver() {

		boolean gameOverStatus = false;

		// Stays false for a level outside 1 to 4.
		switch (level) {
		case 1:
			gameOverStatus = level1.isGameOver();
			break;
		case 2:
			gameOverStatus = level2.isGameOver();
			break;
		case 3:
			gameOverStatus = level3.isGameOver();
			break;
		case 4:
			gameOverStatus = level4.isGameOver();
			break;
		}
		return gameOverStatus;
	}

}
