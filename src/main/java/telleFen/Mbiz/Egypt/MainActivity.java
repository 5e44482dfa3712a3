/*
 * Main menu screen. Each time it is created, it writes Status 1 for levels 2 to 4 and three stars
 * for level 1 into GameDatabase. Its buttons then open level selection or settings, or leave the
 * app, and its lifecycle overrides only log.
 */
package telleFen.Mbiz.Egypt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.priterio.pa.PALog;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.main);
		
		GameDatabase gd = new GameDatabase(this);
		gd.open();
		gd.setStatus(2, 1);
		gd.setStatus(3, 1);
		gd.setStatus(4, 1);
		gd.setStars(1, 3);

		gd.close();
	}

	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.btnSelectLevel:

			Intent intentLevel = new Intent(MainActivity.this,
					SelectLevelActivity.class);
			// finish() comes first, so the menu is not left on the back stack.
			finish();
			startActivity(intentLevel);
			break;
		case R.id.btnSettings:
			Intent intentSettings = new Intent(MainActivity.this,
					SettingsActivity.class);
			finish();
			startActivity(intentSettings);

			break;
		case R.id.btnExit: {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			// Brings up the home screen, and System.exit(0) then ends the whole process, so the
			// break is never reached.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			finish();
			startActivity(intent);
			onBackPressed();
			System.exit(0);

			break;

		}
		default:
			break;
		}
	}

	protected void onPause() {
		PALog.v("Main Activity", "Game has been paused");

		super.onPause();
		PALog.v("Main Activity", "Game isFinishing = " + isFinishing());

	}

	public void onDestroy() {
		PALog.v("Main Activity", "Game is onDestroy");
		super.onDestroy();

	}

	protected void onResume() {
		PALog.v("Main Activity", "Game has been Resumed");
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();
		PALog.v("Main Activity", "Game is onStop, is finishing = "
				+ isFinishing());
	}

	protected void onStart() {
		super.onStart();
		PALog.v("Main Activity", "Game is onStart");
	}

	protected void onRestart() {
		super.onRestart();
		PALog.v("Main Activity", "Game is onRestart");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming both volume keys stops the system from changing the volume while this screen
		// has focus.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN  || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}
}
