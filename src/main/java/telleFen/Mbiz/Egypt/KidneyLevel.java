/*
 * Runs one timed side-scrolling level. The constructor loads bitmaps and sounds and places two
 * each of bacteria, obstacles and blood cells, and the owning GameView then calls onDraw every
 * frame and sends touches to onTouch. Each frame scrolls two backgrounds, adds time-based points,
 * tests the pill against the border's opaque pixels and against every cell, and draws the counters
 * and a countdown. Collisions feed GameOverAnimation, which ends the run through the view's pause
 * and either a dialog or a score submission; after 180 seconds a high enough score goes to
 * view.nextLevel instead. pause, resume, mute and applySettings act on the three MediaPlayers, and
 * recycle frees everything.
 */
package telleFen.Mbiz.Egypt;

import android.app.Activity;
import android.content.Intent;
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

import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class KidneyLevel implements View.OnTouchListener{
	
	private static final int objectsNumber = 2;
	private static final int resolutionWidth = 800;
	private static final int resolutionHight = 480;
	/**
	 * Horizontal gap between consecutive starting cells; from a start of 900 the constructor
	 * places them at 1300, 1700 and so on up to 3300.
	 */
	private static final int spaceBetweenObjects = 400;
	private static final int lifeCycle = 800;
	/**
	 * Pixels the border background scrolls per frame; the inner background and the cells move at
	 * 5.
	 */
	private static final int initialGameSpeed = 10;
	/**
	 * Points added per second of play, so a full three-minute run gives 900 points from time
	 * alone.
	 */
	private static final int initialScorePerSecond = 5;
	
	
	private Bitmap backgroundBmp;
	private Bitmap background2Bmp;

	private Bitmap blueBacteria;
	private Bitmap purpleBacteria;
	private Bitmap greenBacteria;
	
	private Bitmap bluebacteriaAnimatoion;
	private Bitmap purpleBacteriaAnimation;
	private Bitmap greenBacteriaAnimation;
	
	private Bitmap obstacle1Bmp;
	private Bitmap obstacle3Bmp;
	
	private Bitmap bloodAnimationBmp;
	private Bitmap bloodCellBmp;
	
	private Bitmap bacteriasBmp;
	
	/**
	 * Scroll offset of the border bitmap, not the inner one; onDraw also reads it to find which
	 * border column lies under the pill.
	 */
	private int kidneyBgCurrentX;
	// Inner background and objects moving speed
	private int kidneyBgSpeed;
	// Border background moving speed
	private int bgSpeed;
	
	private Rect replayRect;
	private Rect homeRect;
	private Rect pauseRect;
	
	/**
	 * Milliseconds between the last two unpaused frames, recomputed each frame from lastTime.
	 */
	private double passedTime;
	private double lastTime;
	private long startTime;
	
	private PillSprite pill;
	GameView view;
	
	private ArrayList<Cells> bacterias;
	private ArrayList<Cells> obstacles;
	private ArrayList<Cells> bloodcells;
	
	private Paint strokePaint;
	private Paint textPaint;
	
	
	private boolean gameover;
	private MediaPlayer mp;
	private MediaPlayer mpScoreAccumulation;
	private MediaPlayer hitObstacleSound;
	private boolean muted;
	
	private int greenBacteriaScore;
	private int blueBacteriaScore;
	private int purpleBacteriaScore;
	
	/**
	 * Byte sizes of the three plain bacteria bitmaps; a cell's colour is recognised by comparing
	 * its bitmap size with these.
	 */
	private int purplebacteriaSize;
	private int greenBacteriaSize;
	private int blueBacteriaSize;
	
	/**
	 * Kept as a double so fractional per-frame time points add up; it is shown truncated to int.
	 */
	private double numericScore;
	/**
	 * Scroll offset of the inner kidney background.
	 */
	private int currentX;
	/**
	 * Short-lived effect animations; each TempAnimation is also given this list.
	 */
	private CopyOnWriteArrayList<TempAnimation> tempAnimations;
	/**
	 * Total milliseconds of unpaused play, which drives the 180-second countdown.
	 */
	private long totalColapsedTime;
	
	private TempAnimation pillCrashAnimation;
	private Bitmap pillCrashBmp;
	
	/**
	 * Set by the first GameOverAnimation call; from then on the pill is not drawn and no second
	 * crash animation is made.
	 */
	private boolean gameOverAnimationStarted;
	private Bitmap pauseButtonBmp;
	private int scorePerSecond;
	boolean paused;
	
	public KidneyLevel(GameView gameview) {
		// Requests garbage collection before many bitmaps are decoded; the same request is made
		// again before the animation sheets are decoded.
		Runtime.getRuntime().gc();
		System.gc();
		paused = false;
		scorePerSecond = initialScorePerSecond;
		gameOverAnimationStarted = false;
		tempAnimations = new CopyOnWriteArrayList<TempAnimation>();
		bacterias = new ArrayList<Cells>();
		bloodcells = new ArrayList<Cells>();
		obstacles = new ArrayList<Cells>();
		view = gameview;
		gameover = false;
		hitObstacleSound = MediaPlayer.create(view.getContext(), R.raw.hitting_obsticles);
		totalColapsedTime =0;
		muted = false;
		
		// Touch areas checked in onTouch only once gameover is set: the first restarts this level,
		// the second opens level selection.
		replayRect = new Rect(150, 420-78, 305, 420+47);
		homeRect = new Rect(515, 420-115, 670, 420+10);
		kidneyBgSpeed = 5;
		bgSpeed = initialGameSpeed;
		view.setOnTouchListener(this);
		// Bacterias score in the top left corner
		greenBacteriaScore = 0;
		blueBacteriaScore = 0;
		purpleBacteriaScore = 0;
		
		pill = new PillSprite(view);
		Typeface font = Typeface.createFromAsset (view.getContext ().getAssets (), "font/gooddog.otf"); 
		numericScore = 0;
		mp  =MediaPlayer.create(view.getContext(), R.raw.kidneylevel);
		mp.setLooping(true);
		strokePaint = new Paint();
		strokePaint.setARGB(255, 0, 0, 0);
		strokePaint.setTextAlign(Paint.Align.CENTER);
		strokePaint.setTextSize(80);
		strokePaint.setTypeface (font); 
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2);
		
		textPaint = new Paint();
		textPaint.setARGB(255, 255, 255, 255);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(80);
		textPaint.setTypeface (font);
		textPaint.setShadowLayer(3, 0, 0, Color.BLACK);
		
		mpScoreAccumulation = MediaPlayer.create(view.getContext(), R.raw.score_accumulation);
		
		purpleBacteriaAnimation = BitmapFactory.decodeResource (view.getResources(), R.drawable.bacteriapurpleanimation);
		backgroundBmp = BitmapFactory.decodeResource (view.getResources(), R.drawable.kidneyborder);
		background2Bmp = BitmapFactory.decodeResource (view.getResources(), R.drawable.kidneybg);
		blueBacteria = BitmapFactory.decodeResource (view.getResources(), R.drawable.bacteriablue);
		purpleBacteria = BitmapFactory.decodeResource (view.getResources(), R.drawable.bacteriapurple);
		greenBacteria = BitmapFactory.decodeResource (view.getResources(), R.drawable.bacteriagreen);
		obstacle1Bmp = BitmapFactory.decodeResource (view.getResources(), R.drawable.kidneyobstacle1);
		obstacle3Bmp = BitmapFactory.decodeResource (view.getResources(), R.drawable.kidneyobstacle13);
		bloodAnimationBmp = BitmapFactory.decodeResource (view.getResources(), R.drawable.redbloodanimation);
		bloodCellBmp = BitmapFactory.decodeResource (view.getResources(), R.drawable.bloodcell);
		bacteriasBmp = BitmapFactory.decodeResource (view.getResources(), R.drawable.kidneybacterias);
		pauseButtonBmp = BitmapFactory.decodeResource(view.getResources(), R.drawable.pause_button);
		
		
		// getRowBytes times height is the bitmap's pixel data size in bytes; the three colours
		// must differ in size for onDraw's type test to tell them apart.
		purplebacteriaSize = purpleBacteria.getRowBytes() * purpleBacteria.getHeight();
		greenBacteriaSize = greenBacteria.getRowBytes() * greenBacteria.getHeight();
		blueBacteriaSize = blueBacteria.getRowBytes() * blueBacteria.getHeight();
		
		Runtime.getRuntime().gc();
		System.gc();
		
		bluebacteriaAnimatoion = BitmapFactory.decodeResource (view.getResources(), R.drawable.bacteriablueanimation);
		greenBacteriaAnimation = BitmapFactory.decodeResource (view.getResources(), R.drawable.bacteriabig);
		
		// This is the touch area of the pause button, in 800x480 coordinates; onDraw draws the
		// button there.
		pauseRect = new Rect(resolutionWidth - pauseButtonBmp.getWidth() - 40,resolutionHight - pauseButtonBmp.getHeight() - 20,760,460);
		
		
		// Initialize the arrays
		int x = 900;
		// Lays out two rounds of bacteria, obstacle and blood cell, each 400 right of the last:
		// bacteria at 1300 and 2500, obstacles at 1700 and 2900, blood cells at 2100 and 3300, all
		// beyond the 800-wide screen. Every bacteria starts blue and every obstacle uses
		// obstacle1Bmp.
		for(int i = 0 ; i  < 2; i++){
			x = x + spaceBetweenObjects;
			bacterias.add(createBacteria(bacterias, x));
			bacterias.get(i).setBitmap(blueBacteria);
			x = x + spaceBetweenObjects;
			obstacles.add(createBacteria(obstacles, x));
			obstacles.get(i).setBitmap(obstacle1Bmp);
			x = x + spaceBetweenObjects;
			bloodcells.add(createBloodCell(bloodcells, x));
			bloodcells.get(i).setBitmap(bloodCellBmp);
		}
		passedTime = 0;
		// Timing starts here, so the first frame's passedTime counts only from this point and not
		// from the bitmap decoding above.
		startTime = System.currentTimeMillis();
		lastTime = System.currentTimeMillis();
		pillCrashBmp = BitmapFactory.decodeResource (view.getResources(), R.drawable.billdeath);
		mp.start();
	}
	
	/*
	 * Random position for the bacterias
	 * Called at the initialization
	 * Fixed X Position
	 * Auto randomized Y Position
	 */
	private Cells createBacteria(ArrayList<Cells> array, float startXPosition){
		Random rand = new Random();
		// nextInt(480 - 290) gives 0 to 189, so y runs from 130 to 319.
		int yPosition = 130 + rand.nextInt(resolutionHight - 290);
		Cells cell = new Cells(view, array, kidneyBgSpeed, startXPosition, yPosition);
		cell.setSpace(resolutionWidth);
		return cell;
	}
	
	/*
	 * Blood cell at a fixed position, moving in a circle
	 * Called at the initialization
	 */
	private Cells createBloodCell(ArrayList<Cells> array, float startXPosition){
		Cells cell = new Cells(view, array, kidneyBgSpeed, startXPosition, 80 + 160);
		// Blood cells get 1600 more space than bacteria and obstacles, and a fixed y of 240.
		cell.setSpace(1600 + resolutionWidth);
		cell.circleTheMove();
		return cell;
	}
	
	public void onDraw(Canvas canvas){
		if(!gameover && !paused){
			canvas.drawColor(Color.WHITE);
			updateKidneyBg(canvas);
			updateBorderBackground(canvas);
			
			// bacterias on the left top corner
			canvas.drawBitmap(bacteriasBmp, 0, 0, null);
			canvas.drawBitmap(pauseButtonBmp, pauseRect.left, pauseRect.top, null);
			
			
			// Example: a 40 ms frame at 5 points per second adds 40 * 5 / 1000 = 0.2 points.
			passedTime = System.currentTimeMillis() - lastTime;
			numericScore += (passedTime * scorePerSecond) / 1000f;
			
			lastTime = System.currentTimeMillis();
			totalColapsedTime += passedTime;
			
			long seconds = totalColapsedTime / 1000;
			
			// After the crash starts the pill is no longer drawn, but its position still drives
			// the collision checks below.
			if(!gameOverAnimationStarted)
				pill.onDraw(canvas);
			
			int alpha = 0;
			int alpha2 = 0;
			
			// border column at the pill's fixed X position
			int px = (kidneyBgCurrentX + 80) % backgroundBmp.getWidth();
			
			// use the transparent color of the bitmap
			try {
				// Samples alpha at the pill's top and at half its height. updateBorderBackground
				// has already added bgSpeed, so this is the column the next frame draws at x 80. A
				// y outside the bitmap throws, the catch leaves both values at 0, and that frame
				// counts as no hit.
				alpha = Color.alpha(backgroundBmp.getPixel(px, pill.getCurrentY()));
				alpha2 = Color.alpha(backgroundBmp.getPixel(px, pill.getCurrentY()+pill.getheight()/2)); 
			}
			catch(Exception e){

			}
				
			
			// Any non-transparent border pixel under the pill starts or advances the crash.
			if((alpha != 0 || alpha2 != 0)){
				// dead
				GameOverAnimation();
			}
			
			// BEGIN Bacterias handling
			for(int i = 0; i < bacterias.size(); i++){
				bacterias.get(i).onDraw(canvas, i);
				// Only visible bacteria score, and a hit hides the cell so it cannot score again
				// on the following frames.
				if(pill.getRect().intersect(bacterias.get(i).getRect()) && bacterias.get(i).IsVisible()){
					bacterias.get(i).setVisible(false);
					mpScoreAccumulation.start();
					// The colour is tested in the order blue, green, purple: blue gives 100
					// points, green 50 and purple 150. Each spawns its effect 50 px right of the
					// cell's centre.
					if(bacterias.get(i).getBitmapSize() == blueBacteriaSize){
						tempAnimations.add(new TempAnimation(tempAnimations, bluebacteriaAnimatoion, 4, 4, 2, bacterias.get(i).getXCenter() + 50, bacterias.get(i).getYCenter()));
						numericScore += 100;
						blueBacteriaScore++;
					} 
					else if(bacterias.get(i).getBitmapSize() == greenBacteriaSize){
						tempAnimations.add(new TempAnimation(tempAnimations, greenBacteriaAnimation, 4, 4, 2, bacterias.get(i).getXCenter() + 50, bacterias.get(i).getYCenter()));
						numericScore += 50;
						greenBacteriaScore++;
					}
					else if(bacterias.get(i).getBitmapSize() == purplebacteriaSize){
						tempAnimations.add(new TempAnimation(tempAnimations, purpleBacteriaAnimation, 4, 4, 2, bacterias.get(i).getXCenter() + 50, bacterias.get(i).getYCenter()));
						numericScore += 150;
						purpleBacteriaScore++;
					} 
				}	
				
				
				// Once passed, pick a new Y position and bacteria type
				if(bacterias.get(i).passed){
					bacterias.get(i).passed = false;
					Random random = new Random();
					// y becomes 120 to 289. nextInt(4) picks green on 0, blue on 1 and purple on 2
					// or 3, so purple comes up half the time.
					int yPosition = 120 + random.nextInt(170);
					bacterias.get(i).setFixedCenterY(yPosition);
					int whichbacteria = random.nextInt(4);
					if(whichbacteria == 0){
						bacterias.get(i).setBitmap(greenBacteria);
					}
					else if(whichbacteria == 1){
						bacterias.get(i).setBitmap(blueBacteria);
					}
					else{
						bacterias.get(i).setBitmap(purpleBacteria);
					}
				}
			}
			
			
			// handle the obstacles 
			for(int i = 0; i < obstacles.size(); i++){
				obstacles.get(i).onDraw(canvas, i);
				// An obstacle hit starts or advances the crash and calls start on the hit sound
				// again on each frame the overlap lasts.
				if(pill.getRect().intersect(obstacles.get(i).getRect())
						 &&obstacles.get(i).IsVisible()){
					GameOverAnimation();
					hitObstacleSound.start();
				}	
				if(obstacles.get(i).passed){
					// After its first pass an obstacle keeps obstacle3Bmp, with a new y from 140
					// to 309.
					obstacles.get(i).setBitmap(obstacle3Bmp);
					obstacles.get(i).passed = false;
					Random random = new Random();
					int yPosition = 140 + random.nextInt(170);
					obstacles.get(i).setFixedCenterY(yPosition);
				}
			}
			
			
			for(int i = 0; i < bloodcells.size(); i++){
				bloodcells.get(i).onDraw(canvas, i);
				if(pill.getRect().intersect(bloodcells.get(i).getRect()) && bloodcells.get(i).IsVisible()){
					bloodcells.get(i).setVisible(false);
					// The 50-point penalty applies only while the score is positive, so 30 becomes
					// -20, and later hits take nothing until time points lift the score above 0.
					if(numericScore > 0)
					numericScore -= 50;
					tempAnimations.add(new TempAnimation(tempAnimations, bloodAnimationBmp, 5, 4, 2, bloodcells.get(i).getXCenter() + 40, bloodcells.get(i).getYCenter()));
				}
			}
			
			// Drawn from the end of the list back, so the newest effect is drawn first and the
			// oldest ends up on top.
			for(int i = tempAnimations.size() - 1; i >= 0; i--){
				tempAnimations.get(i).Draw(canvas);
			}
			
			// Sizes go back to 80 every frame because the counters below shrink them to 40.
			strokePaint.setTextSize(80);
			textPaint.setTextSize(80);
			
			// Outline, white fill, then outline again, so the black edge lies over the fill.
			canvas.drawText(String.valueOf((int)numericScore), 730, 60, strokePaint);
			canvas.drawText(String.valueOf((int)numericScore), 730, 60, textPaint);
			canvas.drawText(String.valueOf((int)numericScore), 730, 60, strokePaint);
			
			// Countdown from 180 seconds: at 65 seconds elapsed, 115 remain and the clock shows
			// 1:55; under ten seconds a zero is padded, so 5 remaining shows 0:05.
			int secs = (int) (180 - seconds) % 60;
			int mins = (int) (180 - seconds) / 60;
			if(secs < 10){
				canvas.drawText(mins + ":0" + secs , 70, 450, strokePaint);
				canvas.drawText(mins + ":0" + secs, 70, 450, textPaint);
				canvas.drawText(mins + ":0" + secs, 70, 450, strokePaint);
			}
			else{
				canvas.drawText(mins + ":" + secs , 70, 450, strokePaint);
				canvas.drawText(mins + ":" + secs, 70, 450, textPaint);
				canvas.drawText(mins + ":" + secs, 70, 450, strokePaint);
			}
			strokePaint.setTextSize(40);
			textPaint.setTextSize(40);
			
			// Green, blue and purple counts are stacked at y 30, 60 and 90.
			canvas.drawText(String.valueOf(greenBacteriaScore), 60, 60/2, strokePaint);
			canvas.drawText(String.valueOf(greenBacteriaScore), 60, 60/2, textPaint);
			canvas.drawText(String.valueOf(greenBacteriaScore), 60, 60/2, strokePaint);
			
			canvas.drawText(String.valueOf(blueBacteriaScore), 60,  60, strokePaint);
			canvas.drawText(String.valueOf(blueBacteriaScore), 60,  60, textPaint);
			canvas.drawText(String.valueOf(blueBacteriaScore), 60,  60, strokePaint);
			
			canvas.drawText(String.valueOf(purpleBacteriaScore), 60, 60 + (60/2), strokePaint);
			canvas.drawText(String.valueOf(purpleBacteriaScore), 60, 60 + (60/2), textPaint);
			canvas.drawText(String.valueOf(purpleBacteriaScore), 60, 60 + (60/2), strokePaint);			
			
			// At the time limit the score picks the second argument of nextLevel: 7500 and up
			// gives 3, 6000 and up gives 2, 3750 and up gives 1. For example, 6500 calls
			// nextLevel(2, 2, 6500). A lower score ends the run as game over.
			if(seconds >= 180){
				if(numericScore >= 7500){					
					view.nextLevel(2, 3, (int)numericScore);
					return;
				}
				else if(numericScore >= 6000){	
					view.nextLevel(2, 2, (int)numericScore);
					return;
				}
				else if(numericScore >= 3750){				
					view.nextLevel(2, 1, (int)numericScore);
					return;
				}
				gameover = true;
				GameOverAnimation();				
			}
		}
	}

	/**
	 * Draws the border bitmap split at kidneyBgCurrentX so it wraps. With a 1600-wide bitmap and
	 * offset 600, columns 600 to 1600 go to x 0 to 1000 and columns 0 to 600 go to x 1000 to 1600,
	 * all at bitmap size.
	 */
	private void updateBorderBackground(Canvas canvas) {
		Rect src = new Rect(kidneyBgCurrentX, 0, backgroundBmp.getWidth(), backgroundBmp.getHeight());
		Rect src2 = new Rect(0, 0, kidneyBgCurrentX, backgroundBmp.getHeight());
		
		Rect dst = new Rect(0, 0, backgroundBmp.getWidth() - kidneyBgCurrentX, backgroundBmp.getHeight());
		Rect dst2 = new Rect( backgroundBmp.getWidth() - kidneyBgCurrentX, 0, backgroundBmp.getWidth(), backgroundBmp.getHeight());
		
		canvas.drawBitmap(backgroundBmp, src, dst, null);
		canvas.drawBitmap(backgroundBmp, src2, dst2, null);
		
		kidneyBgCurrentX += bgSpeed;
		// The offset resets only after passing the width, so for one frame it can equal the width,
		// and then the second rect covers the whole bitmap.
		if(kidneyBgCurrentX > backgroundBmp.getWidth())
		kidneyBgCurrentX = 0;
	}
	
	/**
	 * Same wrap as the border, but for the inner background with its own offset and speed 5; it is
	 * drawn first so the border lies over it.
	 */
	private void updateKidneyBg(Canvas canvas) {
		Rect src = new Rect(currentX, 0, background2Bmp.getWidth(), background2Bmp.getHeight());
		Rect src2 = new Rect(0, 0, currentX, background2Bmp.getHeight());
		
		Rect dst = new Rect(0, 0, background2Bmp.getWidth() - currentX, background2Bmp.getHeight());
		Rect dst2 = new Rect( background2Bmp.getWidth() - currentX, 0, background2Bmp.getWidth(), background2Bmp.getHeight());
		
		canvas.drawBitmap(background2Bmp, src, dst, null);
		canvas.drawBitmap(background2Bmp, src2, dst2, null);
		
		currentX += kidneyBgSpeed;
		if(currentX > background2Bmp.getWidth())
		currentX = 0;
	}
	
	/**
	 * Starts the crash on the first call and ends the run on a later call. The crash drops 5 px,
	 * and the game can only end on frames where a collision or the time-out calls this again.
	 */
	private void GameOverAnimation(){
		if(!gameOverAnimationStarted){
			gameOverAnimationStarted = true;
			// Crash effect at x 80, the pill's fixed column, at the pill's current y.
			pillCrashAnimation = new TempAnimation(tempAnimations, pillCrashBmp, 4, 2, 3, 80, pill.getCurrentY()); 
			tempAnimations.add(pillCrashAnimation);
			pill.kill();
		}
		PALog.d("GameOver", "in Game Over");
		if(pillCrashAnimation != null)
		pillCrashAnimation.SetY(pillCrashAnimation.GetY() + 5);
		// The time-out path sets gameover before calling, so it skips the crash animation and ends
		// immediately. The view's pause then keeps a later call in the same frame from ending again.
		if(!paused && ((gameOverAnimationStarted && pillCrashAnimation.getLifetime() <= 0) || gameover)){
			gameover = true;
			view.pause();
			// When ObjectiveActivity.isPocketArena is set, the score goes to PAManager instead of
			// dialog 3.
			if(ObjectiveActivity.isPocketArena){
				PAManager.getInstance().submitScore((Activity)view.getContext(), (int)numericScore);
				PAManager.saveScore(view.getContext(), (int)numericScore);
			}
			else
				((Activity)view.getContext()).showDialog(3);
			// The players are stopped here but not released; recycle releases them.
			mp.stop();
			mpScoreAccumulation.stop();
			hitObstacleSound.stop();
		}
	}
	
	/**
	 * Releases the players, recycles the bitmaps and nulls most fields. onDraw, pause, resume,
	 * mute and applySettings use these fields with no null checks, so calling them afterwards
	 * throws a NullPointerException.
	 */
	public void recycle(){
		mp.release();
		mp = null;
		mpScoreAccumulation.release();
		mpScoreAccumulation = null;
		hitObstacleSound.release();
		hitObstacleSound = null;
		
		view = null;
		
		if(backgroundBmp != null)
		backgroundBmp.recycle();
		backgroundBmp = null;
		
		if(background2Bmp != null)
			background2Bmp.recycle();
		background2Bmp = null;
		
		if(tempAnimations != null){
							// Each entry is recycled before the list is cleared.
							for(int i = 0; i < tempAnimations.size(); i++)
							tempAnimations.get(i).recycle();
							tempAnimations.clear();
		}
		tempAnimations = null;
		
		if(obstacles != null){
							for(int i = 0; i < obstacles.size(); i++){
								obstacles.get(i).recycle();
							}
							obstacles.clear();
		}
		obstacles = null;
		
		if(pill != null)
			pill.recycle();
		 pill = null;
		
		if(bacterias != null){
								for(int i = 0; i < bacterias.size(); i++){
									bacterias.get(i).recycle();
								}
								bacterias.clear();
		}
		bacterias = null;
		
		if(bloodcells != null){
								for(int i = 0; i < bloodcells.size(); i++){
									bloodcells.get(i).recycle();
								}
								bloodcells.clear();
		}
		bloodcells = null;
		
		if(strokePaint != null)
		strokePaint.reset();
		strokePaint = null;
		
		if(blueBacteria != null)
			blueBacteria.recycle();
		blueBacteria = null;
		
		if(purpleBacteria != null)
			purpleBacteria.recycle();
		purpleBacteria = null;
		
		if(greenBacteria != null)
			greenBacteria.recycle();
		greenBacteria = null;
		
		
		if(bluebacteriaAnimatoion != null)
			bluebacteriaAnimatoion.recycle();
		bluebacteriaAnimatoion = null;
		
		if(greenBacteriaAnimation != null)
			greenBacteriaAnimation.recycle();
		greenBacteriaAnimation = null;
		
		if(purpleBacteriaAnimation != null)
			purpleBacteriaAnimation.recycle();
		purpleBacteriaAnimation = null;
		
		if(obstacle1Bmp != null)
			obstacle1Bmp.recycle();
		obstacle1Bmp = null;
		
		if(obstacle3Bmp != null)
			obstacle3Bmp.recycle();
		obstacle3Bmp = null;
		
		if(bloodAnimationBmp != null)
			bloodAnimationBmp.recycle();
		bloodAnimationBmp = null;
		
		if(bloodCellBmp != null)
			bloodCellBmp.recycle();
		bloodCellBmp = null;
		
		if(bacteriasBmp != null)
			bacteriasBmp.recycle();
		bacteriasBmp = null;
		
		if(pillCrashBmp != null)
			pillCrashBmp.recycle();
		pillCrashBmp = null;
		
		if(pillCrashAnimation != null)
			pillCrashAnimation.recycle();
		pillCrashAnimation = null;
		
		replayRect = null;
		homeRect = null;
		
		if(pauseButtonBmp != null)
			pauseButtonBmp.recycle();
		pauseRect = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touch coordinates are compared as given against the 800x480 rects.
		int eventX = (int) event.getX();
		int eventY = (int) event.getY();
		// if game over
		if(gameover){
			if(replayRect != null)
			if(replayRect.contains(eventX, eventY)){
				Intent intent =new Intent(view.getContext(), TelleFenActivity.class);
				intent.putExtra("Level", 2);
				PALog.v("play level again", "occured");
				((Activity)view.getContext()).finish();
				view.getContext().startActivity(intent);
				
				
			}
			if(homeRect != null)
			if(homeRect.contains(eventX, eventY)){
				Intent intent =new Intent(view.getContext(), SelectLevelActivity.class);
				intent.putExtra("Level", 2);
				Activity activity = (Activity)view.getContext();
				activity.finish();
				view.getContext().startActivity(intent);
			}
			return false;
		}
		else
	    // Touch to recognize the screen tap     
		if(pauseRect != null && pauseRect.contains(eventX, eventY) && event.getAction() == MotionEvent.ACTION_DOWN ){
			// Pause reacts only to a press: it pauses the view and shows dialog 1.
			view.pause();
			((Activity)view.getContext()).showDialog(1);
			return false;
		}
		else{
		    // A press and a release steer the pill through onTouch(true) and onTouch(false).
		    // Returning true keeps the view receiving the rest of the gesture, including
		    // ACTION_UP.
		    if(event.getAction() == MotionEvent.ACTION_DOWN)
		    pill.onTouch(true);
		    if(event.getAction() == MotionEvent.ACTION_UP)
		    pill.onTouch(false);
		    
		    return true;
		}
	}
	
	public void pause(){
		// The paused guard makes repeated calls do nothing; onDraw skips whole frames while
		// paused.
		if(!paused){
			paused = true;
			mp.pause();
			if(mpScoreAccumulation.isPlaying())
			mpScoreAccumulation.pause();
			if(hitObstacleSound.isPlaying())
			hitObstacleSound.pause();
		}
	}
	
	public void resume(){
		if(paused){
			paused = false;
			// Resetting lastTime drops the paused span. Otherwise, after a 10 s pause the next
			// frame would add 10000 ms, which is 50 points and 10 s off the clock.
			lastTime = System.currentTimeMillis();
			mp.start();
			if(mpScoreAccumulation.isPlaying())
			mpScoreAccumulation.start();
			if(hitObstacleSound.isPlaying())
			hitObstacleSound.start();
		}
	}

	/**
	 * Toggles all three players between silent and full volume; unmuting sets 1 and not the levels
	 * from applySettings.
	 */
	public void mute(){
		if(!muted){
			//mute
			mp.setVolume(0, 0);
			mpScoreAccumulation.setVolume(0, 0);
			hitObstacleSound.setVolume(0, 0);
			muted = true;
		}
		else{
			//return sound
			mp.setVolume(1, 1);
			mpScoreAccumulation.setVolume(1, 1);
			hitObstacleSound.setVolume(1, 1);
			muted = false;
		}
		
	}
	
	/**
	 * sound sets the music volume and fx sets both effect players; the values are cast to float
	 * and passed straight to setVolume.
	 */
	public void applySettings(double sound, double fx){
		mp.pause();
		mp.setVolume((float)sound, (float)sound);
		mp.start();
		PALog.v("kidneylevel", "updated sound volume = " + sound);
		mpScoreAccumulation.setVolume((float)fx, (float)fx);
		hitObstacleSound.setVolume((float)fx, (float)fx);
	}

	/**
	 * True once the run has ended, by time-out or after the crash; onTouch then responds only to
	 * the replay and home rects.
	 */
	public boolean isGameOver() {
		return gameover;
	}

}
