/*
 * Runs one timed level of a side-scrolling game on an 800x480 canvas. The constructor loads
 * bitmaps and sounds, starts the looping music and places the cells that move across the screen in
 * four lists. GameView is expected to call onDraw once per frame. Each call scrolls two
 * backgrounds, adds time-based score, checks the player pill against the border bitmap's opaque
 * pixels and against every cell, and draws the score, countdown and pickup count. After 60 seconds
 * of unpaused play it turns the score into stars and calls view.nextLevel. Touches lift or drop
 * the pill, pause/resume/mute/applySettings drive the three MediaPlayers, and recycle frees
 * everything, after which no other method can run.
 */
package telleFen.Mbiz.Egypt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class StomachLevel implements View.OnTouchListener
{
	/**
	 * Logical screen size that pauseRect is computed from; the HUD text positions in onDraw use
	 * the same layout.
	 */
	private static final int resolutionWidth = 800;
	private static final int resolutionHight = 480;
	private static final int totalStars=3;
	/**
	 * Level length in seconds: onDraw keeps playing while the elapsed whole seconds are at most
	 * this, and the countdown shows this value minus the elapsed seconds.
	 */
	private static final int thirdStarLimit=60;
	private Bitmap pauseButtonBmp;
	private Rect pauseRect;
	private GameView view;
	private Rect replayRect;
	private Rect homeRect;
	private MediaPlayer mpScoreAccumulation;
	private MediaPlayer hitObstacleSound;
	private MediaPlayer stomackLevelMusic;
	/**
	 * Milliseconds of unpaused play, added to each frame in onDraw; its whole seconds end the
	 * level and feed the countdown.
	 */
	private long totalColapsedTime;

	private boolean muted;

	//-------------------------------------------------------------------- 
	//BackGround Bitmap
	//--------------------------------------------------------------------
	private Bitmap backgroundBmp;
	private Bitmap background2Bmp;
	/**
	 * Scroll offset for background2Bmp, advanced by stomachBgSpeed in updateStomachBg.
	 */
	private int currentX;
	/**
	 * Scroll offset for the border bitmap backgroundBmp, advanced by bgSpeed; onDraw also uses it
	 * to find the border column under the pill.
	 */
	private int stomachBgCurrentX;
	/**
	 * Each cell is built with this speed truncated to int, 5.
	 */
	private double stomachBgSpeed;
	/**
	 * The border scrolls at 10 px per frame against 5 for the inner background, so it passes twice
	 * as fast.
	 */
	private double bgSpeed;
	private static final int down = 0;
	private static final int up = 1;
	boolean paused;
	//--------------------------------------------------------------------
	//Player stuff
	//--------------------------------------------------------------------
	private PillSprite pill;          	//Player pill
	private static final int objectsNumber = 3;
	private CopyOnWriteArrayList<TempAnimation> tempAnimations;
	/**
	 * Latches on the first collision, so the crash animation and pill.kill happen only once and
	 * the pill is no longer drawn.
	 */
	private boolean gameOverAnimationStarted=false;

	//General game stuff
	private ArrayList<Cells> obstacles;
	private ArrayList<Cells> apple;
	private ArrayList<Cells> greenBacteria;
	private ArrayList<Cells> greenBacteria_more;
	private static final int initialScorePerSecond = 5;
	private static final int initialGameSpeed = 10;
	private static final int spaceBetweenObjects = 400;
	private static final int lifeCycle = 1200;
	private int StarScore;
	private int scorePerSecond = initialScorePerSecond;
	private Bitmap appleBmp;
	private Bitmap greenBacteriaAnimation;
	private Bitmap greenBacteriaBmp;

	private boolean gameover = false;

	//Score stuff
	private TextView ScoreText;
	/**
	 * A double, so fractions of a point earned per frame add up instead of being lost; it is cast
	 * to int only for display and for nextLevel.
	 */
	private double numericScore;
	private int greenBacteriaNumber;
	private TextView LeftTimeText;
	private TextView greenBacteriaScoreTxt;
	private Paint strokePaint;
	private Paint textPaint;
	private TempAnimation pillCrashAnimation;
	private double passedTime;
	private long startTime;
	/**
	 * Time of the previous frame; the gap to the current frame is the time that gets scored.
	 */
	private long lastTime;
	private Bitmap pillCrashBmp;

	//Constructor
	public StomachLevel(GameView gameView) {
		//Loading level background
		tempAnimations = new CopyOnWriteArrayList<TempAnimation>();
		view = gameView;
		// The level itself receives the view's touch events, see onTouch.
		view.setOnTouchListener(this);
		replayRect = new Rect(150,342,305,467);
		homeRect = new Rect(515,305,670,430);
		mpScoreAccumulation = MediaPlayer.create(view.getContext(), R.raw.score_accumulation);
		hitObstacleSound = MediaPlayer.create(view.getContext(), R.raw.hitting_obsticles);

		stomackLevelMusic=MediaPlayer.create(view.getContext(), R.raw.stomachlevelmusic);
		// Looping keeps the music playing for the whole level; it is stopped only on game over,
		// pause or recycle.
		stomackLevelMusic.setLooping(true);
		totalColapsedTime=0;
		muted = false;
		backgroundBmp = BitmapFactory.decodeResource(view.getResources(),
				R.drawable.stomackborderbg);
		background2Bmp = BitmapFactory.decodeResource(view.getResources(),
				R.drawable.stomachbackground);
		appleBmp = BitmapFactory.decodeResource(view.getResources(), R.drawable.apple);
		greenBacteriaAnimation= BitmapFactory.decodeResource(view.getResources(), R.drawable.bacteriabig);
		greenBacteriaBmp = BitmapFactory.decodeResource(view.getResources(), R.drawable.bacteriagreen);
		pauseButtonBmp = BitmapFactory.decodeResource(view.getResources(), R.drawable.pause_button);
		// This hit area assumes an 800x480 surface, 40 px from the right edge and 20 px from the
		// bottom. onDraw draws the button in the same place.
		pauseRect =new Rect(resolutionWidth-pauseButtonBmp.getWidth()-40,resolutionHight-pauseButtonBmp.getHeight()-20,resolutionWidth-40,resolutionHight-20);

		Bitmap sotmachObstacle2=BitmapFactory.decodeResource(view.getResources(), R.drawable.stomachobstacle2);

		//Loading score stuff
		Typeface font=Typeface.createFromAsset(view.getContext().getAssets(), "font/gooddog.otf");

		numericScore = 0;
		greenBacteriaNumber = 0;
		ScoreText = new TextView( view.getContext());
		ScoreText.setTypeface(font);
		ScoreText.setWidth(resolutionWidth);
		ScoreText.setTextSize(50);
		ScoreText.setVisibility(View.VISIBLE);
		ScoreText.setTextColor(Color.WHITE);
		ScoreText.setGravity(Gravity.RIGHT);

		strokePaint = new Paint();
		strokePaint.setARGB(255, 0, 0, 0); 
		strokePaint.setTextAlign(Align.CENTER);
		strokePaint.setTextSize(80);
		strokePaint.setTypeface(font);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeWidth(2);

		textPaint = new Paint();
		textPaint.setARGB(255, 255, 255, 255); 
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setTextSize(80);
		textPaint.setTypeface(font);
		textPaint.setShadowLayer(3, 0, 0, Color.BLACK);


		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(-140, 0, 0, 0);

		//Loading leftTime stuff
		LeftTimeText = new TextView( view.getContext());
		LeftTimeText.setTypeface(font);
		LeftTimeText.setWidth(100);
		LeftTimeText.setTextSize(50);
		LeftTimeText.setVisibility(View.VISIBLE);
		LeftTimeText.setTextColor(Color.WHITE);
		LeftTimeText.setGravity(Gravity.LEFT);
		params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 400, 0, 0);

		greenBacteriaScoreTxt = new TextView( view.getContext());
		greenBacteriaScoreTxt.setTypeface(font);
		greenBacteriaScoreTxt.setTextSize(50);
		greenBacteriaScoreTxt.setWidth(100);
		greenBacteriaScoreTxt.setVisibility(View.VISIBLE);
		greenBacteriaScoreTxt.setTextColor(Color.WHITE);
		greenBacteriaScoreTxt.setGravity(Gravity.CENTER);
		params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(-690, 0, 0, 0);

		
		//Loading stomach level stuff
		gameover=false;
		currentX = 0;
		stomachBgCurrentX = 0;
		stomachBgSpeed =  5;
		bgSpeed =   10;
		//Loading character
		pill=new PillSprite(view);
		int StartPosition;
		//Loading one obstacle type
		obstacles = new ArrayList<Cells>();
		apple = new ArrayList<Cells>();
		greenBacteria = new ArrayList<Cells>();
		greenBacteria_more = new ArrayList<Cells>();
		StartPosition=500;
		// Each pass moves StartPosition on by 400+100+400+400 = 1300, so the x positions are 900,
		// 1000, 1400 and 1800 for i=0 and 2200, 2300, 2700 and 3100 for i=1, in the order
		// obstacle, apple, bacterium, second bacterium.
		for(int i = 0; i < 2; i++)
		{	
			StartPosition+=spaceBetweenObjects;
			obstacles.add(createObstacle(obstacles, StartPosition,up));
			obstacles.get(i).setBitmap(sotmachObstacle2);
		
			StartPosition+=100;
			apple.add(createObstacle(apple,StartPosition,down));
			apple.get(i).setBitmap(appleBmp);
			
			StartPosition+=spaceBetweenObjects;
			greenBacteria.add(createBacteria(greenBacteria,StartPosition));
			greenBacteria.get(i).setBitmap(greenBacteriaBmp);
			
			StartPosition+=spaceBetweenObjects;
			greenBacteria_more.add(createBacteria(greenBacteria_more, StartPosition));
			greenBacteria_more.get(i).setBitmap(greenBacteriaBmp);
		}
		StarScore = 3;
		passedTime=0;
		startTime=System.currentTimeMillis();
		lastTime=System.currentTimeMillis();
		pillCrashBmp = BitmapFactory.decodeResource(view.getResources(), R.drawable.billdeath);
		// The music starts only after every resource has been loaded.
		stomackLevelMusic.start();
	}

	private Cells createBacteria(ArrayList<Cells> list,
			float StartPosition) {
		// The first bacterium height is 140 to 309 inclusive. Bacteria that come round again get
		// 120 to 299 in onDraw.
		int startY = new Random().nextInt(170)+140;
		Cells obs=new Cells(view, list, (int)stomachBgSpeed,StartPosition, startY);
		obs.setSpace(lifeCycle);
		return obs;
		}

	//Create a single obstacle for level 1
	private Cells createObstacle(ArrayList<Cells> list,
			float StartPosition, int direction) 
	{
		int startY=0;
		// Only two lanes exist: up puts the cell at y 120 and down at y 320. Any other value
		// leaves y at 0.
		if(direction == up)
			startY=120;
		else if(direction == down)
			startY=320;
		Cells obs=new Cells(view, list, (int)stomachBgSpeed,StartPosition, startY);
		obs.setSpace(lifeCycle);
		return obs;
	}

	//Draw level 1 screen
	public void onDraw(Canvas canvas) 
	{		
		// Once gameover is set or the level is paused, the frame draws nothing at all, not even
		// the background.
		if(!gameover && !paused)
		{
				canvas.drawColor(Color.WHITE);
				updateStomachBg(canvas);
				updateBorderBackground(canvas);
				canvas.drawBitmap(pauseButtonBmp, pauseRect.left, pauseRect.top, null);
				canvas.drawBitmap(greenBacteriaBmp,0, 0, null);
				
				passedTime=System.currentTimeMillis()-lastTime;
				// Score grows with real time, not frame count. A 40 ms frame at 5 points per
				// second adds 40*5/1000 = 0.2 points.
				numericScore+=((passedTime*(scorePerSecond))/1000);
				
				// lastTime is reset before the rest of the frame runs, so drawing time counts
				// toward the next frame's gap.
				lastTime=System.currentTimeMillis();
				long colapsedTime=System.currentTimeMillis()-startTime;
				// Only the summed frame gaps count, so time spent paused (resume resets lastTime)
				// does not bring the end of the level closer.
				totalColapsedTime+=passedTime;
				// Integer division gives whole seconds, e.g. 59999 ms gives 59, so the level runs
				// until the total passes 60999 ms.
				colapsedTime=totalColapsedTime/1000;
				if(colapsedTime<=thirdStarLimit)
					{
						
						if(!gameOverAnimationStarted)
							pill.onDraw(canvas);
						//80 is the pill's fixed x position on screen
						int pillCurrentX = (stomachBgCurrentX + 80) % backgroundBmp.getWidth();
						int alpha=0;
						int alphaLowerPart=0;
						try
						{
							// A pixel of the border bitmap that is not fully transparent, under
							// the pill's top or its vertical middle, counts as hitting the wall.
							// If getPixel throws for a point outside the bitmap, the alpha values
							// read so far are kept.
							alpha= Color.alpha(backgroundBmp.getPixel(pillCurrentX, pill.getCurrentY()));
							alphaLowerPart = Color.alpha(backgroundBmp.getPixel(pillCurrentX, pill.getCurrentY()+ (pill.getheight()/2)));
						}
						catch(Exception ex){
							//sample point outside the border bitmap
						}
						// GameOverAnimation runs on every frame with a collision, and each call
						// moves the crash animation further down.
						if(alpha!=0 || alphaLowerPart!=0) 
						{
							GameOverAnimation();
						}
						//move over apples
						for(int i=0;i<apple.size();i++)
						{
							// Touching an apple ends the game the same way, but without the hit
							// sound.
							if(apple.get(i).getRect().intersect(pill.getRect()))
								GameOverAnimation();

							apple.get(i).onDraw(canvas,i);
							// Once an apple is flagged as passed, it is moved 200 px left or right
							// at random, so its spacing changes each time it comes round.
							if (apple.get(i).passed) {
								apple.get(i).passed = false;
								Random rand = new Random();
								boolean b= rand.nextBoolean();
								if(b)
									apple.get(i).changeXPosition(-200);
								else
									apple.get(i).changeXPosition(200);
							}
						}
						
						//move over obstacles
						for(int i=0;i<obstacles.size();i++)
						{
							obstacles.get(i).onDraw(canvas,i);
							if(obstacles.get(i).getRect().intersect(pill.getRect())){
								GameOverAnimation();
								hitObstacleSound.start();
							}
						}
						
						//Draw on greenBacteria
						for(int i=0;i<greenBacteria.size();i++)
						{
							greenBacteria.get(i).onDraw(canvas,i);
							// The visibility test lets each bacterium score only once per pass: it
							// adds 50 points, one to the counter and a burst animation drawn 50 px
							// right of its centre.
							if(greenBacteria.get(i).getRect().intersect(pill.getRect()) && greenBacteria.get(i).IsVisible()==true)
							{
								mpScoreAccumulation.start();
								greenBacteria.get(i).setVisible(false);
								numericScore += 50;
								greenBacteriaNumber++;
								tempAnimations.add(new TempAnimation(tempAnimations,greenBacteriaAnimation,4,4,2,greenBacteria.get(i).getXCenter()+50,greenBacteria.get(i).getYCenter()));
							}

							// A bacterium flagged as passed comes back at a new random height of
							// 120 to 299.
							if (greenBacteria.get(i).passed) {
								greenBacteria.get(i).passed = false;
								Random rand = new Random();

								int randomStartY= rand.nextInt(180)+120;
								greenBacteria.get(i).setFixedCenterY(randomStartY);
							}
						}
						
						//Draw on greenBacteriaMore
						for(int i=0;i<greenBacteria_more.size();i++)
						{
							greenBacteria_more.get(i).onDraw(canvas,i);
							// Same pickup rules as the first bacteria list.
							if(greenBacteria_more.get(i).getRect().intersect(pill.getRect()) && greenBacteria_more.get(i).IsVisible()==true)
							{
								mpScoreAccumulation.start();
								greenBacteria_more.get(i).setVisible(false);
								numericScore += 50;
								greenBacteriaNumber++;
								tempAnimations.add(new TempAnimation(tempAnimations,greenBacteriaAnimation,4,4,2,greenBacteria_more.get(i).getXCenter()+50,greenBacteria_more.get(i).getYCenter()));
							}

							if (greenBacteria_more.get(i).passed) {
								greenBacteria_more.get(i).passed = false;
								Random rand = new Random();

								int randomStartY= rand.nextInt(180)+120;
								greenBacteria_more.get(i).setFixedCenterY(randomStartY);
							}
						}
						
						// Iterating from the end keeps the indices valid if an animation removes
						// itself from the list while drawing.
						for (int i = tempAnimations.size() - 1; i >= 0; i--) {
							tempAnimations.get(i).Draw(canvas);
						}
						
						// Drawing the stroke, then the fill, then the stroke again keeps the black
						// outline visible over the white fill.
						canvas.drawText(String.valueOf((int)numericScore),740,70,strokePaint);
						canvas.drawText(String.valueOf((int)numericScore),740,70,textPaint);
						canvas.drawText(String.valueOf((int)numericScore),740,70,strokePaint);

						//Draw leftTime on canvas
						int seconds= (int)(thirdStarLimit-(colapsedTime))%60;
						int minutes= (int)(thirdStarLimit-(colapsedTime))/60;
						if(seconds<10)
						{
							canvas.drawText(minutes+":0"+seconds,70,450,strokePaint);
							canvas.drawText(minutes+":0"+seconds,70,450,textPaint);
							canvas.drawText(minutes+":0"+seconds,70,450,strokePaint);
						}
						else
						{
							canvas.drawText(minutes+":"+seconds,70,450,strokePaint);
							canvas.drawText(minutes+":"+seconds,70,450,textPaint);
							canvas.drawText(minutes+":"+seconds,70,450,strokePaint);
						}
						
						//Draw greenBacteria number on canvas
						canvas.drawText(String.valueOf(greenBacteriaNumber),125,70,strokePaint);
						canvas.drawText(String.valueOf(greenBacteriaNumber),125,70,textPaint);
						canvas.drawText(String.valueOf(greenBacteriaNumber),125,70,strokePaint);
					}//end If colapsedTime
					else {
						// Star rating from the final score: 1650 or more gives 3 stars, 1350 to
						// 1649 gives 2, anything lower gives 1.
						if(numericScore>=1650)
							StarScore=3;
						else if(numericScore>=1350)
							StarScore = 2;
						else 
							StarScore=1;
						// Handing off happens on every frame past the limit while gameover stays
						// false, so nextLevel receives the same values until the view stops
						// drawing this level.
						view.nextLevel(1,StarScore,(int)numericScore);
					}
		}//end of if !gameOver
	}

	private void updateBorderBackground(Canvas canvas) {
		// Draws the bitmap as a wrapped strip. With width W and offset x, columns x..W go to
		// screen 0..W-x and columns 0..x go to W-x..W. For W=800 and x=300, screen 0..500 shows
		// columns 300..800 and screen 500..800 shows columns 0..300.
		Rect srcRect1=new Rect(stomachBgCurrentX,0,backgroundBmp.getWidth(),backgroundBmp.getHeight());
		Rect destRect1=new Rect(0,0,backgroundBmp.getWidth()-stomachBgCurrentX,backgroundBmp.getHeight());
		Rect srcRect2=new Rect(0,0,stomachBgCurrentX,backgroundBmp.getHeight());
		Rect destRect2=new Rect(backgroundBmp.getWidth()-stomachBgCurrentX,0,backgroundBmp.getWidth(),backgroundBmp.getHeight());
		canvas.drawBitmap(backgroundBmp, srcRect1,destRect1, null);
		canvas.drawBitmap(backgroundBmp, srcRect2,destRect2, null);
		// The offset resets only after it goes past the width, so at most one frame wraps by a
		// full width.
		stomachBgCurrentX+= bgSpeed;
		if(stomachBgCurrentX  > backgroundBmp.getWidth() )
		{
			stomachBgCurrentX  = 0;
		}
	}

	private void updateStomachBg(Canvas canvas) {
		// The same wrapped two-piece copy as updateBorderBackground, applied to the inner
		// background with its own offset and slower speed.
		Rect srcRect1=new Rect(currentX,0,background2Bmp.getWidth(),background2Bmp.getHeight());
		Rect destRect1=new Rect(0,0,background2Bmp.getWidth()-currentX,background2Bmp.getHeight());
		Rect srcRect2=new Rect(0,0,currentX,background2Bmp.getHeight());
		Rect destRect2=new Rect(background2Bmp.getWidth()-currentX,0,background2Bmp.getWidth(),background2Bmp.getHeight());
		canvas.drawBitmap(background2Bmp, srcRect1,destRect1, null);
		canvas.drawBitmap(background2Bmp, srcRect2,destRect2, null);
		currentX+=  stomachBgSpeed;
		if(currentX  > background2Bmp.getWidth() )
		{
			currentX  = 0;
		}
	}

	private void GameOverAnimation() {

		// The first call starts the crash animation at the pill's fixed x of 80 and its current
		// height, and kills the pill.
		if (gameOverAnimationStarted == false) {
			gameOverAnimationStarted = true;
			pillCrashAnimation = new TempAnimation(tempAnimations, pillCrashBmp, 4, 2, 2, 80, pill.getCurrentY());
			tempAnimations.add(pillCrashAnimation);

			pill.kill();
		}
		if (pillCrashAnimation != null) {
			// Every call drops the crash sprite by 5 px, so it only falls on frames that call this
			// method.
			pillCrashAnimation.SetY(pillCrashAnimation.GetY() + 5);
		}
		// The level ends only once the crash animation has used up its lifetime. Then it sets
		// gameover, pauses the view, shows dialog 3 and stops all three sounds.
		if (gameOverAnimationStarted == true && pillCrashAnimation.getLifetime() <= 0) {

			gameover = true;
			view.pause();
			((Activity) view.getContext()).showDialog(3);
			mpScoreAccumulation.stop();
			hitObstacleSound.stop();
			stomackLevelMusic.stop();
		}
	}

	/**
	 * Releases the players and recycles the bitmaps and cells, then nulls the fields. After this
	 * call every other method would hit a null field, so it must come only after drawing and touch
	 * handling have stopped.
	 */
	public void recycle() 
	{
	
		stomackLevelMusic.release();
		stomackLevelMusic=null;
		
		mpScoreAccumulation.release();
		mpScoreAccumulation = null;

		hitObstacleSound.release();
		hitObstacleSound = null;

		if(pauseButtonBmp!=null) pauseButtonBmp.recycle();
		pauseButtonBmp = null;

		view = null;
		if(backgroundBmp!=null) backgroundBmp.recycle();
		backgroundBmp = null;

		if(background2Bmp!=null) background2Bmp.recycle();
		background2Bmp=null;

		if(appleBmp!=null) appleBmp.recycle();
		appleBmp = null;

		if(strokePaint!=null) strokePaint.reset();
		strokePaint = null;

		if(greenBacteriaAnimation!=null) greenBacteriaAnimation.recycle();
		greenBacteriaAnimation = null;

		if(tempAnimations!=null)
		{
			for(int i=0;i<tempAnimations.size();i++)
			{
				tempAnimations.get(i).recycle();
			}
			tempAnimations.clear();

		}
		tempAnimations=null;

		if(obstacles!=null)
		{
			for(int i=0;i<obstacles.size();i++)
			{
				obstacles.get(i).recycle();
			}
			obstacles.clear();
		}
		obstacles = null;

		if(apple!=null)
		{
			for(int i=0;i<apple.size();i++)
			{
				apple.get(i).recycle();
			}
			apple.clear();
		}
		apple = null;

		if(greenBacteria!=null)
		{
			for(int i=0;i<greenBacteria.size();i++)
			{
				greenBacteria.get(i).recycle();
			}
			greenBacteria.clear();
		}
		greenBacteria = null;

		if(greenBacteria_more!=null)
		{
			for(int i=0;i<greenBacteria_more.size();i++)
			{
				greenBacteria_more.get(i).recycle();
			}
			greenBacteria_more.clear();
		}
		greenBacteria_more = null;
		if(pill!=null) pill.recycle();
		pill = null;

		ScoreText = null;
		LeftTimeText = null;
		greenBacteriaScoreTxt = null;
		if(greenBacteriaBmp!=null) greenBacteriaBmp.recycle();
		greenBacteriaBmp=null;

		if(pillCrashBmp!=null) pillCrashBmp.recycle();
		pillCrashBmp=null;
		if(pillCrashAnimation!=null) pillCrashAnimation.recycle();
		pillCrashAnimation =null;
		
		if(pauseButtonBmp!=null) pauseButtonBmp.recycle();
		pauseButtonBmp = null;
		
		replayRect = null;
		homeRect = null;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		int x=(int) event.getX();
		int y=(int) event.getY();
		
		// Returning false after game over tells Android this touch was not consumed, so the later
		// events of that gesture are not sent here.
		if(gameover)
		{
			//touches are not handled once the game is over
			return false;
		}
		else 
		{
			// A press inside the pause button pauses the view and shows dialog 1 instead of moving
			// the pill.
			if(pauseRect!=null && pauseRect.contains(x, y) && event.getAction()== MotionEvent.ACTION_DOWN )
			{
				view.pause();
				((Activity) view.getContext()).showDialog(1);
				return false;
			}
			else
			{
				// The pill gets true on press and false on release; moves in between are ignored.
				if(event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					pill.onTouch(true);
				}
				if(event.getAction() == MotionEvent.ACTION_UP) 
				{
					pill.onTouch(false);
				}
			}
		}
		// Returning true consumes the touch, so the matching ACTION_UP still arrives and can
		// release the pill.
		return true;
	}

	/**
	 * The paused flag makes a repeated pause a no-op, and it stops onDraw from drawing or scoring.
	 */
	public void pause() {
		if (!paused) {
			paused = true;
			stomackLevelMusic.pause();
			mpScoreAccumulation.pause();
			if(hitObstacleSound.isPlaying()) hitObstacleSound.pause();

		}
	}
	public void resume()
	{
		if (paused) {
			paused = false;
				stomackLevelMusic.start();
				// Restarting the frame clock here keeps the paused interval out of the next
				// frame's score and elapsed time.
				lastTime = System.currentTimeMillis();
			if(mpScoreAccumulation.isPlaying())
				mpScoreAccumulation.start();
			if(hitObstacleSound.isPlaying())
				hitObstacleSound.start();
		}
	}
	
	/**
	 * Toggles between silence and full volume for all three players, replacing any volumes set by
	 * applySettings.
	 */
	public void mute() 
	{
		if (!muted) 
		{
			stomackLevelMusic.setVolume(0, 0);
			mpScoreAccumulation.setVolume(0, 0);
			hitObstacleSound.setVolume(0, 0);
			muted=true;
		}
		else 
		{
			stomackLevelMusic.setVolume(1, 1);
			mpScoreAccumulation.setVolume(1, 1);
			hitObstacleSound.setVolume(1, 1);
			muted=false;
		}
	}

	/**
	 * Music and effects get separate volumes, applied to both channels. MediaPlayer expects values
	 * from 0.0 to 1.0.
	 */
	public void applySettings(double soundVolume, double fxVolume)
	{
		stomackLevelMusic.setVolume((float)soundVolume, (float)soundVolume);
		mpScoreAccumulation.setVolume((float)fxVolume, (float)fxVolume);
		hitObstacleSound.setVolume((float)fxVolume, (float)fxVolume);
	}
	public boolean isGameOver() {
		return gameover;
	}
	
}
