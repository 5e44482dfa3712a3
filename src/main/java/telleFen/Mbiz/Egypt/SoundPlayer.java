/*
 * Wraps a SoundPool holding one sample loaded from a resource. play() plays it at full volume
 * without looping, and clear() releases the pool, after which play() can no longer be used.
 */
package telleFen.Mbiz.Egypt;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayer {
	private SoundPool sound;
	private int soundID;
	
	public SoundPlayer(Context context, int resourceId) {
		sound = new SoundPool(25, AudioManager.STREAM_MUSIC, 0);
		// play() needs the pool's sample id, not the resource id
		soundID = sound.load(context, resourceId, 1);
	}
	
	public void play() {
		sound.play(soundID, 1, 1, 1, 0, 1);
	}
	
	public void clear() {
		sound.release();
		sound = null;
	}
}
