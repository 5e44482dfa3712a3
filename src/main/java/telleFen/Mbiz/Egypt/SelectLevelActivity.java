/*
 * Hosts the full-screen level select view and logs each lifecycle step. When destroyed, it has the
 * view close its database and recycle its bitmaps, then requests garbage collection.
 */
package telleFen.Mbiz.Egypt;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.priterio.pa.PALog;

public class SelectLevelActivity extends Activity
{

	// View
	SelectLevelView	selectLevel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is requested before setContentView, as window features require.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		selectLevel = new SelectLevelView(this);
		setContentView(selectLevel);

	}

	// onPause
	@Override
	protected void onPause() {
		super.onPause();
		PALog.v("SelectLevel Activity", "Game has been paused");
	}

	@Override
	protected void onResume() {
		super.onResume();
		PALog.v("SelectLevel Activity", "Game has been Resumed");

	}

	@Override
	protected void onStop() {
		super.onStop();
		PALog.v("SelectLevel Activity", "Game is onStop");

	}

	@Override
	protected void onStart() {
		super.onStart();
		PALog.v("SelectLevel Activity", "Game is onStart");

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PALog.v("SelectLevel Activity", "Game is onRestart");

	}

	@Override
	public void onBackPressed() {
		// Back only finishes this screen; no other activity is started.
		SelectLevelActivity.this.finish();
	}

	@Override
	public void onDestroy() {
		PALog.v("SelectLevel Activity", "is finishing = " + isFinishing());
		PALog.v("SelectLevel Activity", "Game is onDestroy");
		// Recycle runs before the field is cleared, because afterwards nothing holds the view to
		// free its bitmaps and database.
		selectLevel.recycle();
		selectLevel=null;
		Runtime.getRuntime().gc(); // must be the same as System.gc()
		System.gc();

		super.onDestroy();
	}
}
