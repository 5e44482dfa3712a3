package telleFen.Mbiz.Egypt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.priterio.pa.PAManager;

/**
 * The launcher: sets Pocket Arena up for the game once and opens its hub. The hub starts the game
 * through the two listeners, and its Exit finishes this activity, which closes the app.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PAManager pocketArena = PAManager.init(this, "TelleFen", "YOUR_PA_SERIAL");
		pocketArena.setPocketArenaActivity(this);
		pocketArena.setGameAvatar(R.drawable.superpillicon);
		pocketArena.setGameBackground(R.drawable.select_level);
		pocketArena.setOnStartGameListener(new PAManager.OnStartGameListener() {
			public void onStartGamePlay() {
				ObjectiveActivity.isPocketArena = false;
				startActivity(new Intent(StartActivity.this, MainActivity.class));
			}
		});
		pocketArena.setOnStartChallengeGameListener(new PAManager.OnStartChallengeGameListener() {
			public void onStartChallengeGamePlay() {
				ObjectiveActivity.isPocketArena = true;
				startActivity(new Intent(StartActivity.this, ObjectiveActivity.class));
			}
		});
		pocketArena.startPocketArena();
	}
}
