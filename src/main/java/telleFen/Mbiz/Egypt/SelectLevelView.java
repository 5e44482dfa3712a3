/*
 * Draws the level select screen and turns taps into level launches. The constructor decodes every
 * image unscaled, fixes each icon's position in pixels, opens GameDatabase and marks level 1
 * unlocked. On each draw, onDraw paints the background, the arrow, the four level icons, each
 * level's stars and, last, the lock overlays on locked levels. Star counts and lock status are
 * read from the database on every draw. A tap inside an unlocked level's rect finishes the host
 * activity and opens ObjectiveActivity for that level, while a tap on the arrow just finishes.
 * recycle closes the database and frees the bitmaps, so nothing may draw or touch the view after
 * it.
 */
package telleFen.Mbiz.Egypt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class SelectLevelView extends View
{

	// Context
	private Context	context;

	// Levels Positions
	private Rect	level1DstRect	= null;
	private Rect	level2DstRect	= null;
	private Rect	level3DstRect	= null;
	private Rect	level4DstRect	= null;
	// Arrow Position
	private Rect	arrowDstRect;

	/**
	 * These are the status values compared against GameDatabase.getStatus. Any other value counts
	 * as neither locked nor unlocked: no lock is drawn and taps on that level are ignored.
	 */
	private static final int	locked			= 0;
	private static final int	unLocked		= 1;

	/**
	 * Opened in the constructor and kept open for the life of the view; recycle closes it.
	 */
	private GameDatabase   gameDatabase = null;

	private Bitmap	backgroundBitmap;
	private Bitmap	level1Bitmap;
	private Bitmap	level2Bitmap;
	private Bitmap	level3Bitmap;
	private Bitmap	level4Bitmap;
	private Bitmap	lockBitmap;
	private Bitmap	lockCircleBitmap;
	private Bitmap	starBitmap;
	private Bitmap	arrowBitmap;

	public SelectLevelView(Context context)
	{
		super(context);
		this.context = context;

		BitmapFactory.Options o = new BitmapFactory.Options();
		// With inScaled false, each bitmap keeps its file's pixel size instead of being scaled for
		// screen density, so the fixed pixel coordinates below line up with the images.
		o.inScaled = false;
		arrowBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow, o);
		// Each destination rect is the bitmap's own size placed at a fixed top-left corner, here
		// (37, 360), so icons are drawn at their natural size.
		arrowDstRect = new Rect(37, 360, 37 + arrowBitmap.getWidth(), 360 + arrowBitmap.getHeight());

		// the background Image
		backgroundBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.select_level, o);

		level1Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.level1_stomach, o);
		level2Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.level2_kedny, o);
		level3Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.level3_heart, o);
		level4Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.level4_brain, o);

		// the lock
		lockBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lock, o);
		lockCircleBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lock_circle, o);

		starBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.star, o);

		// Example: a 200 by 180 stomach image gives the rect (50, 15, 250, 195). The same rects
		// also serve as tap targets in onTouchEvent.
		level1DstRect = new Rect(50, 15, 50 + level1Bitmap.getWidth(), 15 + level1Bitmap.getHeight());
		level2DstRect = new Rect(380, 10, 380 + level2Bitmap.getWidth(), 10 + level2Bitmap.getHeight());
		level3DstRect = new Rect(205, 210, 205 + level3Bitmap.getWidth(), 210 + level3Bitmap.getHeight());
		level4DstRect = new Rect(518, 215, 518 + level4Bitmap.getWidth(), 215 + level4Bitmap.getHeight());

		// The context comes from the constructor argument. onTouchEvent later casts it to
		// Activity, so it must be one.
		this.gameDatabase = new GameDatabase(this.context);
		this.gameDatabase.open();
		
		// Level 1 is unlocked each time this view is built.
		this.gameDatabase.setStatus(1, unLocked);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Only the background is stretched: its full source rect maps onto the whole current view
		// size.
		canvas.drawBitmap(backgroundBitmap, new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight()), new Rect(0, 0, this.getWidth(), this.getHeight()), null);
		canvas.drawBitmap(arrowBitmap, null, arrowDstRect, null);
		canvas.drawBitmap(level1Bitmap, null, level1DstRect, null);
		canvas.drawBitmap(level2Bitmap, null, level2DstRect, null);
		canvas.drawBitmap(level3Bitmap, null, level3DstRect, null);
		canvas.drawBitmap(level4Bitmap, null, level4DstRect, null);

		// Stars are drawn before locks, so on a locked level the lock overlay covers anything
		// under it.
		this.drawStars(canvas);
		this.drawLock(canvas);
	}

	private void drawLock(Canvas canvas) {
		// The four blocks differ only in level number. The lock circle fills the icon rect, and
		// the padlock is centered horizontally with its own center 30 pixels above the icon's
		// bottom edge. Example: an icon at (50, 15) sized 200 by 180, with a 40 by 40 lock, gives
		// a lock rect of left 130, top 145, right 170, bottom 185.
		if (gameDatabase.getStatus(1) == SelectLevelView.locked)
		{
			canvas.drawBitmap(lockCircleBitmap, null, new Rect(level1DstRect.left, level1DstRect.top, level1DstRect.right, level1DstRect.bottom), null);
			canvas.drawBitmap(lockBitmap, null, new Rect(level1DstRect.left + (level1Bitmap.getWidth() / 2) - (lockBitmap.getWidth() / 2), level1Bitmap.getHeight() + level1DstRect.top - (lockBitmap.getHeight() / 2) - 30, level1DstRect.left + (level1Bitmap.getWidth() / 2) - (lockBitmap.getWidth() / 2) + lockBitmap.getWidth(), level1Bitmap.getHeight() + level1DstRect.top - (lockBitmap.getHeight() / 2) - 30 + lockBitmap.getHeight()), null);
		}

		if (gameDatabase.getStatus(2) == SelectLevelView.locked)
		{
			canvas.drawBitmap(lockCircleBitmap, null, new Rect(level2DstRect.left, level2DstRect.top, level2DstRect.right, level2DstRect.bottom), null);
			canvas.drawBitmap(lockBitmap, null, new Rect(level2DstRect.left + (level2Bitmap.getWidth() / 2) - (lockBitmap.getWidth() / 2), level2Bitmap.getHeight() + level2DstRect.top - (lockBitmap.getHeight() / 2) - 30, level2DstRect.left + (level2Bitmap.getWidth() / 2) - (lockBitmap.getWidth() / 2) + lockBitmap.getWidth(), level2Bitmap.getHeight() + level2DstRect.top - (lockBitmap.getHeight() / 2) - 30 + lockBitmap.getHeight()), null);
		}

		if (gameDatabase.getStatus(3) == SelectLevelView.locked)
		{
			canvas.drawBitmap(lockCircleBitmap, null, new Rect(level3DstRect.left, level3DstRect.top, level3DstRect.right, level3DstRect.bottom), null);
			canvas.drawBitmap(lockBitmap, null, new Rect(level3DstRect.left + (level3Bitmap.getWidth() / 2) - (lockBitmap.getWidth() / 2), level3Bitmap.getHeight() + level3DstRect.top - (lockBitmap.getHeight() / 2) - 30, level3DstRect.left + (level3Bitmap.getWidth() / 2) - (lockBitmap.getWidth() / 2) + lockBitmap.getWidth(), level3Bitmap.getHeight() + level3DstRect.top - (lockBitmap.getHeight() / 2) - 30 + lockBitmap.getHeight()), null);
		}

		if (gameDatabase.getStatus(4) == SelectLevelView.locked)
		{
			canvas.drawBitmap(lockCircleBitmap, null, new Rect(level4DstRect.left, level4DstRect.top, level4DstRect.right, level4DstRect.bottom), null);
			canvas.drawBitmap(lockBitmap, null, new Rect(level4DstRect.left + (level4Bitmap.getWidth() / 2) - (lockBitmap.getWidth() / 2), level4Bitmap.getHeight() + level4DstRect.top - (lockBitmap.getHeight() / 2) - 30, level4DstRect.left + (level4Bitmap.getWidth() / 2) - (lockBitmap.getWidth() / 2) + lockBitmap.getWidth(), level4Bitmap.getHeight() + level4DstRect.top - (lockBitmap.getHeight() / 2) - 30 + lockBitmap.getHeight()), null);
		}
	}

	private void drawStars(Canvas canvas) {

		// Level 1 Stars

		int starsCounter = gameDatabase.getStars(1);
		// The count checks are exclusive: 1, 2 or 3 stars are laid in a row 38 pixels apart, and
		// any other count, including 0, draws none. Level 1's row starts at (113, 215).
		if (starsCounter == 1)
		{
			canvas.drawBitmap(starBitmap, null, new Rect(50 + 63, 200 + 15, 50 + 63 + starBitmap.getWidth(), 200 + 15 + starBitmap.getHeight()), null);
		}
		if (starsCounter == 2)
		{
			canvas.drawBitmap(starBitmap, null, new Rect(50 + 63, 200 + 15, 50 + 63 + starBitmap.getWidth(), 200 + 15 + starBitmap.getHeight()), null);
			canvas.drawBitmap(starBitmap, null, new Rect(50 + 63 + 38, 200 + 15, 50 + 63 + starBitmap.getWidth() + 38, 200 + 15 + starBitmap.getHeight()), null);
		}
		if (starsCounter == 3)
		{

			canvas.drawBitmap(starBitmap, null, new Rect(50 + 63, 200 + 15, 50 + 63 + starBitmap.getWidth(), 200 + 15 + starBitmap.getHeight()), null);
			canvas.drawBitmap(starBitmap, null, new Rect(50 + 63 + 38, 200 + 15, 50 + 63 + starBitmap.getWidth() + 38, 200 + 15 + starBitmap.getHeight()), null);
			canvas.drawBitmap(starBitmap, null, new Rect(50 + 63 + 76, 200 + 15, 50 + 63 + starBitmap.getWidth() + 76, 200 + 15 + starBitmap.getHeight()), null);
		}

		// Level 2 Stars

		starsCounter = gameDatabase.getStars(2);
		// Level 2's row starts at (440, 208).
		if (starsCounter == 1)
		{
			canvas.drawBitmap(starBitmap, null, new Rect(380 + 60, 198 + 10, 380 + 60 + starBitmap.getWidth(), 198 + 10 + starBitmap.getHeight()), null);
		}
		if (starsCounter == 2)
		{
			canvas.drawBitmap(starBitmap, null, new Rect(380 + 60, 198 + 10, 380 + 60 + starBitmap.getWidth(), 198 + 10 + starBitmap.getHeight()), null);
			canvas.drawBitmap(starBitmap, null, new Rect(380 + 60 + 38, 198 + 10, 380 + 60 + starBitmap.getWidth() + 38, 198 + 10 + starBitmap.getHeight()), null);
		}
		if (starsCounter == 3)
		{

			canvas.drawBitmap(starBitmap, null, new Rect(380 + 60, 198 + 10, 380 + 60 + starBitmap.getWidth(), 198 + 10 + starBitmap.getHeight()), null);
			canvas.drawBitmap(starBitmap, null, new Rect(380 + 60 + 38, 198 + 10, 380 + 60 + starBitmap.getWidth() + 38, 198 + 10 + starBitmap.getHeight()), null);
			canvas.drawBitmap(starBitmap, null, new Rect(380 + 60 + 76, 198 + 10, 380 + 60 + starBitmap.getWidth() + 76, 198 + 10 + starBitmap.getHeight()), null);
		}

		// Level 3 Stars

		starsCounter = gameDatabase.getStars(3);
		// Level 3's row starts at (267, 410).
		if (starsCounter == 1)
		{
			canvas.drawBitmap(starBitmap, null, new Rect(317 - 50, 200 + 210, 317 - 50 + starBitmap.getWidth(), 200 + 210 + starBitmap.getHeight()), null);
		}
		if (starsCounter == 2)
		{
			canvas.drawBitmap(starBitmap, null, new Rect(317 - 50, 200 + 210, 317 - 50 + starBitmap.getWidth(), 200 + 210 + starBitmap.getHeight()), null);
			canvas.drawBitmap(starBitmap, null, new Rect(317 - 50 + 38, 200 + 210, 317 - 50 + starBitmap.getWidth() + 38, 200 + 210 + starBitmap.getHeight()), null);
		}
		if (starsCounter == 3)
		{

			canvas.drawBitmap(starBitmap, null, new Rect(317 - 50, 200 + 210, 317 - 50 + starBitmap.getWidth(), 200 + 210 + starBitmap.getHeight()), null);
			canvas.drawBitmap(starBitmap, null, new Rect(317 - 50 + 38, 200 + 210, 317 - 50 + starBitmap.getWidth() + 38, 200 + 210 + starBitmap.getHeight()), null);
			canvas.drawBitmap(starBitmap, null, new Rect(317 - 50 + 76, 200 + 210, 317 - 50 + starBitmap.getWidth() + 76, 200 + 210 + starBitmap.getHeight()), null);
		}

		// Level 4 Stars

		starsCounter = gameDatabase.getStars(4);
		// Level 4's row starts at (580, 415).
		if (starsCounter == 1)
		{
			canvas.drawBitmap(starBitmap, null, new Rect(518 + 62, 200 + 215, 518 + 62 + starBitmap.getWidth(), 200 + 215 + starBitmap.getHeight()), null);
		}
		if (starsCounter == 2)
		{
			canvas.drawBitmap(starBitmap, null, new Rect(518 + 62, 200 + 215, 518 + 62 + starBitmap.getWidth(), 200 + 215 + starBitmap.getHeight()), null);
			canvas.drawBitmap(starBitmap, null, new Rect(518 + 62 + 38, 200 + 215, 518 + 62 + starBitmap.getWidth() + 38, 200 + 215 + starBitmap.getHeight()), null);
		}
		if (starsCounter == 3)
		{

			canvas.drawBitmap(starBitmap, null, new Rect(518 + 62, 200 + 215, 518 + 62 + starBitmap.getWidth(), 200 + 215 + starBitmap.getHeight()), null);
			canvas.drawBitmap(starBitmap, null, new Rect(518 + 62 + 38, 200 + 215, 518 + 62 + starBitmap.getWidth() + 38, 200 + 215 + starBitmap.getHeight()), null);
			canvas.drawBitmap(starBitmap, null, new Rect(518 + 62 + 76, 200 + 215, 518 + 62 + starBitmap.getWidth() + 76, 200 + 215 + starBitmap.getHeight()), null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hit tests run in the order level 1, 2, 3, 4, then the arrow, and the first match wins. A
		// tap on a locked level fails its test and falls through to the next one.
		if (level1DstRect.contains((int) event.getX(), (int) event.getY()) && gameDatabase.getStatus(1) == SelectLevelView.unLocked)
		{
			// This flag makes Back on the objective screen return to level select instead of the
			// level-complete screen.
			ObjectiveActivity.isPrevScreenMainMenu = true;
			Intent i = new Intent(context, ObjectiveActivity.class);
			i.putExtra("Level", 1);
			((Activity) context).finish();
			// The host activity is finished before the objective screen starts, so the level
			// select screen is not left below it.
			context.startActivity(i);
		} else if (level2DstRect.contains((int) event.getX(), (int) event.getY()) && gameDatabase.getStatus(2) == SelectLevelView.unLocked)
		{
			ObjectiveActivity.isPrevScreenMainMenu = true;
			Intent i = new Intent(context, ObjectiveActivity.class);
			i.putExtra("Level", 2);
			((Activity) context).finish();
			context.startActivity(i);
		} else if (level3DstRect.contains((int) event.getX(), (int) event.getY()) && gameDatabase.getStatus(3) == SelectLevelView.unLocked)
		{
			ObjectiveActivity.isPrevScreenMainMenu = true;
			Intent i = new Intent(context, ObjectiveActivity.class);
			i.putExtra("Level", 3);
			((Activity) context).finish();
			context.startActivity(i);
		} else if (level4DstRect.contains((int) event.getX(), (int) event.getY()) && gameDatabase.getStatus(4) == SelectLevelView.unLocked)
		{
			ObjectiveActivity.isPrevScreenMainMenu = true;
			Intent i = new Intent(context, ObjectiveActivity.class);
			i.putExtra("Level", 4);
			((Activity) context).finish();
			context.startActivity(i);
		} else if (arrowDstRect.contains((int) event.getX(), (int) event.getY()))
		{
			((Activity) context).finish();
		}

		// The superclass result is returned whether or not a tap matched.
		return super.onTouchEvent(event);
	}

	public void recycle() {
		// After this call the view holds no bitmaps, rects or database, so onDraw and onTouchEvent
		// must not run again; SelectLevelActivity calls it from onDestroy.
		if (gameDatabase != null)
		{
			gameDatabase.close();
		}
		gameDatabase =null;
		
		context = null;
		level1DstRect = null;
		level2DstRect = null;
		level3DstRect = null;
		level4DstRect = null;
		// Each bitmap is recycled only if it is present and then cleared, so a second call to
		// recycle skips everything already freed.
		if (backgroundBitmap != null)
		{
			backgroundBitmap.recycle();
		}
		backgroundBitmap = null;

		if (level1Bitmap != null)
		{
			level1Bitmap.recycle();
		}
		level1Bitmap = null;

		if (level2Bitmap != null)
		{
			level2Bitmap.recycle();
		}
		level2Bitmap = null;

		if (level3Bitmap != null)
		{
			level3Bitmap.recycle();
		}
		level3Bitmap = null;

		if (level4Bitmap != null)
		{
			level4Bitmap.recycle();
		}
		level4Bitmap = null;
		if (lockCircleBitmap != null)
		{
			lockCircleBitmap.recycle();
		}
		lockCircleBitmap = null;
		if (lockBitmap != null)
		{
			lockBitmap.recycle();
		}
		lockBitmap = null;
		if (starBitmap != null)
		{
			starBitmap.recycle();
		}
		starBitmap = null;
		if (arrowBitmap != null)
		{
			arrowBitmap.recycle();
		}
		arrowBitmap = null;
		
		arrowDstRect = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Volume keys are consumed here and never reach the superclass.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
