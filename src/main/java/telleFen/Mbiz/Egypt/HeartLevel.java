/*
 * Runs one timed side-scrolling level. Each unpaused onDraw call scrolls two wrapping backgrounds
 * and advances distance, score and the countdown. It then draws the pill and three kinds of
 * scrolling cells and tests each one against the pill. Touching the wall or an obstacle starts the
 * crash path in GameOverAnimation. A T-cell raises the shared speed and score rate, and a fat
 * plaque resets them; every change is pushed to all four cell lists so objects keep pace with the
 * border. Reaching totalHeartDistance before the clock runs out hands stars and score to the
 * view's nextLevel. recycle frees all resources, so no other method should run after it.
 */
package telleFen.Mbiz.Egypt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import com.priterio.pa.PAManager;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class HeartLevel implements View.OnTouchListener {
	
	GameView view = null;
	private static final int up=1, down=0;
	/**
	 * spaceBetweenObjects is the x gap between spawned cells. The constructor adds it three times
	 * per loop pass, giving spawn positions 1400, 1800, 2200, then 2600, 3000, 3400.
	 */
	private static final int objectsNumber=3,spaceBetweenObjects=400;
	/**
	 * These are limits in elapsed seconds. thirdStarLimit is also the whole time allowed: 120 s,
	 * shown as a 2:00 countdown.
	 */
	private static final int firstStarLimit=1,secondStarLimit=90,thirdStarLimit=120;
	private static final int totalStars=3;
	/**
	 * Layout size the pause button is anchored against.
	 */
	private static final int resolutionWidth=800,resolutionHight=480;
	private static final int initialGameSpeed=10;
	/**
	 * Finish distance, built up by adding bgSpeed once per drawn frame. At the base speed of 10,
	 * that is 3950 frames.
	 */
	private static final int totalHeartDistance=39500;
	private static final int initialScorePerSecond=5;
	/**
	 * A T-cell adds 10*0.70 to bgSpeed and heartBgSpeed; the int compound assignment turns this
	 * into +7. It adds 5*1.6 = 8 to scorePerSecond.
	 */
	private static final double speedIncreaseFactor=.70;
	private static final double scoreIncreaseFactor=1.6;
	/**
	 * Passed to setSpace: obstacles get 2400, while plaques and T-cells get 1200.
	 */
	private static final int lifeCycle=2*600;
	
	
	/**
	 * heartBgSpeed scrolls background2Bmp. bgSpeed scrolls the border bitmap, advances
	 * currentDistance and is the speed given to every cell after a speed change.
	 */
	private int heartBgSpeed;
	private int bgSpeed;

	
	
	private int StarScore;
	/**
	 * Kept as a double so small per-frame gains add up; it is cast to int only for display and
	 * hand-off.
	 */
	private double numericScore;
	private ArrayList<Cells> fatPlaques = new ArrayList<Cells>();
	private ArrayList<Cells> upObstacles = new ArrayList<Cells>();
	private ArrayList<Cells> downObstacles = new ArrayList<Cells>();
	private ArrayList<Cells> tcells = new ArrayList<Cells>();

	/**
	 * Milliseconds of unpaused play, summed from per-frame deltas rather than read from startTime.
	 */
	private long totalColapsedTime;
	/**
	 * Each TempAnimation is given this list too. Copy-on-write lets the list change while another
	 * part of the code iterates over it.
	 */
	private CopyOnWriteArrayList<TempAnimation> tempAnimations  = new CopyOnWriteArrayList<TempAnimation>();
	private boolean muted;

	
	private Rect replayRect;
	private Rect homeRect;
	private Paint strokePaint;
	private Paint textPaint;
	private PillSprite pill;
	/**
	 * Scroll offset into backgroundBmp, the border layer used for the wall test; currentX is the
	 * offset into background2Bmp.
	 */
	private int heartBgcurrentX;
	private int currentX;
	private long currentDistance;
	
	
	private boolean gameover; 

	private MediaPlayer mpHeartBeat;
	private MediaPlayer mpScoreAccumulation;
	private MediaPlayer hitObstacleSound;
	private MediaPlayer mphitTCell;
	private MediaPlayer mpHitFat;
	private Bitmap backgroundBmp;
	private Bitmap background2Bmp;
	private Bitmap fatPlaqueAnimationBmp;
	private Bitmap tcellAnimationBmp;
	private Bitmap pauseButtonBmp;
	private Bitmap filledBarBmp;
	private Bitmap emptybarBmp;
	private Rect pauseRect;
	
	private int scorePerSecond =initialScorePerSecond;
	/**
	 * Set by the first GameOverAnimation call. From then on the pill is no longer drawn.
	 */
	private boolean gameOverAnimationStarted=false;
	private TempAnimation pillCrashAnimation;
	private Bitmap pillCrashBmp;
	/**
	 * passedTime is the milliseconds since lastTime, taken once per frame.
	 */
	private double passedTime;
	private long startTime;
	private double lastTime;
	boolean paused=false;
	
	
	public HeartLevel(GameView view) {
		this.view = view;
		this.heartBgSpeed = 5;
		this.bgSpeed = this.initialGameSpeed;
		
		// Registers this object so the view's touch events arrive in onTouch.
		view.setOnTouchListener(this);
		
		StarScore=3;
		this.numericScore=0;
		this.currentDistance=0;
		this.totalColapsedTime=0;
		muted=false;
		
		// Button areas in the 800x480 layout. They are only hit-tested in onTouch while gameover
		// is set.
		this.replayRect = new Rect(150, 342, 305, 467);
		this.homeRect = new Rect(515, 305, 670, 430);
		
		Typeface font = Typeface.createFromAsset(view.getContext().getAssets(), "font/gooddog.otf");
		
		// Both paints share the asset font. Text is drawn stroke, fill, stroke, so the black
		// outline stays visible around the white shadowed fill.
		strokePaint = new Paint();
		strokePaint.setARGB(255, 0,0,0);
		strokePaint.setTextAlign(Paint.Align.CENTER);
		strokePaint.setTextSize(80);
		strokePaint.setTypeface(font);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2.f);
	
		textPaint = new Paint();
		textPaint.setARGB(255, 255,255,255);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(80);
		textPaint.setTypeface(font);
		textPaint.setShadowLayer(3, 0, 0, Color.BLACK);

		pill= new PillSprite(view);
		
		heartBgcurrentX =0;
		
		currentX = 0;
		gameover = false;
		
		mpHeartBeat = MediaPlayer.create(view.getContext(), R.raw.heartbeat);
		mpScoreAccumulation = MediaPlayer.create(view.getContext(), R.raw.score_accumulation);
		hitObstacleSound = MediaPlayer.create(view.getContext(), R.raw.hitting_obsticles);
		mphitTCell = MediaPlayer.create(view.getContext(), R.raw.hiting_t_cell);
		mpHitFat = MediaPlayer.create(view.getContext(), R.raw.hitingfatplague);

		
		// The heartbeat loops for the whole run. It is started at the end of the constructor and
		// stopped only by GameOverAnimation, pause or recycle.
		mpHeartBeat.setLooping(true);
		
		backgroundBmp = BitmapFactory.decodeResource(view.getResources(), R.drawable.heartbackground);
		background2Bmp = BitmapFactory.decodeResource(view.getResources(), R.drawable.heartbackground3);
		fatPlaqueAnimationBmp = BitmapFactory.decodeResource(view.getResources(), R.drawable.fatplague);
		tcellAnimationBmp = BitmapFactory.decodeResource(view.getResources(), R.drawable.tcellanimation);
		pauseButtonBmp = BitmapFactory.decodeResource(view.getResources(), R.drawable.pause_button);
		filledBarBmp= BitmapFactory.decodeResource(view.getResources(), R.drawable.bloodbar);
		emptybarBmp= BitmapFactory.decodeResource(view.getResources(), R.drawable.distance_meter_empty);
		
		Bitmap obstaclBmp = BitmapFactory.decodeResource(view.getResources(), R.drawable.heartob1);
		Bitmap obstaclBmp2 = BitmapFactory.decodeResource(view.getResources(), R.drawable.heartob2);
		Bitmap fatPlaqueBmp = BitmapFactory.decodeResource(view.getResources(), R.drawable.fat_plaque);
		Bitmap tcellBmp = BitmapFactory.decodeResource(view.getResources(), R.drawable.tcell);
		
		// Bottom-right corner with a 40 px right margin and a 20 px bottom margin. onDraw draws
		// the bitmap at its top-left, and onTouch hit-tests the same rect.
		pauseRect =new Rect(resolutionWidth-pauseButtonBmp.getWidth()-40,resolutionHight-pauseButtonBmp.getHeight()-20,resolutionWidth-40,resolutionHight-20) ;
		
		// Two passes spawn an up/down obstacle pair, then a T-cell, then a fat plaque, each 400 px
		// further along (see spaceBetweenObjects).
		int startingPostion=1000;
		for (int i=0;i<2;i++){
			
			startingPostion+=spaceBetweenObjects;			
			upObstacles.add(createObstacle(upObstacles,startingPostion,up));
			upObstacles.get(i).setBitmap(obstaclBmp);
			
			downObstacles.add(createObstacle(downObstacles,startingPostion,down));
			downObstacles.get(i).setBitmap(obstaclBmp2);
			
			
			startingPostion+=spaceBetweenObjects;
			tcells.add(createTCell(startingPostion));
			tcells.get(i).setBitmap(tcellBmp);
		
			
			startingPostion+=spaceBetweenObjects;
			fatPlaques.add(createFatPlaque(startingPostion));
			fatPlaques.get(i).setBitmap(fatPlaqueBmp);
		}
	
		// Timing starts here, so loading time before this point is not counted.
		startTime = System.currentTimeMillis();
		lastTime = System.currentTimeMillis();
		
		pillCrashBmp=BitmapFactory.decodeResource(view.getResources(), R.drawable.billdeath);
		
		mpHeartBeat.start();
	}

	public void onDraw(Canvas canvas) {
		
		
		// While gameover or paused is set, a frame does nothing: no time, distance or score builds
		// up.
		if(!gameover && !paused){
			
			// Backgrounds go first so everything drawn later sits on top of them.
			updateHeartBg(canvas);
			this.updateBorderBackground(canvas);

			
			// draw pause button
			canvas.drawBitmap(pauseButtonBmp,pauseRect.left,pauseRect.top,null);

			//draw progress bar;
			canvas.drawBitmap(emptybarBmp,5,5, null);
			// Bar width is distance/236. For example, 23600 distance fills 100 px, and the full
			// 39500 fills about 167 px. The extra 3 px keeps a sliver visible at zero, and the
			// destination is offset 5 px like the empty bar.
			long currentProgress=this.currentDistance/236;
			Rect filledBarSource=new Rect(0,0,(int) (3+(currentProgress)),filledBarBmp.getHeight());
			Rect filledBarDest=new Rect(5,5,(int) (8+(currentProgress)),filledBarBmp.getHeight()+5);
			canvas.drawBitmap(filledBarBmp,filledBarSource, filledBarDest, null);
			
			// Frame delta in ms. Score grows by delta*rate/1000, so a 40 ms frame at 5 per second
			// adds 0.2.
			passedTime = System.currentTimeMillis()-lastTime;
			
			this.numericScore +=(passedTime*this.scorePerSecond)/1000;
			
			lastTime = System.currentTimeMillis();
				
			
			totalColapsedTime=(long) (totalColapsedTime+passedTime);
			
			// Clamped to 120 so the countdown never drops below 0:00.
			long collapsedSeconds=totalColapsedTime/1000;
		
			if(collapsedSeconds>thirdStarLimit){
				collapsedSeconds=thirdStarLimit;
			}
			
			// Time ran out. With gameover already true, GameOverAnimation ends the run in this
			// same call unless paused.
			if(collapsedSeconds>=thirdStarLimit){
				
				gameover = true;
				 GameOverAnimation();

			}else if(collapsedSeconds>secondStarLimit && currentDistance>=totalHeartDistance)
			{
				// Finishing after 90 s earns 1 star, after 1 s earns 2, and within 1 s earns 3.
				// Each return skips the rest of the frame.
				StarScore=1;
				this.view.nextLevel(3, StarScore,(int)numericScore);
				return;
					
			}else if(collapsedSeconds>firstStarLimit && currentDistance>=totalHeartDistance)
			{
				StarScore=2;
				this.view.nextLevel(3, StarScore,(int)numericScore);
				return;
									
			}
			else if(collapsedSeconds<=firstStarLimit && currentDistance>=totalHeartDistance)
			{
				StarScore=3;
				this.view.nextLevel(3, StarScore,(int)numericScore);	
				return;
			}
			
	
			// Once the crash starts, the crash animation stands in for the pill.
			if(gameOverAnimationStarted==false){
			pill.onDraw(canvas);
			
			}
			
			
			//check if the pill touches the heart walls
			
			int currentPillX=(heartBgcurrentX+80)%backgroundBmp.getWidth();
			
			// The wall test samples backgroundBmp at the pill's x: 80 px on screen plus the scroll
			// offset, wrapped by bitmap width. It samples at the pill's top and at half its
			// height, and any non-zero alpha counts as wall. If getPixel throws for a coordinate
			// outside the bitmap, both values stay 0 and no hit is reported.
			int upWallColor = 0;
			int downWallColor = 0;
			try {
				 upWallColor = Color.alpha(backgroundBmp.getPixel(currentPillX, pill.getCurrentY()));
				 downWallColor = Color.alpha(backgroundBmp.getPixel(currentPillX, pill.getCurrentY()+pill.getheight()/2));
	    }
			catch (Exception e) {
			}
			
			if (upWallColor != 0 || downWallColor != 0){
				 
				 
				 GameOverAnimation();		
				}
					
			
			
			//draw the obsticles and check its interaction with the pill
		
			

			for(int i=0;i<this.downObstacles.size();i++){
	
				this.downObstacles.get(i).onDraw(canvas,i);
				
				// An overlap calls GameOverAnimation and restarts the hit sound on every frame the
				// overlap lasts. Later calls only move the crash animation down.
				if(downObstacles.get(i).getRect().intersect(pill.getRect())){
					
					GameOverAnimation();
					 	hitObstacleSound.start();
				}
				
				// A passed down obstacle is shifted 200 px left or right at random, so its spacing
				// varies. Up obstacles keep their spacing.
				if(downObstacles.get(i).passed){
					

					downObstacles.get(i).passed=false;
					// randomize the change
					Random xChange=new Random();
					if (xChange.nextBoolean()){
						downObstacles.get(i).changeXPosition(-200);
					}
					else{
						downObstacles.get(i).changeXPosition(200);
					}
				}
			}
			
			
			// Same crash test as the down obstacles, but without repositioning.
			for(int i=0;i<this.upObstacles.size();i++){
		
				this.upObstacles.get(i).onDraw(canvas,i);
				
				
				if(upObstacles.get(i).getRect().intersect(pill.getRect())){
					
					GameOverAnimation();
					 	hitObstacleSound.start();
				}
								
				
			}
			
			//draw the fat plaques
			

			for(int i=0;i<this.fatPlaques.size();i++){
				
				// Plaques are drawn here; their collision is tested after the T-cells are drawn.
				this.fatPlaques.get(i).onDraw(canvas,i);

				
			}
			
			//draw the T-cells 
			
			for(int i=0;i<this.tcells.size();i++){
				
				this.tcells.get(i).onDraw(canvas,i);
				if(tcells.get(i).passed){
					
					tcells.get(i).passed=false;
					// randomize the change
					Random yChange=new Random();
					// nextInt(170)+140 gives a y from 140 to 309.
					int val =yChange.nextInt(170)+140;
					
					//val must be between 140 && 310 (For avoiding obstacles clearly
					tcells.get(i).setFixedCenterY(val);
					

				}
			
			}
			
			
			//check the fat plaque with the pill
			for(int i=0;i<this.fatPlaques.size();i++){
				

				
				// The IsVisible check stops a consumed plaque from firing again on later
				// overlapping frames. Its burst animation is drawn 100 px right of the plaque
				// centre.
				if(pill.getRect().intersect(fatPlaques.get(i).getRect()) && fatPlaques.get(i).IsVisible()){
					
					mpHitFat.start();
					
					tempAnimations.add(new TempAnimation(this.tempAnimations,fatPlaqueAnimationBmp,4,4,3,fatPlaques.get(i).getXCenter()+100,fatPlaques.get(i).getYCenter()));
					tempAnimations.get(this.tempAnimations.size()-1).setSpeed(6);
					

					fatPlaques.get(i).setVisible(false);
					//fat plaques reset the game speed and the score per second
					
					if(bgSpeed>initialGameSpeed){
						this.scorePerSecond=initialScorePerSecond;
						this.heartBgSpeed=5;
						this.bgSpeed=initialGameSpeed;
						for(int m=0;m<this.upObstacles.size();m++){
							this.upObstacles.get(m).setSpeed(bgSpeed);
						}
						for(int m=0;m<this.downObstacles.size();m++){
							this.downObstacles.get(m).setSpeed(bgSpeed);
						}
						for(int m=0;m<this.tcells.size();m++){
							this.tcells.get(m).setSpeed(bgSpeed);
						}
						for(int m=0;m<this.fatPlaques.size();m++){
							this.fatPlaques.get(m).setSpeed(bgSpeed);
						}
					}
					
				}
			
			}
			//check the t cells with the pill
			for(int i=0;i<this.tcells.size();i++){
				
				if(pill.getRect().intersect(tcells.get(i).getRect()) && tcells.get(i).IsVisible()){
					
					//play the T-cell sound
					mphitTCell.start();
					
					tempAnimations.add(new TempAnimation(this.tempAnimations,tcellAnimationBmp,5,4,2,tcells.get(i).getXCenter(),tcells.get(i).getYCenter()));
					tcells.get(i).setVisible(false);
					//increase the game speed and increase the score per second
					if(bgSpeed<initialGameSpeed*2){
						this.scorePerSecond+=initialScorePerSecond*scoreIncreaseFactor;
						this.bgSpeed+=this.initialGameSpeed*speedIncreaseFactor;
						this.heartBgSpeed+=initialGameSpeed*speedIncreaseFactor;
						for(int j=0;j<this.upObstacles.size();j++){
							this.upObstacles.get(j).setSpeed(bgSpeed);
						}
						for(int j=0;j<this.downObstacles.size();j++){
							this.downObstacles.get(j).setSpeed(bgSpeed);
						}
						for(int j=0;j<this.tcells.size();j++){
							this.tcells.get(j).setSpeed(bgSpeed);
						}
						for(int j=0;j<this.fatPlaques.size();j++){
							this.fatPlaques.get(j).setSpeed(bgSpeed);
						}
					}
					
					
					
					
				}
			}
			
			// Drawn from the newest animation back to the oldest, so older animations end up on
			// top.
			for(int j=this.tempAnimations.size()-1;j>=0;j--){
				tempAnimations.get(j).Draw(canvas);
			}
			
			
			//Draw the timer

			int seconds=(int) (this.thirdStarLimit-collapsedSeconds)%60;
			// Remaining time split into minutes and seconds. For example, 45 s elapsed leaves 75,
			// shown as 1:15; 115 s elapsed leaves 5, padded to 0:05 by the branch below.
			int minutes=(int) (this.thirdStarLimit-collapsedSeconds)/60;
			
			
			if(seconds<10){
				canvas.drawText(minutes+":0"+seconds, 70, 450,strokePaint );
				canvas.drawText(minutes+":0"+seconds, 70, 450,textPaint );
				canvas.drawText(minutes+":0"+seconds, 70, 450,strokePaint );

				
			}else{
				canvas.drawText(minutes+":"+seconds, 70, 450,strokePaint );
				canvas.drawText(minutes+":"+seconds, 70, 450,textPaint );
				canvas.drawText(minutes+":"+seconds, 70, 450,strokePaint );
			}
			

			
			//Draw the score
			
			canvas.drawText(String.valueOf((int)numericScore), 720, 70,strokePaint );
			canvas.drawText(String.valueOf((int)numericScore), 720, 70,textPaint );
			canvas.drawText(String.valueOf((int)numericScore), 720, 70,strokePaint );
			
			// Distance advances per drawn frame, not per millisecond, so the frame rate sets how
			// long a finish takes.
			this.currentDistance+=bgSpeed;
		}
		}
	/**
	 * An up obstacle gets y 100 and a down one y 350. Any other location leaves y at 0. The cell
	 * is given the list it will join and the current heartBgSpeed.
	 */
	private Cells createObstacle(ArrayList<Cells> array,float spawnXPosition,int location){
		
		int yPosition=0;
		if(location==up){
			yPosition=100;
		}else if(location==down){
			yPosition=350;
		}
		Cells obstacl= new Cells(view,array,this.heartBgSpeed,spawnXPosition,yPosition);
		obstacl.setSpace(this.lifeCycle*2);
		
		return obstacl;
	}

	/**
	 * Plaques always spawn at y 350, the same height as down obstacles.
	 */
	private Cells createFatPlaque(float spawnXPosition){
		
		int yPosition=350;
		
		Cells fatPlaque= new Cells(view,this.fatPlaques,this.heartBgSpeed,spawnXPosition,yPosition);
		fatPlaque.setSpace(this.lifeCycle);
		return fatPlaque;
	}
	
	/**
	 * A T-cell's starting y uses the same 140 to 309 range as its later repositioning in onDraw.
	 */
	private Cells createTCell(float spawnXPosition){

		Random yChange=new Random();
		int yPosition=yChange.nextInt(170)+140;
		
		Cells tCell= new Cells(view,this.tcells,this.heartBgSpeed,spawnXPosition,yPosition);
		tCell.setSpace(this.lifeCycle);
		return tCell;
		
	}
	
	/**
	 * Draws the border bitmap in two slices so it wraps. For a 1000 px wide bitmap at offset 300,
	 * [300,1000) goes to [0,700) and [0,300) goes to [700,1000). The offset then grows by bgSpeed
	 * and resets to 0 once it passes the width.
	 */
	private void updateBorderBackground(Canvas canvas) {
		
		Rect src1 = new Rect(this.heartBgcurrentX, 0,backgroundBmp.getWidth(), backgroundBmp.getHeight());
		Rect src2 = new Rect(0, 0, this.heartBgcurrentX, backgroundBmp.getHeight());
		
		Rect dest1 = new Rect(0, 0, backgroundBmp.getWidth()-this.heartBgcurrentX, backgroundBmp.getHeight());
		Rect dest2 = new Rect(backgroundBmp.getWidth()-this.heartBgcurrentX,0, backgroundBmp.getWidth(), backgroundBmp.getHeight());
		
		canvas.drawBitmap(backgroundBmp,src1,dest1, null);
		canvas.drawBitmap(backgroundBmp,src2,dest2, null);
		
		this.heartBgcurrentX+=this.bgSpeed;
		if(this.heartBgcurrentX > backgroundBmp.getWidth()) {
			this.heartBgcurrentX = 0;
		}
	}

	/**
	 * Same two-slice wrap as the border, but for the inner layer and using heartBgSpeed, which
	 * starts at 5 against the border's 10.
	 */
	private void updateHeartBg(Canvas canvas) {
		
		Rect src1 = new Rect(this.currentX, 0, background2Bmp.getWidth(), background2Bmp.getHeight());
		Rect src2 = new Rect(0, 0, this.currentX, background2Bmp.getHeight());
		
		Rect dest1 = new Rect(0, 0, background2Bmp.getWidth()-this.currentX, background2Bmp.getHeight());
		Rect dest2 = new Rect(background2Bmp.getWidth()-this.currentX,0, background2Bmp.getWidth(), background2Bmp.getHeight());
		
		canvas.drawBitmap(background2Bmp,src1,dest1, null);
		canvas.drawBitmap(background2Bmp,src2,dest2, null);
		
		this.currentX += this.heartBgSpeed;
		if(this.currentX > background2Bmp.getWidth()) {
			this.currentX = 0;
		}
	}

	/**
	 * Releases the five players, recycles bitmaps and child sprites, and nulls the fields. The
	 * other methods dereference these fields without null checks, so this must be the last call.
	 */
	public void recycle() {
		
		mphitTCell.release();
		mphitTCell=null;
		
		mpHitFat.release();
		mpHitFat=null;
		
		this.mpHeartBeat.release();
		this.mpHeartBeat=null;
		
		this.mpScoreAccumulation.release();
		this.mpScoreAccumulation=null;
		
		this.hitObstacleSound.release();
		this.hitObstacleSound=null;
		
		
		this.view=null;
		
		if(backgroundBmp!=null){
			backgroundBmp.recycle();
		}
		backgroundBmp=null;
		
		if(background2Bmp!=null){
		background2Bmp.recycle();
		}
		background2Bmp=null;
		
	
		
		
		if(pill!=null){
			pill.recycle();
		}
		pill=null;
	
		if(fatPlaques!=null){
			for(int i=0;i<fatPlaques.size();i++){
				fatPlaques.get(i).recycle();
			}
			fatPlaques.clear();
		}
		fatPlaques=null;
		
	if(upObstacles!=null){
			for(int i=0;i<upObstacles.size();i++){
				upObstacles.get(i).recycle();
			}
			upObstacles.clear();
		}
		upObstacles=null;
		
		if(downObstacles!=null){
			for(int i=0;i<downObstacles.size();i++){
				downObstacles.get(i).recycle();
			}
			downObstacles.clear();
		}
		downObstacles=null;
		
		if(tcells!=null){
			for(int i=0;i<tcells.size();i++){
				tcells.get(i).recycle();
			}
			tcells.clear();
		}
		tcells=null;
		
		if(strokePaint!=null){
			strokePaint.reset();
		}
		strokePaint=null;
		
		if(tempAnimations!=null){
			for(int i=0;i<tempAnimations.size();i++){
				tempAnimations.get(i).recycle();
			}
			tempAnimations.clear();
		}
		tempAnimations =null;
		
		if(fatPlaqueAnimationBmp!=null){
			fatPlaqueAnimationBmp.recycle();
		}
		fatPlaqueAnimationBmp =null;
		
		if(tcellAnimationBmp!=null){
			tcellAnimationBmp.recycle();
		}
		tcellAnimationBmp =null;
		
		this.strokePaint=null;
		this.textPaint=null;
		
		if(this.emptybarBmp!=null)
		emptybarBmp.recycle();
		emptybarBmp=null;
		
		if(this.filledBarBmp!=null)
		filledBarBmp.recycle();
		filledBarBmp=null;
		
		if(this.pillCrashBmp!=null)
		pillCrashBmp.recycle();
		pillCrashBmp=null;
		
		if(this.pillCrashAnimation!=null)
			pillCrashAnimation.recycle();
			
		pillCrashAnimation=null;		
		
		 
		this.replayRect=null;
		this.homeRect=null;
		
		if (pauseButtonBmp!=null)
			pauseButtonBmp.recycle();
		
		this.pauseRect=null;
		
	}	

	/**
	 * The first call starts the crash, and each later call drops it 5 px. The run ends once the
	 * crash lifetime runs out or gameover is already set. The view then pauses, the score goes to
	 * PAManager or dialog 3 is shown, and every sound stops. That pause keeps a later call in the
	 * same frame from ending the run again.
	 */
	private void GameOverAnimation(){
		if(this.gameOverAnimationStarted==false){
			gameOverAnimationStarted=true;
			// The crash animation starts at x 80, the pill's fixed screen x, and at the pill's
			// current y.
			pillCrashAnimation=new TempAnimation(this.tempAnimations,pillCrashBmp,4,2,3,80,pill.getCurrentY());
			this.tempAnimations.add(pillCrashAnimation);
			pill.kill();
		}
		
		
		
		
		if(pillCrashAnimation!=null){
			pillCrashAnimation.SetY(pillCrashAnimation.GetY()+5);
		}
		
		if(!paused && ((this.gameOverAnimationStarted==true && pillCrashAnimation.getLifetime()<=0) || gameover==true)){
			gameover=true;

			
			
			view.pause();
			
			if(ObjectiveActivity.isPocketArena){	
				PAManager.getInstance().submitScore((Activity) view.getContext(),(int)this.numericScore);
				PAManager.saveScore(view.getContext(), (int)this.numericScore);
			}else{
				((Activity) view.getContext()).showDialog(3);
			}
			
			
			mphitTCell.stop();
			
			mpHitFat.stop();
			
			mpHeartBeat.stop();
			
			mpScoreAccumulation.stop();
			
			hitObstacleSound.stop();
			
			
		}
	}

	/**
	 * During game over, every touch returns false, so the event is not consumed. Otherwise an
	 * ACTION_DOWN on the pause button pauses the view and shows dialog 1, and other down and up
	 * events are passed to the pill as pressed or released.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		

		int x = (int) event.getX();
		int y = (int) event.getY();
		
		
		if(gameover){
		
			if (replayRect != null) {
				if (replayRect.contains(x, y)) {
				}
				
			}
			
			if (homeRect != null) {
				if (homeRect.contains(x, y)) {
				}
				
			}
			
			return false;
		}
		else{
			
			if (pauseRect != null) {
				if (pauseRect.contains(x, y) && event.getAction()==MotionEvent.ACTION_DOWN) {
					view.pause();
					((Activity) view.getContext()).showDialog(1);
					return false;
					
					
				}
				
			}
			
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			pill.onTouch(true);
		if(event.getAction()==MotionEvent.ACTION_UP)
			pill.onTouch(false);
		}
		
		
		return true;
	}
	
	/**
	 * The paused flag makes repeat calls harmless. The heartbeat is always paused, while the
	 * effect players are paused only if playing.
	 */
	public void pause(){
		if (paused==false){
			paused=true;
			
			mpHeartBeat.pause();
			if(this.mpHitFat.isPlaying())
				mpHitFat.pause();
			if (this.mphitTCell.isPlaying())
				mphitTCell.pause();
			if (this.mpScoreAccumulation.isPlaying())
				mpScoreAccumulation.pause();
			if (this.hitObstacleSound.isPlaying())
				hitObstacleSound.pause();
		}
	}
	/**
	 * Resetting lastTime keeps the paused interval out of the next frame's delta, so score and
	 * clock do not jump.
	 */
	public void resume(){
		if (paused){
			paused=false;
			lastTime = System.currentTimeMillis();
			mpHeartBeat.start();
			if(this.mpHitFat.isPlaying())
				mpHitFat.start();
			if (this.mphitTCell.isPlaying())
				mphitTCell.start();
			if (this.mpScoreAccumulation.isPlaying())
				mpScoreAccumulation.start();
			if (this.hitObstacleSound.isPlaying())
				hitObstacleSound.start();
		}
		
	}
	
	/**
	 * Toggles between silent and full volume 1. Unmuting does not restore levels set by
	 * applySettings.
	 */
	public void mute(){
		if (muted==false){
			mpHitFat.setVolume(0, 0);
			mphitTCell.setVolume(0, 0);
			mpHeartBeat.setVolume(0, 0);
			mpScoreAccumulation.setVolume(0, 0);
			hitObstacleSound.setVolume(0, 0);
			muted=true;
		}else{
			mpHitFat.setVolume(1, 1);
			mphitTCell.setVolume(1, 1);
			mpHeartBeat.setVolume(1, 1);
			mpScoreAccumulation.setVolume(1, 1);
			hitObstacleSound.setVolume(1, 1);
			muted=false;
		}	
	}
	/**
	 * sound sets the heartbeat level and fx sets the other four players. The values go straight to
	 * setVolume, which takes a 0 to 1 scalar.
	 */
	public void applySettings(double sound, double fx){
		mpHitFat.setVolume((float)fx, (float)fx);
		mphitTCell.setVolume((float)fx, (float)fx);
		mpHeartBeat.setVolume((float)sound, (float)sound);
		mpScoreAccumulation.setVolume((float)fx, (float)fx);
		hitObstacleSound.setVolume((float)fx, (float)fx);
	}

	/**
	 * Lets the caller see whether the run has ended through a crash or the time limit.
	 */
	public boolean isGameOver() {
		return gameover;
	}

}
