package telleFen.Mbiz.Egypt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

//*********************************************************************************************//
//                                     Animation Class                                         //
//               this class is responsible for the animation of the Guids datalease            //
//*********************************************************************************************//


public class Animation
{

	private  Bitmap bmp_AnimaBitmap;	// the bitmap of the animation
	
	private int xCenter, yCenter;		// the center of the Animation
	
	private int currentX,currentY;		// The current X and Y

	
	private boolean flipBitmap;			// if you want to flip the bitmap
	
	private int speed;					// the speed of the animation if any
	
	private int currentFrame;			// current Frame
	
	private int frameLifeTime;			// animation Frame Life time
	
	private int frameCurrentTime;		// current Life time
	
	private int columnsNumber;
	
	private int rowsNumber;
	
	public boolean alreadyTouched;		// if it is already touched by the Super pill
	
	public boolean passed;				// if it is behined the super pill	
	
	

	
	
	/**
	 * The bitmap is a sheet of columns by rows equal frames; both counts must be non-zero because
	 * every size is divided by them.
	 */
	public Animation(Bitmap animationBmp, int columns, int rows , int frameLifePeriod)
	{
		bmp_AnimaBitmap = animationBmp;
		columnsNumber = columns;	// columns number
		rowsNumber = rows;
		currentX = 0;
		currentY = 0;
		alreadyTouched = false;
		flipBitmap = false;			// deafult is not flipped
		speed = 0;
		passed = false;
		
		frameLifeTime = frameLifePeriod;
		// Starting the counter at the full period keeps frame 0 on screen for a whole period.
		frameCurrentTime = frameLifePeriod;
		currentFrame = 0;
	}
	
	// the on Draw methoud will update the animation frame and draw for it
	public void onDraw(Canvas canvas, int center_X, int center_Y)
	{
		// The frame advances before drawing, so each onDraw call counts as one tick.
		update();	// the update to get the current frame
		
		// The position of origin X and Y
		int xPos = center_X - ((bmp_AnimaBitmap.getWidth()/columnsNumber)/2); 
		int yPos = center_Y - ((bmp_AnimaBitmap.getHeight()/rowsNumber)/2);
		
		xCenter = center_X;
		yCenter = center_Y;
		
		// current X and Y
		currentX = xPos;
		currentY = yPos;
	
		
		// One frame's size, e.g. a 400 px wide sheet with 4 columns gives 100 px frames.
		int ex_height = bmp_AnimaBitmap.getHeight() /rowsNumber;
		int ex_width = bmp_AnimaBitmap.getWidth() / columnsNumber;	
		
		// if the animation is passed
		if(currentX < -ex_width)
		{
			// Only set once the frame is entirely past the left edge; nothing here clears it
			// again.
			passed = true;
		}
		
		
		// first we need to determine the current row we are in
		int currentRow = currentFrame / columnsNumber;
		
		// the current column frame
		int currentColumn = currentFrame % columnsNumber;
		
		// Frames are read row by row, e.g. with 4 columns frame 6 is row 1, column 2.
		int ex_srcY = currentRow * ex_height;
		
		if (rowsNumber==1)
		{
			ex_srcY = 0;
		}
		
		int ex_srcX = currentColumn * ex_width;
		if (columnsNumber == 1)
		{
			ex_srcX = 0;
		}
		
		Rect ex_src = new Rect(ex_srcX,ex_srcY,ex_srcX+ex_width,ex_srcY+ex_height);
		Rect ex_dst = new Rect(xPos,yPos,xPos+ex_width,yPos+ex_height);
		canvas.drawBitmap(bmp_AnimaBitmap, ex_src ,ex_dst, null);	
	}

	
	// The update is to detewrmine the current frame and it's time
	private void update()
	{
		// With a period of 3, the frame changes on every third draw and wraps after the last one,
		// so a 2 by 4 sheet cycles 0 to 7.
		if(--frameCurrentTime <= 0)
		{
			currentFrame = ++currentFrame % (rowsNumber * columnsNumber);
			frameCurrentTime = frameLifeTime;
		}
	}
	
	// returning the Rigid Rect for collision
	public Rect getRect()
	{
		int ex_height = bmp_AnimaBitmap.getHeight() /rowsNumber;
		int ex_width = bmp_AnimaBitmap.getWidth() / columnsNumber;	
		// This uses the position from the last onDraw, inset 13 px on the left and shifted 24 px
		// down.
		return new Rect(currentX+ 13,currentY +24,currentX+ex_width,currentY+ex_height+24);
	}
	
	public void delete()
	{
		// Deletion only marks the animation as touched; isDeleted reads the same flag.
		alreadyTouched = true;
	}
	
	public boolean isDeleted()
	{
		return alreadyTouched;
	}
	
	public int getXCenter()
	{
		return xCenter;
	}
	
	public int getYCenter()
	{
		return yCenter;
	}
	
	public void setXCenter(int val)
	{
		xCenter = val;
	}
	
	public void setBitmap(Bitmap newBitmap)
	{
		bmp_AnimaBitmap = newBitmap;
	}
	
	public void setFlippedBitmap(boolean val)
	{
		flipBitmap = val;
	}
	public void setSpeed(int val)
	{
		speed = val;
	}
	
	public int getSpeed()
	{
		return speed;
	}
	
	public void recycle()
	{
		// After this, onDraw and getRect would fail on the missing bitmap.
		bmp_AnimaBitmap = null;
	}
	
	public void reverseBmp()
	{
		Matrix flipVerticalMatrix = new Matrix();
		flipVerticalMatrix.setScale(1f, -1f);
		flipVerticalMatrix.postTranslate(bmp_AnimaBitmap.getWidth(), 0);
		
		bmp_AnimaBitmap = Bitmap.createBitmap(bmp_AnimaBitmap, 0, 0, bmp_AnimaBitmap.getWidth(), bmp_AnimaBitmap.getHeight(), flipVerticalMatrix, true);
	}
	
}
