/*
 * Runs one game level in a full-screen GameView and places three modal dialogs over it: pause,
 * exit confirmation and game over. onCreate reads the level from the launching intent's "Level"
 * extra and the saved mute flag, then starts the view. onPause pauses the game and shows the pause
 * dialog. One shared click listener sends each dialog button to resume, restart, the mute toggle
 * or another screen. Dialogs go through the Activity's managed showDialog/onCreateDialog pair, and
 * the field dialog keeps the latest one built so onDestroy can strip its views.
 */
package telleFen.Mbiz.Egypt;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;

public class TelleFenActivity extends Activity {

	/**
	 * Ids passed to showDialog and dismissDialog; onCreateDialog and the back-key listener switch
	 * on them.
	 */
	public static final int DialogPause = 1;
	public static final int DialogExit = 2;
	public static final int DialogGameOver = 3;
	/**
	 * The most recently built dialog. It is set in onCreateDialog, nulled after some dismissals,
	 * and checked by onCreateDialog and onDestroy.
	 */
	private Dialog dialog;

	/**
	 * Mirrors the "Muted" value in the "GameData" preferences; it picks the mute button icon and
	 * the branch taken on each mute tap.
	 */
	private boolean muted;
	/**
	 * Overwritten in onCreate from the intent, then passed on when the level is restarted or left.
	 */
	private int level = 2;
	GameView game = null;
	private int current_Dialog = 0;

	
	ImageButton DialogPause_Reply, DialogPause_Home, DialogPause_Mute,
			DialogPause_Exit, DialogExit_Yes, DialogExit_No, DialogExit_Exit,
			DialogGameOver_Home, DialogGameOver_Reply;

