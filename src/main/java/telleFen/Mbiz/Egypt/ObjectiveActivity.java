/*
 * Shows the objective picture for one level, chosen by the "Level" extra, and routes the player
 * onward. Play starts TelleFenActivity with the same level, and Home returns to
 * SelectLevelActivity. Back either just finishes (pocket arena), opens LevelCompleteActivity for
 * the previous level, or returns to the level select screen. Other classes set the static flags
 * isPrevScreenMainMenu and isPocketArena, and these flags steer that back path. CurrentLevel is
 * static too, so it holds the level of the most recently created instance. onDestroy detaches the
 * view tree and recycles the decoded bitmap.
 */
package telleFen.Mbiz.Egypt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class ObjectiveActivity extends Activity
{
	// ImageView
	public ImageView			objectiveImage;

	// Bitmap
	public Bitmap				LevelObjectiveBmp;

	// static
	static int			CurrentLevel			= 1;
	/**
	 * SelectLevelView sets this to true when a level is picked, and onBackPressed reads and clears
	 * it.
	 */
	public static boolean	isPrevScreenMainMenu	= false;
	public static boolean	isPocketArena			= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before any content is set, because window features
		// must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// If the extra is missing, the level falls back to 1.
		CurrentLevel = getIntent().getIntExtra("Level", 1);
		switch (CurrentLevel)
		{
		case 1:
			LevelObjectiveBmp = BitmapFactory.decodeResource(getResources(), R.drawable.levelobjectivestomach);
			break;
		case 2:
			LevelObjectiveBmp = BitmapFactory.decodeResource(getResources(), R.drawable.levelobjectivekidney);
			break;
		case 3:
			LevelObjectiveBmp = BitmapFactory.decodeResource(getResources(), R.drawable.levelobjectiveheart);
			break;
		case 4:
			LevelObjectiveBmp = BitmapFactory.decodeResource(getResources(), R.drawable.levelobjectivebrain);
			break;
		// Level numbers outside 1 to 4 leave LevelObjectiveBmp null, so the image view receives no
		// bitmap.
		default:

			break;
		}
		setContentView(R.layout.objective);
		objectiveImage = (ImageView) findViewById(R.id.objectiveImage);
		objectiveImage.setImageBitmap(LevelObjectiveBmp);
	}

	// OnClick Actions
	public void onButton_Click(View v) {
		switch (v.getId())
		{
		case R.id.objectiveHome:
			Intent objectiveHome = new Intent(this, SelectLevelActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing SelectLevelActivity in the task and
			// drops the activities above it, instead of stacking a new copy.
			objectiveHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			finish();
			startActivity(objectiveHome);
			break;
		case R.id.objectivePlay:
			Intent i = new Intent(this, TelleFenActivity.class);
			// The level is passed on unchanged, so the game opens the level whose objective was
			// just shown.
			i.putExtra("Level", CurrentLevel);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			finish();

			startActivity(i);
			break;
		case R.id.objectiveBack:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {

		if (isPocketArena)
		{
			finish();
		} else
		{
			Intent i;
			// Example: level 3 reached after finishing level 2 (flag false) opens the
			// level-complete screen for level 2 with its stored stars. The same level reached from
			// the select screen goes to SelectLevelActivity instead, and so does level 1 either
			// way.
			if (CurrentLevel != 1 && !isPrevScreenMainMenu)
			{
				i = new Intent(this, LevelCompleteActivity.class);
				i.putExtra("Level", CurrentLevel - 1);
				// The screen shows the best stars kept for that level.
				GameDatabase gameDB = new GameDatabase(this);
				// The database is opened only long enough to read the star count, and it is closed
				// before the screen changes.
				gameDB.open();
				i.putExtra("stars", gameDB.getStars(CurrentLevel - 1));
				gameDB.close();

				finish();
			} else
			{
				// The flag is reset here so that a later objective screen reached from a completed
				// level takes the level-complete path again.
				isPrevScreenMainMenu = false;
				i = new Intent(this, SelectLevelActivity.class);
				finish();
			}

			startActivity(i);
		}

	}

	// unbindDrawables
	private void unbindDrawables(View view) {
		if (view != null)
		{
			if (view.getBackground() != null)
			{
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup)
			{

				// Children are visited depth first and removed only after the loop, so child
				// indices stay valid while iterating.
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				{

					unbindDrawables(((ViewGroup) view).getChildAt(i));

				}

				((ViewGroup) view).removeAllViews();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The layout root is unbound first, which takes the image view out of the tree, and only
		// then is the bitmap recycled.
		unbindDrawables(findViewById(R.id.ObjectiveId));
		if (LevelObjectiveBmp != null)
		{
			LevelObjectiveBmp.recycle();
		}
		LevelObjectiveBmp = null;
		objectiveImage = null;

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Volume key presses are consumed here by returning true, so they never reach the
		// superclass handler.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
