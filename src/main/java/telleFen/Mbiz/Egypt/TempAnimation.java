package telleFen.Mbiz.Egypt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sprite-sheet animation that scrolls left by speed pixels per Draw and removes itself from the
 * shared list when its life ends.
 */
public class TempAnimation 
{	
	private Bitmap bmp_AnimaBitmap = null;
	private int columnsNumber = 0;
	private int rowsNumber = 0;
	private int currentFrame;
	private int animationCurrentTime;
	private int x = 0;
	private int y = 0;
	private int speed= 6;
	private int animationLifeTime = 0;
	private long lifeTime = 0;
	private boolean firstTime = true;
	/**
	 * A copy-on-write list lets Draw remove this entry while the caller iterates the list.
	 */
	private CopyOnWriteArrayList<TempAnimation> tempAnimationsList = null;

	
	public TempAnimation(CopyOnWriteArrayList<TempAnimation> temp, Bitmap animationBmp, int columns, 
	int rows, int animationLifePeriod, int startXPos, int startYPos)
	{
		bmp_AnimaBitmap = animationBmp;				
		columnsNumber = columns;
        rowsNumber = rows;
        animationLifeTime = animationLifePeriod;
        animationCurrentTime = animationLifePeriod;
        currentFrame = 0;
        tempAnimationsList = temp;
        firstTime = true;
        x = startXPos;
        y = startYPos;
        // One full pass through the frames, in Draw calls: 4 columns, 2 rows, period 3 gives 24.
        lifeTime = (rows*columns*animationLifePeriod);

	}
	
	public void Draw(Canvas canvas)
	{
		// Decremented before the test, so a lifetime of 24 draws 23 times; a zero row, column or
		// period count removes it on the first call.
		lifeTime--;
        if (lifeTime > 0)
        {
            if (firstTime)
            {
                firstTime = false;
        	}

            onDraw(canvas, x,y);

        	// Applied after drawing, so the first frame appears at the start position.
        	x -= speed;
        }
        else 
        {
        	tempAnimationsList.remove(this);	
        }
	}
	
	/* This method is called to update and draw our sprite. X and Y can
	 * be changed to pass the screen position. */
	public void onDraw(Canvas canvas, int xCenter, int yCenter)
	{
		
		update(); // advance the animation frame
		
		// Define the rectangle to take slice from the current strip
		
		int xPos = xCenter - (bmp_AnimaBitmap.getWidth()/ columnsNumber)/2; 
		int yPos = yCenter - (bmp_AnimaBitmap.getHeight()/ rowsNumber)/2; 
						        
        // Frame size is the sheet size divided by the grid: 256x128 with 4 columns and 2 rows
        // gives 64x64; integer division drops remainder pixels.
        int ex_height =   bmp_AnimaBitmap.getHeight()/rowsNumber  ;
        int ex_width =  bmp_AnimaBitmap.getWidth()  / columnsNumber;
		
        int currentRow , currentColumn;
       
        // Frames run row by row: frame 5 with 4 columns is row 1, column 1.
        currentRow = currentFrame / columnsNumber ;
        currentColumn = currentFrame % columnsNumber ; 
        		
		// To reduce code complexity put a check if the sprite sheet
		// is put in one column or one row with this :
		int ex_srcY = currentRow * ex_height;
		if(rowsNumber==1)
		{
			ex_srcY=0;
		}
		int ex_srcX = currentColumn * ex_width; 
		if(columnsNumber==1)
		{
			ex_srcX=0;
		}
		
		//The source rect is a rect of the same size as my frame
		Rect ex_src = new Rect(ex_srcX, ex_srcY, ex_srcX + ex_width, ex_srcY + ex_height);
		
		// Now the destination rect is a rectangle specifying where in the screen I will draw my frame
		
		Rect ex_dst = new Rect(xPos,yPos, xPos + ex_width,yPos+ex_height);
		
		/* Here ex stand for explosion but it can be anything
		 * In this code, a square is made to take the explosion frame specified in 
		 * and draw it in the destination square. */
		
		canvas.drawBitmap(bmp_AnimaBitmap, ex_src, ex_dst, null);

	}
	
	/* Advances to the next frame once the frame period has elapsed. */
	private void update()
	{
		// Each frame stays for animationLifeTime calls, then the index wraps modulo the frame
		// count.
		animationCurrentTime--;

		if (animationCurrentTime <= 0)
        {
            // toggle the frame

			++currentFrame;
			currentFrame %= (rowsNumber * columnsNumber);
            // return animation to normal speed
            animationCurrentTime = animationLifeTime;
        }
		

	}

	// setters .
	public void SetY(int Val){y = Val;}
	public void SetX(int Val){x = Val;}
	public void setSpeed(int val){speed = val;}

	// getters .
	public int GetX(){return this.x;}
	public int GetY(){return this.y;}
	public long getLifetime(){return this.lifeTime;}

	/**
	 * Drops references only; the bitmap is not recycled here, and Draw must not be called
	 * afterwards.
	 */
	public void recycle()
	{
		bmp_AnimaBitmap = null;
		tempAnimationsList = null;
	}
}