	/** Handle click events of all dialogs. */
	protected View.OnClickListener dialogClickListner = new View.OnClickListener() {

		// Dispatches on the tapped view's id, so each case handles one button from one of the
		// three layouts inflated in onCreateDialog.
		public void onClick(View view) {

			int vId = view.getId();

			switch (vId) {
			// Pause dialog
			case R.id.pauseExit:
				dismissDialog(DialogPause);
				dialog = null;
				game.resume();
				break;

			case R.id.pauseHome:
				dismissDialog(DialogPause);
				dialog = null;
				showDialog(DialogExit);
				break;

			// game.mute() runs on every tap whatever the state; only the icon and the stored
			// preferences differ by branch. For example, with muted true the icon becomes unmute,
			// both volumes are stored as 100, "Muted" is stored false and the field flips to
			// false.
			case R.id.pauseMute:
				game.mute();
				if (muted == true) {
					Bitmap bmp = BitmapFactory.decodeResource(
							getResources(), R.drawable.unmute);
					DialogPause_Mute.setImageBitmap(bmp);
					
					SharedPreferences.Editor prefsEditor;
					prefsEditor = TelleFenActivity.this.getSharedPreferences(
							"GameData", 0).edit();
					prefsEditor.putInt("SoundVolume", 100);
					prefsEditor.putInt("FXVolume", 100);
					prefsEditor.commit();
					
					SharedPreferences.Editor prefsEditor1;
					prefsEditor1 = TelleFenActivity.this.getSharedPreferences(
							"GameData", 0).edit();
					prefsEditor1.putBoolean("Muted", false);
					prefsEditor1.commit();
					muted = false;
				} else {
					Bitmap bmp = BitmapFactory.decodeResource(
							getResources(), R.drawable.pause_mute);
					DialogPause_Mute.setImageBitmap(bmp);
					
					SharedPreferences.Editor prefsEditor1;
					prefsEditor1 = TelleFenActivity.this.getSharedPreferences(
							"GameData", 0).edit();
					prefsEditor1.putBoolean("Muted", true);
					prefsEditor1.commit();

					muted = true;
				}
				break;

			// Restarts the level by finishing this instance and launching a fresh one with the
			// same "Level" extra.
			case R.id.pauseReply:
				dismissDialog(DialogPause);
				dialog = null;
				Intent i = new Intent(TelleFenActivity.this,
						TelleFenActivity.class);
				i.putExtra("Level", level);
				PALog.v("TelleFen activity", "finish");
				finish();
				startActivity(i);
				break;

			// Exit dialog

			case R.id.exitYes:
				// In Pocket Arena mode the activity just finishes; otherwise it opens the level
				// selection screen.
				if(ObjectiveActivity.isPocketArena )
				{
					finish();
				}
				else
				{					
				dismissDialog(DialogExit);
				Intent intent = new Intent(TelleFenActivity.this,
						SelectLevelActivity.class);
				PALog.v("TelleFen activity", "finish");
				finish();				
				startActivity(intent);
				}
				break;

			// Declining returns to the pause dialog while the game stays paused.
			case R.id.exit_No:
				dismissDialog(DialogExit);
				showDialog(DialogPause);
				break;

			case R.id.exitExit:
				dismissDialog(DialogExit);
				dialog = null;
				game.resume();
				break;

			// Gameover Dialog
			case R.id.gameover_home:
				dismissDialog(DialogGameOver);
				if(ObjectiveActivity.isPocketArena)
				{
					finish();
					PAManager.getInstance().startPocketArena();
				}
				else
				{
				Intent intent1 = new Intent(TelleFenActivity.this,
						SelectLevelActivity.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent1.putExtra("Level", level);
				finish();
				startActivity(intent1);
				}
				break;

			case R.id.gameover_reply:
				dismissDialog(DialogGameOver);
				Intent intent2 = new Intent(TelleFenActivity.this,
						TelleFenActivity.class);
				intent2.putExtra("Level", level);
				finish();
				startActivity(intent2);
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so these calls run before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Lets the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = getSharedPreferences("GameData", 0);
		muted = prefs.getBoolean("Muted", false);
		// Initialize and set the game view.
		paused = false;

		// get your level all over the game.
		level = this.getIntent().getIntExtra("Level", 1);

		// The view is built with the level read above, which is 1 when the extra is absent. It is
		// then set as content and marked running before RunGame starts it.
		game = new GameView(TelleFenActivity.this, level);
		setContentView(game);
		game.setGameView(game);
		game.setRunning(true);
		game.RunGame();
	}

	protected void onResume() {
		super.onResume();
		paused = false;
	}

	private boolean paused = false;

	// Pause the game and show the pause dialog when the activity loses focus (e.g. incoming call).
	 @Override protected void onPause()
	{
		   // Once the game is over nothing is paused or shown, so the game-over screen is not
		   // covered by the pause dialog.
		   if(game.isGameOver() == false )
			{
		    	// The button handlers call finish() before starting the next screen; skipping a
		    	// finishing activity keeps the pause dialog from reopening during those exits.
		    	if(isFinishing()==false)
		    	{
		    		game.pause();
			    	showDialog(DialogPause);
		    	}
				PALog.v("TelleFen Activity",
						"Game isFinishing = " + isFinishing());
			}		
		super.onPause();
	}

	 /**
	  * Follows the same routing as the game-over home button, but passes no level.
	  */
	 @Override
	 public void onBackPressed() {
		 if(ObjectiveActivity.isPocketArena)
		 {
			finish();
			PAManager.getInstance().startPocketArena();			 
		 }
		 else
		 {
		 Intent intent2 = new Intent(TelleFenActivity.this,
					SelectLevelActivity.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			finish();
			startActivity(intent2);
		 }		 
	}
	 
	    /**
	     * Walks the tree depth-first. It clears each background drawable's callback and empties
	     * every ViewGroup after its children are visited, so the drawables stop referencing the
	     * views.
	     */
	    private void unbindDrawables(View view)
	 	{
	 		if (view!=null) 
	 		{
	 			if (view.getBackground() != null)
	 			{	
	 				view.getBackground().setCallback(null);
	 			}
	 			if (view instanceof ViewGroup) 
	 			{
	 				for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) 
	 				{
	 					unbindDrawables(((ViewGroup)view).getChildAt(i));
	 				}
	 				((ViewGroup)view).removeAllViews();
	 			}
	 		}
	 	}

	    @Override
	 	public void onDestroy()
	    {
	 		// Releases the game view's resources before dropping the reference.
	 		if(game != null)
	 			game.recycle();

	 		game = null;
	 		
	 		// Only the latest built dialog is searched. findViewById returns null for layouts it
	 		// does not hold, and unbindDrawables ignores null.
	 		if(dialog != null)
	 		{
	    		unbindDrawables(dialog.findViewById(R.id.pause_dialougid));
	    		unbindDrawables(dialog.findViewById(R.id.exit_dialougid));
	    		unbindDrawables(dialog.findViewById(R.id.gameover_dialogId));
		 		Runtime.getRuntime().gc();
		 		System.gc();
			}
	 		dialog = null;
	 		DialogPause_Reply = null;
	 		DialogPause_Home = null;
	 	    DialogPause_Mute = null;
	 		DialogPause_Exit = null;
	 		DialogExit_Yes = null;
	 		DialogExit_No = null;
	         DialogExit_Exit = null;
	         DialogGameOver_Home  = null;
	         DialogGameOver_Reply = null;
	 		Runtime.getRuntime().gc();
	 		System.gc();
	 		super.onDestroy();
	 	}
	 
	
	/**
	 * The Activity calls this only the first time each id is shown and reuses the returned dialog
	 * after that, so the buttons and listeners set here last for the activity's life.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// dismissDialog throws IllegalArgumentException for an id that was never shown, so that
		// failure is swallowed here.
		if(dialog != null){
			try{
				dismissDialog(DialogPause);
				dismissDialog(DialogExit);
			}
			catch (Exception e) {
			}
			
		}
		
		dialog = null;
		// Set only when a dialog is created; the back-key listener goes by the id of its own dialog.
		current_Dialog = id;
		switch (id) {
		
		case DialogPause:// pause dialog
			dialog = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

			dialog.setContentView(R.layout.pause_dialog);
			// With cancel turned off, neither back nor an outside tap closes the dialog by itself;
			// the key listener below decides instead.
			dialog.setCancelable(false);

			DialogPause_Reply = (ImageButton) dialog
					.findViewById(R.id.pauseReply);
			DialogPause_Reply.setOnClickListener(dialogClickListner);

			DialogPause_Home = (ImageButton) dialog.findViewById(R.id.pauseHome);
			DialogPause_Home.setOnClickListener(dialogClickListner);

			DialogPause_Mute = (ImageButton) dialog.findViewById(R.id.pauseMute);

			// Shows the muted icon when the stored flag was true; otherwise the layout's default
			// image stays.
			if (muted == true) {
				Bitmap bmp = BitmapFactory.decodeResource(
						getResources(), R.drawable.pause_mute);
				DialogPause_Mute.setImageBitmap(bmp);
			}
			DialogPause_Mute.setOnClickListener(dialogClickListner);

			DialogPause_Exit = (ImageButton) dialog
					.findViewById(R.id.pauseExit);
			DialogPause_Exit.setOnClickListener(dialogClickListner);

			break;

		case DialogExit:// exit dialog
			dialog = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

			dialog.setContentView(R.layout.exit_dialog);
			dialog.setCancelable(false);

			DialogExit_Yes = (ImageButton) dialog.findViewById(R.id.exitYes);
			DialogExit_Yes.setOnClickListener(dialogClickListner);

			DialogExit_No = (ImageButton) dialog.findViewById(R.id.exit_No);
			DialogExit_No.setOnClickListener(dialogClickListner);

			DialogExit_Exit = (ImageButton) dialog.findViewById(R.id.exitExit);
			DialogExit_Exit.setOnClickListener(dialogClickListner);

			break;

		case DialogGameOver:// gameover dialog
			dialog = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

			dialog.setContentView(R.layout.gameover_dialog);

			DialogGameOver_Home = (ImageButton) dialog
					.findViewById(R.id.gameover_home);
			DialogGameOver_Home.setOnClickListener(dialogClickListner);

			DialogGameOver_Reply = (ImageButton) dialog
					.findViewById(R.id.gameover_reply);
			DialogGameOver_Reply.setOnClickListener(dialogClickListner);

			break;
		}

		if (dialog != null) {
			// Back on pause closes it and resumes; back on game over acts like the activity's
			// back; the exit dialog ignores back. The press acts, not its release.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (id) {
						case DialogPause:
							dialog.dismiss();
							game.resume();
							break;						
						case DialogGameOver:
							onBackPressed();
						break;
						}
					}
					// Returning false leaves the event unconsumed. Because the pause and exit
					// dialogs are not cancelable, that does not close them.
					return false;
				}

			});
			return dialog;
		} else {
			return super.onCreateDialog(id);
		}
	}

}
