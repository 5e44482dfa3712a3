/*
 * Models the player's pill: a six-frame sprite strip at a fixed x of 80 whose vertical center
 * moves 4 pixels each frame. A touch flag decides whether the pill rises or falls, and the gravity
 * mode flips that direction. The flag is set either from a View touch listener or directly through
 * onTouch(boolean). onDraw both draws the current frame and advances the position, so it is also
 * the movement step. getRect, getCurrentY and getheight read the bitmap, so they are valid only
 * before recycle.
 */
package telleFen.Mbiz.Egypt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.priterio.pa.PALog;

public class PillSprite implements View.OnTouchListener
{
	private static final int	pillColumns	= 6;
	private static final int	pillRows	= 1;

	// Fixed Values
	public final float			FixedCenterX;
	private static final float	startYPoint	= 200;
	private static final float	upSpeed		= 4;
	private static final float	downSpeed	= 4;

	// Animation
	private Animation			pillAnimation;

	// Current PillY position
	public float				currentCenterY;

	// Pill Gravity Mode true == Normal gravity
	// false == reverse Gravity
	private boolean				normalMode;

	private boolean				ontouch;

	// bitmap
	private Bitmap				PillBmp;
	private GameView			view;

	// Constructor
	public PillSprite(GameView view)
	{

		FixedCenterX = 80;
		this.view = view;
		normalMode = true;
		currentCenterY = startYPoint;
		ontouch = false;
		PillBmp = BitmapFactory.decodeResource(this.view.getResources(), R.drawable.tellefen);
		// The strip is split into pillColumns by pillRows frames, so one frame is the bitmap width
		// divided by 6.
		pillAnimation = new Animation(PillBmp, pillColumns, pillRows, 1);
	}

	// OnDraw Sprite
	public void onDraw(Canvas canvas) {
		// Drawing happens before the move, so each frame shows the position computed on the
		// previous call.
		pillAnimation.onDraw(canvas, (int) FixedCenterX, (int) currentCenterY);
		// In normal mode, no touch adds 4 (down on screen) and touch subtracts 4; reverse mode
		// swaps both directions. Example: starting from 200, three untouched normal frames give
		// 212.
		if (!this.ontouch)
		{

			if (normalMode)
			{
				this.currentCenterY += PillSprite.downSpeed;

			} else
			{
				this.currentCenterY -= PillSprite.upSpeed;
			}
		} else
		{
			if (normalMode)
			{
				this.currentCenterY -= PillSprite.downSpeed;

			} else
			{
				this.currentCenterY += PillSprite.upSpeed;
			}

		}

	}

	// onTouch Events
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		PALog.v("Pill Sprite", "Here");
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			this.ontouch = true;
		}
		// Only down and up change the flag; other actions leave it as it is. Returning true
		// consumes the down event, so the later moves and the up are delivered here too.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			this.ontouch = false;
		}
		return true;
	}

	public void onTouch(boolean value) {
		this.ontouch = value;
	}

	public void reverseGravityMode() {
		normalMode = !normalMode;
		// The animation is told to reverse its bitmap together with the mode change, so call this
		// only while pillAnimation is still set.
		pillAnimation.reverseBmp();
	}

	public Rect getRect() {
		// Example: a 600 by 100 strip gives a 100 by 100 frame. With the center at (80, 200), the
		// rect is left 30, top 150, right 130, bottom 250. The halving uses integer division.
		int currentX = (int) (FixedCenterX - PillBmp.getWidth() / PillSprite.pillColumns / 2);
		int currentY = (int) (currentCenterY - PillBmp.getHeight() / PillSprite.pillRows / 2);
		return new Rect(currentX, currentY, currentX + PillBmp.getWidth() / PillSprite.pillColumns, currentY + PillBmp.getHeight() / PillSprite.pillRows);
	}

	public int getCurrentY() {
		// This is a quarter of the frame height above the center: with a 100-pixel frame and
		// center 200, it returns 175.
		return (int) (currentCenterY - PillBmp.getHeight() / PillSprite.pillRows / 4);
	}

	public int getheight() {
		return PillBmp.getHeight() / PillSprite.pillRows;
	}

	public void recycle() {
		view = null;
		if (PillBmp != null)
		{
			PillBmp.recycle();
		}
		PillBmp = null;
		if (pillAnimation != null)
		{
			pillAnimation.recycle();
		}
		pillAnimation = null;

	}

	public void kill() {
		// Moves the center to the fixed y of 470; the per-draw motion continues from there.
		currentCenterY = 470;
	}
}
