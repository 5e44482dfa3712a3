package telleFen.Mbiz.Egypt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;

//*********************************************************************************************//
//                                     Cells Class                                             //
//               this class is responsible for the animation of the Cells datalease            //
//*********************************************************************************************//

public class Cells
{

	private GameView view;
	
	private Bitmap cellBmp;
	
	private static final float yStep = 5;
	private float currentYStep;
	private int Space;
	private int fixedCenterY;
	
	private int cellSpeed;

	private static final int radius = 80;
	
	private static int circleMinY = 10 ;
	private int circleMovingX;
	
	private boolean moveDown;
	
	public boolean remove;
	
	public boolean alreadyTouched;	// if it is already touched by the Super pill

	private int currentCenterY;
	
	private float currentCenterX;
	
	public boolean passed;			// if the cell is passed
	
	private boolean visable;		// if you want it to be invisable
	
	private ArrayList<Cells> cellListptr;
	
	private boolean circleMove;
	
	private boolean enteredCircleMode;
	
	
	public Cells(GameView gameView, ArrayList<Cells> cellList, int speed , float startXPosition , int fixedCenterYPosition)
	{
		view = gameView;
		// Cells move twice the given speed in pixels per draw, e.g. 3 gives 6 px.
		cellSpeed = speed * 2;
		currentCenterX = startXPosition;
		remove = false;
		passed = false;
		circleMove = false;
		circleMovingX = 400;
		enteredCircleMode = false;
		alreadyTouched = false;
		visable = true;
		currentYStep = yStep;
		moveDown = true;
		Space = 600;
		cellListptr = cellList;
		fixedCenterY = fixedCenterYPosition;  // the fixed center Y
		currentCenterY = fixedCenterY;
	}
	
	
    public void setBitmap(Bitmap bitmap)
    {
    	cellBmp = bitmap;
    }
    
    public int getBitmapSize()
    {
    	// Approximate memory, e.g. 400 row bytes times 100 rows is 40000 bytes.
    	return cellBmp.getRowBytes() * cellBmp.getHeight();
    }
	
	public void onDraw(Canvas canvas, int currentIndex)
	{
		int xPos;
		int yPos;
		
		// Without circleMove the cell only scrolls left. With it, the cell scrolls until it is
		// left of mid view, then stays on the loop path.
		if(!circleMove)
		{
			xPos = (int)(currentCenterX - (cellBmp.getWidth()/2));
			yPos = (currentCenterY - (cellBmp.getHeight()/2));  
			
			if(visable)
			canvas.drawBitmap(cellBmp, xPos, yPos, null);

			currentCenterX -= cellSpeed;	
		}
		// to enter the circlic mode
		else if(currentCenterX < (view.getWidth()/2) || enteredCircleMode )
		{
			enteredCircleMode = true;
			// to change the direction at the ends of the circle
			if(fixedCenterY - currentCenterY  >= (radius*2) || fixedCenterY - currentCenterY  <= 0)
			{
				currentYStep *= -1;			// the step changes sign
				moveDown = !moveDown;		// changing the heading
				// Dividing by its own size resets the step to plus or minus 1, so speed ramps up
				// again after each turn, e.g. 5 becomes -1.
				currentYStep /= Math.abs(currentYStep);
			}
			
			// to get the step on y
			currentCenterY += currentYStep;
			
			// the vertical offset from the fixed center Y
			int currentyMove = fixedCenterY - currentCenterY;  
			
			// The x offset is the half chord sqrt(d*160 - d*d) of an 80 px circle: 0 at d 0 or 160
			// and 80 at d 80. Above 160 the square root would be negative.
			if(currentyMove <= (radius*2))
			{
				// if the cell is moving down
				if(moveDown)
				{
					// the main equation
					currentCenterX = (float)(circleMovingX +(Math.sqrt((( currentyMove *(radius*2) - Math.pow(currentyMove, 2))))));
					// to limit the speed of the cell
					if(currentYStep < yStep)
					currentYStep+=1; 
				}
				else
				{
					currentCenterX = (float)(circleMovingX - (Math.sqrt((( currentyMove *(radius*2) - Math.pow(currentyMove, 2))))));
					// to limit the speed of the cell
					if(currentYStep > -yStep)
					currentYStep-=1; 
				}
				// The loop's centre drifts 5 px left every tick.
				circleMovingX -= yStep;
			}
			
			xPos = (int)(currentCenterX - (cellBmp.getWidth()/2));
			yPos = (currentCenterY - (cellBmp.getHeight()/2));  
			if(visable)
			canvas.drawBitmap(cellBmp, xPos, yPos, null);
		}
		// moving straight until reaching the middle of the view
		else
		{
			xPos = (int)(currentCenterX - (cellBmp.getWidth()/2));
			yPos = (currentCenterY - (cellBmp.getHeight()/2));  
			if(visable)
			canvas.drawBitmap(cellBmp, xPos, yPos, null);

			currentCenterX -= cellSpeed;	
		}
		
		

		
		// A cell fully off the left edge is reused Space pixels right of the farthest cell, which
		// may be itself.
		if(currentCenterX <= -cellBmp.getWidth())
		{
			// to get thefarese object
			int farestObjectIndex = cellListptr.size();
			int far = Integer.MIN_VALUE;
			for(int i=0; i< cellListptr.size(); i++)
			{
				if( cellListptr.get(i).getXCenter() > far)
				{
					far = cellListptr.get(i).getXCenter();
					farestObjectIndex = i;
				}
			}
			
			currentCenterX = cellListptr.get(farestObjectIndex).getXCenter() + Space;
			 passed = true;

			// This resets the loop state, but circleMove stays set, so the cell loops again on its
			// next pass.
			visable = true;
			moveDown = true;
			enteredCircleMode = false;
			currentYStep = 20f;
			currentCenterY = fixedCenterY;
			circleMovingX = 400;
		}
	}	
			
			
			
	
	
	public void setSpace(int value)
	{
		Space = value;
	}
	
	public Rect getRect()
	{
		// The collision box is half the bitmap size and centred on it.
		int xPos = (int)(currentCenterX - (cellBmp.getWidth()/4));
		int yPos = (currentCenterY - (cellBmp.getHeight()/4));  
		
		return new Rect(xPos,yPos,xPos + (cellBmp.getWidth()/2),yPos + (cellBmp.getHeight()/2));
	}
	

	public int getXCenter()
	{
		return (int) currentCenterX;
	}
	
	public int getYCenter()
	{
		return currentCenterY;
	}
	
	
	public int getWidth()
	{
		return cellBmp.getWidth();
	}
	
	public int getHeight()
	{
		return cellBmp.getHeight();
	}
	
	public void setSpeed(int value)
	{
		cellSpeed = value;
	}
	

	public void setVisible(boolean val)
	{
		visable = val;
	}
	
	public boolean IsVisible()
	{
		return visable;
	}
	
	public void setFixedCenterY(int val)
	{
		// Only the current Y moves; the reset height fixedCenterY stays unchanged.
		currentCenterY = val;
	}
	
	public void changeXPosition(int val)
	{
		currentCenterX += val;
	}
	
	public void circleTheMove()
	{
		circleMove = true;
	}
	
	public void recycle()
	{
		cellBmp = null;
		cellListptr = null;
		view = null;
	}
}
