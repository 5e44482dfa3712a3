/*
 * Runs one timed side-scrolling level in which a pill moves through a brain scene past obstacles,
 * T-cells, fat plaques and two animated neurons, drawing a whole frame on each onDraw call. The
 * constructor loads the bitmaps and sounds, places the first objects ahead of the screen and
 * starts the music. Each frame adds elapsed time to the score and clock, draws the scrolling
 * layers, tests the pill against every object and the border walls, and then draws the HUD text.
 * T-cell hits raise the speed of every object, and fat-plaque hits reset it. Touching the blue
 * neuron adds to the neuron count, and reaching ten ends the level with a star rating. The pause,
 * resume, mute and settings methods act on the shared MediaPlayers, and recycle frees everything
 * at the end.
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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterio.pa.PALog;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers itself as the view's touch listener in the constructor, so taps on the game view
 * arrive in onTouch while this level is active.
 */
public class BrainLevel implements View.OnTouchListener{

	private ArrayList<Cells> fatPlaques=new ArrayList<Cells>();
	private ArrayList<Cells> upObstacles=new ArrayList<Cells>();
	private ArrayList<Cells> downObstacles=new ArrayList<Cells>();
	private ArrayList<Cells> tcells=new ArrayList<Cells>();
	private ArrayList<Animation> animatedNeurons=new ArrayList<Animation>();
	/**
	 * A copy-on-write list can change while a loop walks it, and each TempAnimation is given this
	 * list when it is built.
	 */
	private CopyOnWriteArrayList<TempAnimation> tempAnimations=new CopyOnWriteArrayList<TempAnimation>();
	
	private GameView view;
	private PillSprite pill;
	/**
	 * Current x position of each animated neuron, by index; onDraw lowers each one by the neuron's
	 * speed every frame.
	 */
	private int[] animatedNeuronsMover;

	private long startTime;
	private long passedTime;
	private boolean gameOver;
	/**
	 * Score points added per second of play; raised by T-cell hits and reset by fat-plaque hits.
	 */
	private int scorePerSecond=initialScorePerSecond;
	/**
	 * Scroll offset into the border bitmap, advanced by bgSpeed each frame and wrapped to zero
	 * past the bitmap width.
	 */
	private int currentX;
	/**
	 * Scroll offset of the brain background, advanced by brainBgSpeed and wrapped past the view
	 * width; it is also used to pick the border column checked for wall hits.
	 */
	private int brainBgcurrentX;
	private boolean muted;
	/**
	 * Milliseconds of play counted by onDraw; paused time is left out because resume resets
	 * lastTime.
	 */
	private long totalColapsedTime;
	private Rect replayRect;
	private Rect homeRect;
	private MediaPlayer mpHitFat;
	private MediaPlayer mphitTCell;
	private MediaPlayer mpTriggerNeuron;
	private MediaPlayer mpScoreAccumulation;
	private MediaPlayer hitObstacleSound;
	/**
	 * Time stamp of the previous frame, used to measure the frame's duration for both score and
	 * clock.
	 */
	private long lastTime;
	
	//constants
	private static final int secondStarLimit = 120;
	/**
	 * Second counts that set the star rating once ten neurons are scored: up to 60 s gives three
	 * stars, 61 to 120 gives two, and more gives one.
	 */
	private static final int firstStarLimit = 60;
	/**
	 * Length of the level in seconds; the on-screen clock counts down from it, and zero ends the
	 * game.
	 */
	private static final int thirdStarLimit = 180;
	/**
	 * Gap in pixels between successive objects laid out by the constructor.
	 */
	private static final int spaceBetweenObjects = 400;
	private static final int textHight = 80;
	private static final int neuronSpace = 2050;
	private static final int resolutionWidth = 800;
	private static final int resolutionHight = 480;
	private static final int objectsNumber = 4;
	private static final double scoreIncreaseFactor = 1.6;
	private static final double speedIncreaseFactor = 0.7;
	/**
	 * Passed to setSpace on every cell the factory methods create.
	 */
	private static final int lifeCycle=1600;
	private static final int initialGameSpeed = 10;
	private static final int totalStars = 3;
	/**
	 * Location codes for createObstacle: up puts an obstacle at y 100 and down puts it at y 350.
	 */
	private static final int up = 1;
	private static final int down = 0;
	private static final int initialScorePerSecond = 5;
	
	//game state
	private int currentDistance;
	/**
	 * Set when the pill touches the red neuron; while set, updateBrainBg shakes the background up
	 * and down and then clears it.
	 */
	private boolean shocking;
	/**
	 * Vertical offset of the background during a shake, stepped by 12 pixels per frame between
	 * about -60 and 60.
	 */
	private int yShocking;
	private boolean upShocking;
	private double numericScore;
	private int neuronScore;
	private TextView neuronScoreText;
	/**
	 * Star rating passed to nextLevel; it starts at the full three.
	 */
	private int StarScore;
	private int brainBgSpeed;
	private int bgSpeed;
	private boolean gameOverAnimationStarted=false;
	
	//resources
	private Bitmap fatPlaqueAnimationBmp;
	private Bitmap neuronIconBmp;
	private Bitmap pauseButtonBmp;
	private Bitmap borderBg;
	private Bitmap bluebg;
	private Bitmap brainBg ;
	private Bitmap redtoBlueAnimationBmp;
	private Bitmap blueNeuronAnimationBmp;
	private Bitmap bluetoRedAnimation;
	private Bitmap RedNeuronAnimationBmp;
	private Bitmap tcellAnimationBmp;
	private Bitmap flippedNeuronBmp ;
	private Animation explosionAnimation;
	private Bitmap virusBmp;
	private MediaPlayer brainlevelmusic;
	private Bitmap pillCrashBmp;
	private TempAnimation pillCrashAnimation;
	private Paint strokePaint;
    private Paint textPaint;
    private Rect pauseRect;
   
    
	/**
	 * Loads every bitmap and sound the level uses, builds the outlined text paints, lays out the
	 * opening objects ahead of the pill and starts the looping music. The two timestamps are set
	 * last so the first frame measures a small interval.
	 */
	public BrainLevel(GameView myView) {
        
		
		Runtime.getRuntime().gc();
		System.gc(); 
        view =myView;
        pill=new PillSprite(view);

        gameOver=false;
        muted=false;
        totalColapsedTime=0;
    	replayRect=new Rect(150, 342, 305, 467);
    	homeRect=new Rect(515, 305, 670, 430);
    	
		mphitTCell=MediaPlayer.create(view.getContext(), R.raw.hiting_t_cell);
		mpHitFat=MediaPlayer.create(view.getContext(), R.raw.hitingfatplague);
    	mpScoreAccumulation=MediaPlayer.create(view.getContext(), R.raw.score_accumulation);
    	hitObstacleSound=MediaPlayer.create(view.getContext(), R.raw.hitting_obsticles);
    	mpTriggerNeuron=MediaPlayer.create(view.getContext(), R.raw.triger_neurons);

		currentDistance=0;
		shocking=false;
		yShocking=0;
		upShocking=true;
		numericScore=0;
		neuronScore=0;
		view.setOnTouchListener(this);
		Typeface font = Typeface.createFromAsset(view.getContext().getAssets(),"font/gooddog.otf");

        // Score and clock text are drawn with this outline paint and the white textPaint at the
        // same spot, giving white digits with a black edge.
        strokePaint = new Paint();
        strokePaint.setARGB(255, 0, 0, 0);
        strokePaint.setTextAlign(Paint.Align.CENTER);
        strokePaint.setTextSize(80);
        strokePaint.setTypeface(font);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2f);

        textPaint = new Paint();
        textPaint.setARGB(255, 255, 255, 255);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(80);
        textPaint.setTypeface(font);
        textPaint.setShadowLayer(3f, 0, 0, Color.BLACK);
        
    	// This TextView and its layout params are only configured here, and onDraw draws the
    	// neuron count straight onto the canvas.
    	LinearLayout.LayoutParams scoreTxtParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	scoreTxtParam.setMargins(-800, 400, 0, 0);
    	neuronScoreText = new TextView(view.getContext()); 
		neuronScoreText.setTypeface(font);
		neuronScoreText.setWidth(80);
		neuronScoreText.setTextSize(50);
		neuronScoreText.setVisibility(View.VISIBLE);
		neuronScoreText.setTextColor(Color.WHITE);
		neuronScoreText.setGravity(Gravity.LEFT);

		// Star rating starts at the full count, and the speeds start at their base values.
		StarScore=totalStars;
		brainBgSpeed=5;
		bgSpeed=initialGameSpeed;

		//load the bitmaps
		borderBg=BitmapFactory.decodeResource(view.getResources(), R.drawable.prine2);
		fatPlaqueAnimationBmp=BitmapFactory.decodeResource(view.getResources(), R.drawable.fatplague);
		Bitmap fatPlaqueBmp=BitmapFactory.decodeResource(view.getResources(), R.drawable.fat_plaque);
		Bitmap tcellBmp=BitmapFactory.decodeResource(view.getResources(), R.drawable.tcell);
		Bitmap obstaclBmp=BitmapFactory.decodeResource(view.getResources(), R.drawable.ob_brain1);
		neuronIconBmp=BitmapFactory.decodeResource(view.getResources(), R.drawable.neuronimage);
		pauseButtonBmp=BitmapFactory.decodeResource(view.getResources(), R.drawable.pause_button);
		
		brainlevelmusic=MediaPlayer.create(view.getContext(), R.raw.brainlevelmusic);
		brainlevelmusic.setLooping(true);

		blueNeuronAnimationBmp=BitmapFactory.decodeResource(view.getResources(), R.drawable.neuron_blue);
		RedNeuronAnimationBmp=BitmapFactory.decodeResource(view.getResources(), R.drawable.neuron_red);
		redtoBlueAnimationBmp=BitmapFactory.decodeResource(view.getResources(), R.drawable.redtoblue);
		bluetoRedAnimation=BitmapFactory.decodeResource(view.getResources(), R.drawable.bluetored);
		tcellAnimationBmp=BitmapFactory.decodeResource(view.getResources(), R.drawable.tcellanimation);
		bluebg=BitmapFactory.decodeResource(view.getResources(), R.drawable.bluebg1);
		brainBg=BitmapFactory.decodeResource(view.getResources(), R.drawable.prine);
		
		// Hit area is placed in the 800x480 layout, and the button is drawn there at each frame.
		pauseRect=new Rect(resolutionWidth-pauseButtonBmp.getWidth()-40,resolutionHight-pauseButtonBmp.getHeight()-20, 760,460);

		
		// Index 0 becomes the blue neuron and index 1 the red one, and onDraw relies on this order
		// to decide what a touch does.
		for(int i=0;i<2;i++)
			animatedNeurons.add(createAnimatedNeurons(i));
		
		// Objects start 1000 pixels out and step by 400: the first pass puts the obstacle pair at
		// 1400, a T-cell at 1800 and a fat plaque at 2200, and the second pass puts them at 2600,
		// 3000 and 3400.
		int distance=1000;
		for(int i=0; i<2; i++){
			distance+=spaceBetweenObjects;
			upObstacles.add(createObstacle(upObstacles,distance, up));
			upObstacles.get(i).setBitmap(obstaclBmp);
			downObstacles.add(createObstacle(downObstacles, distance, down));
			downObstacles.get(i).setBitmap(obstaclBmp);
			distance+=spaceBetweenObjects;
			tcells.add(createTCell(distance));
			tcells.get(i).setBitmap(tcellBmp);
			distance+=spaceBetweenObjects;
			fatPlaques.add(createFatPlaque(distance));
			fatPlaques.get(i).setBitmap(fatPlaqueBmp);
		}
		
		startTime=System.currentTimeMillis();
		
		// Neurons are spaced 2050 pixels apart, so the blue one starts at x 2050 and the red one
		// at 4100.
		animatedNeuronsMover = new int[animatedNeurons.size()];
		int position=0;
		for(int i=0;i<animatedNeurons.size(); i++){
			position += neuronSpace;
			animatedNeuronsMover[i] = position;
		}
		
		Runtime.getRuntime().gc();
		System.gc();
		currentX=0;
		brainBgcurrentX=0;
		// The start times are set again after the loading above so the first frame does not count
		// the loading time.
		startTime=System.currentTimeMillis();
		lastTime=System.currentTimeMillis();
		pillCrashBmp=BitmapFactory.decodeResource(view.getResources(), R.drawable.billdeath);

		brainlevelmusic.start();
	}
	
	/**
	 * Builds neuron i from the blue sheet when i is even and from the red sheet when i is odd,
	 * moving at twice the brain background speed (10 at start).
	 */
	private Animation createAnimatedNeurons(int i){
		Animation neuron;
    	if(i%2==0){ //add blue neurons first then red
    		neuron=new Animation(blueNeuronAnimationBmp, 5, 4, 3);
    	}else{
    		neuron=new Animation(RedNeuronAnimationBmp, 5, 4, 3);
    	}
    	neuron.setSpeed(brainBgSpeed*2);
		return neuron;
	}

	
	/**
	 * Fat plaques always sit at y 350, scrolling at the brain background speed.
	 */
	private Cells createFatPlaque(float startXPosition){
		int yPosition = 350;
		Cells cell=new Cells(view, fatPlaques, brainBgSpeed, startXPosition, yPosition);

		cell.setSpace(lifeCycle);

		return cell;
	}

	private Cells createTCell(float startXPosition){
		// Random y from 140 to 309 inclusive.
		int yPosition = new Random().nextInt(170)+140;
		Cells cell=new Cells(view, tcells, brainBgSpeed, startXPosition, yPosition);
		cell.setSpace(lifeCycle);
		return cell;
	}
	
	/**
	 * Any location other than up or down leaves the obstacle at y 0.
	 */
	private Cells createObstacle(ArrayList<Cells> array,float startXPosition, int location){
		int yPosition=0;
		if(location==up)
			yPosition = 100;
		else if(location==down)
			yPosition = 350;

		Cells obstacle=new Cells(view, array, brainBgSpeed, startXPosition, yPosition);
		obstacle.setSpace(lifeCycle);
		return obstacle;
	}
	 

	/**
	 * Draws one frame and advances the game, returning at once when the game is over or paused.
	 * The level is won when the neuron count reaches ten; otherwise the frame draws and tests in
	 * order: background, obstacles, border, HUD icons, pill, plaques, T-cells, speed changes, wall
	 * check, neurons, short animations and text.
	 */
	public void onDraw(Canvas c){
		if(gameOver || paused ){
			return;
		}

        // Frame time in milliseconds: a 40 ms frame at 5 points per second adds 40*5/1000 = 0.2 to
        // the score.
        passedTime =System.currentTimeMillis()-lastTime;
        PALog.v("Brain Level ", "Passed Time = " + passedTime);
        numericScore +=  ((double)passedTime*scorePerSecond)/1000; //in seconds
        lastTime=System.currentTimeMillis();

		totalColapsedTime=totalColapsedTime+passedTime;
		
		// Whole seconds played, used for both the star rating and the countdown.
		long seconds = totalColapsedTime/1000;
		// The star tests run highest limit first, so 130 s gives one star, 90 s gives two and 45 s
		// gives three. Each calls nextLevel with level number 4 and the score cut to an int.
		if(seconds>secondStarLimit && neuronScore==10){
			StarScore=1;
			view.nextLevel(4,StarScore,(int)numericScore);
		}
		else if(seconds>firstStarLimit && neuronScore==10){
			StarScore=2;
			view.nextLevel(4,StarScore,(int)numericScore);
		}
		else if(seconds<=firstStarLimit && neuronScore==10){
			StarScore=totalStars;
			view.nextLevel(4,StarScore,(int)numericScore);
		}
		else{
			// White fill first, then the blue backdrop, then the scrolling brain layer on top.
			c.drawColor(Color.WHITE);
			c.drawBitmap(bluebg, 0, 0, null);
		
			updateBrainBg(c);

			// Up obstacles are drawn before their hit test, while down obstacles are tested before
			// they are drawn.
			for(int i=0; i<upObstacles.size();i++){
				upObstacles.get(i).onDraw(c,i);
				if(upObstacles.get(i).getRect().intersect(pill.getRect())){
					GameOverAnimation();
					hitObstacleSound.start();
				}
			}
			for(int i=0; i<downObstacles.size();i++){
				if(downObstacles.get(i).getRect().intersect(pill.getRect())){
					GameOverAnimation();
					hitObstacleSound.start();
				}
				downObstacles.get(i).onDraw(c,i);
				// Once a down obstacle has scrolled past, it is given the second obstacle image
				// and moved 200 pixels one way or the other, chosen at random, before it comes
				// around again.
				if(downObstacles.get(i).passed){
					downObstacles.get(i).passed=false;
					Random rand=new Random();
					Bitmap obstacle2Bmp=BitmapFactory.decodeResource(view.getResources(), R.drawable.ob_brain2);
					downObstacles.get(i).setBitmap(obstacle2Bmp);
					
					// nextBoolean picks the direction: true moves the obstacle 200 pixels left and
					// false moves it 200 pixels right.
					if((rand.nextBoolean())){
						downObstacles.get(i).changeXPosition(-200);
						}
					else{
						downObstacles.get(i).changeXPosition(200);	
					}
				}
			}

			updateBorderBackground(c);
			
			c.drawBitmap(neuronIconBmp, 5, 5, null);
			c.drawBitmap(pauseButtonBmp, pauseRect.left, pauseRect.top, null);

			if(!gameOverAnimationStarted)
				pill.onDraw(c);

			for(int i=0; i<fatPlaques.size();i++){
				fatPlaques.get(i).onDraw(c,i);
			}

			for(int i=0; i<tcells.size();i++){
				tcells.get(i).onDraw(c,i);
				// A T-cell that has scrolled past gets a new random y from 140 to 309, so each
				// pass comes at a different height.
				if(tcells.get(i).passed){
					tcells.get(i).passed=false;
					Random rand=new Random();
					int yPosition = rand.nextInt(170)+140;
					tcells.get(i).setFixedCenterY(yPosition);
				}
			}

			// Only visible T-cells count, and a hit hides the cell so the same cell cannot trigger
			// twice while it overlaps the pill.
			for(int i=0; i<tcells.size();i++){
				if(pill.getRect().intersect(tcells.get(i).getRect()) && tcells.get(i).IsVisible()){
					mphitTCell.start();
					tempAnimations.add(new TempAnimation(tempAnimations,tcellAnimationBmp ,5,4,2, tcells.get(i).getXCenter(), tcells.get(i).getYCenter()));
					tcells.get(i).setVisible(false);

					//speed up the game logic
					if(bgSpeed<20){
						// Each hit below speed 20 adds 7 (10*0.7) to both scroll speeds and 8
						// (5*1.6) points per second. From the start, one hit gives bgSpeed 17,
						// brainBgSpeed 12 and 13 points per second, and a second hit gives 24, 19
						// and 21. No more raises follow, because 24 is not below 20.
						bgSpeed+=initialGameSpeed*speedIncreaseFactor;
						brainBgSpeed+=initialGameSpeed*speedIncreaseFactor;
						scorePerSecond+=initialScorePerSecond*scoreIncreaseFactor;

						//update all objects velocity
						for(int j=0;j<upObstacles.size(); j++){
							upObstacles.get(j).setSpeed(bgSpeed);
						}
						for(int j=0;j<downObstacles.size(); j++){
							downObstacles.get(j).setSpeed(bgSpeed);
						}
						for(int j=0;j<tcells.size(); j++){
							tcells.get(j).setSpeed(bgSpeed);
						}
						for(int j=0;j<fatPlaques.size(); j++){
							fatPlaques.get(j).setSpeed(bgSpeed);
						}
						for(int j=0;j<animatedNeurons.size(); j++){
							animatedNeurons.get(j).setSpeed(bgSpeed);
						}
						for(int j=0;j<tempAnimations.size(); j++){
							tempAnimations.get(j).setSpeed(bgSpeed);
						}
					}
				}
			}

			for(int i=0; i<fatPlaques.size();i++){
				// A fat-plaque hit plays a burst 100 pixels ahead of the plaque, at a fixed speed
				// of 6, and hides the plaque.
				if(pill.getRect().intersect(fatPlaques.get(i).getRect()) && fatPlaques.get(i).IsVisible()){
					mpHitFat.start();
					tempAnimations.add(new TempAnimation(tempAnimations,fatPlaqueAnimationBmp ,4,4,3
							,fatPlaques.get(i).getXCenter()+100, fatPlaques.get(i).getYCenter()));
					// Applies to the burst just added, which is the last element of the list.
					tempAnimations.get(tempAnimations.size()-1).setSpeed(6);
					fatPlaques.get(i).setVisible(false);
					//speed down the game
					if(bgSpeed>initialGameSpeed){
						bgSpeed=initialGameSpeed;
						brainBgSpeed=5;  //brainBg has its own speed factor
						scorePerSecond=initialScorePerSecond;
						//update all objects velocity
						for(int j=0;j<upObstacles.size(); j++)
							upObstacles.get(j).setSpeed(bgSpeed);
						
						for(int j=0;j<downObstacles.size(); j++)
							downObstacles.get(j).setSpeed(bgSpeed);
						
						for(int j=0;j<tcells.size(); j++)
							tcells.get(j).setSpeed(bgSpeed);
						
						for(int j=0;j<fatPlaques.size(); j++)
							fatPlaques.get(j).setSpeed(bgSpeed);
						
						for(int j=0;j<animatedNeurons.size(); j++)
							animatedNeurons.get(j).setSpeed(bgSpeed);
						
						for(int j=0;j<tempAnimations.size(); j++)
							tempAnimations.get(j).setSpeed(bgSpeed);
					}
				}
			}

			//check if it hit a blockage (obstacle)
			for(int i=0; i<upObstacles.size();i++){
				// The obstacle hit test runs again after the cells have moved this frame.
				if(pill.getRect().intersect(upObstacles.get(i).getRect())){
					GameOverAnimation();
					hitObstacleSound.start();
				}
			}

			for(int i=0; i<downObstacles.size();i++){
				if(pill.getRect().intersect(downObstacles.get(i).getRect())){
					GameOverAnimation();
					hitObstacleSound.start();
				}
			}

			//check the border pixels at the pill: a wall ends the game, as in the other levels
			int pillCurrentX=(brainBgcurrentX + 80) % (borderBg.getWidth());
			// Both alphas start at 0, so if getPixel throws (for example when the pill's y is
			// outside the bitmap), no wall is detected.
			int alphaUp=0,alphaDown=0;
			try{
				alphaUp=Color.alpha(borderBg.getPixel(pillCurrentX, pill.getCurrentY()));
				alphaDown=Color.alpha(borderBg.getPixel(pillCurrentX, pill.getCurrentY()+pill.getheight()/2));
			}catch(Exception e){}
			// Any non-transparent border pixel at the pill's top or its middle counts as a wall
			// hit.
			if(alphaUp!=0 || alphaDown!=0)
				GameOverAnimation();

		
			for(int i=0; i<animatedNeurons.size();i++){
				// Neurons move by their own speed; it starts at twice the brain background speed
				// and is set to bgSpeed on each speed change.
				animatedNeuronsMover[i] -= animatedNeurons.get(i).getSpeed();
				int x = animatedNeuronsMover[i];

				int y=320;
				
				animatedNeurons.get(i).onDraw(c,x,y);
				// A neuron that has scrolled past is moved to 2050 pixels beyond whichever neuron
				// is farthest right. It gets its original colour back and its touch and passed
				// flags are cleared, so it can score again.
				if(animatedNeurons.get(i).passed){
					// Starts one past the last index, but with at least one neuron and far at
					// Integer.MIN_VALUE the loop always replaces it.
					int farestObjectIndex=animatedNeurons.size();
					int far=Integer.MIN_VALUE;
					for(int j=0;j<animatedNeurons.size();j++){
						if(animatedNeurons.get(j).getXCenter()>far){
							far=animatedNeurons.get(j).getXCenter();
							farestObjectIndex=j;
						}
					}
					animatedNeuronsMover[i]=animatedNeurons.get(farestObjectIndex).getXCenter()+neuronSpace;
					if(i==0) animatedNeurons.get(i).setBitmap(blueNeuronAnimationBmp);
					else animatedNeurons.get(i).setBitmap(RedNeuronAnimationBmp);
					animatedNeurons.get(i).passed=false;
					animatedNeurons.get(i).alreadyTouched=false;
					animatedNeurons.get(i).setFlippedBitmap(true);
				}
			}
			
			// Each neuron fires once per pass: alreadyTouched blocks repeats until the neuron
			// scrolls past and is reset.
			for(int i=animatedNeurons.size()-1;i>=0;i--){
				if(pill.getRect().intersect(animatedNeurons.get(i).getRect()) && !animatedNeurons.get(i).alreadyTouched){
					mpTriggerNeuron.start();
					animatedNeurons.get(i).alreadyTouched=true;
					animatedNeurons.get(i).setBitmap(RedNeuronAnimationBmp);
					// The blue neuron (index 0) adds one to the neuron count and plays the score
					// sound. The red one starts the background shake and reverses the pill's
					// gravity.
					if(i==0){ 
						mpScoreAccumulation.start();
						neuronScore=neuronScore+1;
						animatedNeurons.get(i).setBitmap(RedNeuronAnimationBmp);
						tempAnimations.add(new TempAnimation(tempAnimations,bluetoRedAnimation ,5,3,1, animatedNeurons.get(i).getXCenter(), animatedNeurons.get(i).getYCenter()));
					}else{
						animatedNeurons.get(i).setBitmap(blueNeuronAnimationBmp);
						tempAnimations.add(new TempAnimation(tempAnimations,redtoBlueAnimationBmp,5,3,1, animatedNeurons.get(i).getXCenter(), animatedNeurons.get(i).getYCenter()));
						shocking=true;
						pill.reverseGravityMode();
					}
					// The colour-change animation moves at the neuron's speed so it scrolls along
					// with the neuron.
					tempAnimations.get(tempAnimations.size()-1).setSpeed(animatedNeurons.get(i).getSpeed());
				}
			}
	
			// Draws the short animations newest to oldest.
			for(int i=tempAnimations.size()-1;i>=0;i--){
				tempAnimations.get(i).Draw(c);
			}
			
			
			
	        // Draws the score near the top right as outline, fill and outline again.
	        c.drawText(String.valueOf((int)(numericScore)), resolutionWidth-80, 70, strokePaint);  
	        c.drawText(String.valueOf((int)(numericScore)), resolutionWidth-80, 70, textPaint); 
	        c.drawText(String.valueOf((int)(numericScore)), resolutionWidth-80, 70, strokePaint); 
	         
	        //display remaining game time
			int secondsLeft=(int)(thirdStarLimit-seconds)%60;
			// Countdown from 180 seconds: after 65 s, 115 s remain, shown as 1:55, and after 175 s
			// it shows 0:05 with the padding zero.
			int minutesLeft=(int)(thirdStarLimit-seconds)/60;
			
			if(secondsLeft<10){
				c.drawText(""+minutesLeft+":"+"0"+secondsLeft,70, resolutionHight-30, strokePaint);  
				c.drawText(""+minutesLeft+":"+"0"+secondsLeft,70, resolutionHight-30, textPaint);	
				c.drawText(""+minutesLeft+":"+"0"+secondsLeft,70, resolutionHight-30, strokePaint);
				// At 0:00 gameOver is set before GameOverAnimation, so that call finishes the game
				// at once instead of waiting for the crash animation.
				if(secondsLeft<=0 && minutesLeft==0){
					gameOver=true;
					GameOverAnimation();
					return;
				}
			}
			else{
				c.drawText(""+minutesLeft+":"+secondsLeft,70, resolutionHight-30, strokePaint);  
				c.drawText(""+minutesLeft+":"+secondsLeft,70, resolutionHight-30, textPaint);	
				c.drawText(""+minutesLeft+":"+secondsLeft,70, resolutionHight-30, strokePaint);  	
			}
			
			// Neuron count drawn beside the neuron icon, at x 100.
			c.drawText(""+neuronScore, textHight+20, 70, strokePaint);  
			c.drawText(""+neuronScore, textHight+20, 70, textPaint);	
			c.drawText(""+neuronScore, textHight+20, 70, strokePaint);  
			
			// Distance grows by the border scroll speed each frame.
			currentDistance+=bgSpeed;

		}
	}

		
	/**
	 * Draws the brain background as two pieces so it scrolls without a gap. With a width of 800
	 * and an offset of 200, source 200 to 800 goes to screen 0 to 600 and source 0 to 200 goes to
	 * screen 600 to 800.
	 */
	private void updateBrainBg(Canvas c){
		Rect srcRect2=new Rect(brainBgcurrentX ,0, view.getWidth(), view.getHeight());
		Rect srcRect1=new Rect(0,0, brainBgcurrentX, view.getHeight()) ;
		
		Rect destRect1;
		Rect destRect2;

		// While shaking, both pieces shift by yShocking: it moves up 12 pixels a frame until it
		// passes -50 (at -60), then down 12 a frame until it passes 50 (at 60). Then it resets to
		// 0 and the shake ends.
		if (!shocking){
			destRect1 = new Rect(0, 0, view.getWidth()-brainBgcurrentX, view.getHeight());
			destRect2 = new Rect(view.getWidth()-brainBgcurrentX, 0, view.getWidth(), view.getHeight());
		}else{
			if(upShocking){
				destRect2 = new Rect(view.getWidth()-brainBgcurrentX, yShocking, view.getWidth(), view.getHeight()+yShocking);
				destRect1 = new Rect(0, yShocking, view.getWidth()-brainBgcurrentX, view.getHeight()+yShocking);
				yShocking-=12;
				if(yShocking<-50){
					upShocking=false;
				}
			}else{
				destRect2 = new Rect(view.getWidth()-brainBgcurrentX, yShocking, view.getWidth(), view.getHeight()+yShocking);
				destRect1 = new Rect(0, yShocking, view.getWidth()-brainBgcurrentX, view.getHeight()+yShocking);
				yShocking+=12;
				if(yShocking>50){
					upShocking=true;
					shocking=false;
					yShocking=0;
				}
			}
		}
		c.drawBitmap(brainBg, srcRect2, destRect1, null);
		c.drawBitmap(brainBg, srcRect1, destRect2, null);

		// Scroll advances after drawing, so the next frame shows the new offset; it wraps to 0
		// once it passes the view width.
		brainBgcurrentX+=brainBgSpeed;
		if(brainBgcurrentX>view.getWidth()){
			brainBgcurrentX=0;
		}
	}

	/**
	 * Draws the border bitmap with the same two-piece wrap as the brain background, sized to the
	 * bitmap rather than the view, and advances it by bgSpeed.
	 */
	private void updateBorderBackground(Canvas c){
        Rect srcRect2=new Rect(currentX,0, borderBg.getWidth(), borderBg.getHeight());
        Rect srcRect1=new Rect(0,0, currentX, borderBg.getHeight()) ;
        Rect destRect1=new Rect(0,0, borderBg.getWidth()-currentX, borderBg.getHeight());
        Rect destRect2=new Rect(borderBg.getWidth()-currentX, 0, borderBg.getWidth(), borderBg.getHeight());
        c.drawBitmap(borderBg, srcRect2, destRect1, null);
        c.drawBitmap(borderBg, srcRect1, destRect2, null);
        currentX+=bgSpeed;
        if(currentX>borderBg.getWidth()){
        	currentX=0;
        }
	}

	
	/**
	 * Releases every MediaPlayer and recycles the bitmaps, cells and animations, then sets the
	 * fields to null. No other method of this level can be called afterwards, since they all use
	 * these fields.
	 */
	public void recycle(){

		brainlevelmusic.release();
		brainlevelmusic = null;
		mphitTCell.release();
		mphitTCell = null;
    	mpHitFat.release();
    	mpHitFat = null;
    	mpTriggerNeuron.release();
    	mpTriggerNeuron = null;
    	mpScoreAccumulation.release();
    	mpScoreAccumulation = null;
    	hitObstacleSound.release();
    	hitObstacleSound = null;
    	
   	    view = null;
	    if(borderBg != null) borderBg.recycle();
    	borderBg = null;
    	if(bluebg != null) bluebg.recycle();
    	bluebg = null;
    	if(pill!=null)
    	pill.recycle();
    	pill=null;

	     if (brainBg != null) brainBg.recycle();
		brainBg = null;
		if (fatPlaques != null)
		{
			for (int i=0;i<fatPlaques.size();i++)
		fatPlaques.get(i).recycle();
		fatPlaques.clear();
		}
		fatPlaques = null;	
		if (upObstacles != null)
		{
			for (int i=0;i<upObstacles.size();i++)
		upObstacles.get(i).recycle();
		upObstacles.clear();
		}
		upObstacles = null;	
		if (downObstacles != null)
		{
			for (int i=0;i<downObstacles.size();i++)
		downObstacles.get(i).recycle();
		downObstacles.clear();
		}

		downObstacles = null;	
		if (tcells != null)

		{
			for (int i=0;i<tcells.size();i++)
			tcells.get(i).recycle();
			tcells.clear();

		}

		tcells = null;	
		if (animatedNeurons != null)
		{
			for (int i=0;i<animatedNeurons.size();i++)

		animatedNeurons.get(i).recycle();
		animatedNeurons.clear();
		}
		animatedNeurons= null;
		animatedNeuronsMover=null;
		if (explosionAnimation != null) explosionAnimation.recycle();
		explosionAnimation = null;
		if (tempAnimations != null)

		{
			for (int i=0;i<tempAnimations.size();i++)

			tempAnimations.get(i).recycle();
			tempAnimations.clear();

		}
		tempAnimations = null;	
		if (virusBmp != null) virusBmp.recycle();
		virusBmp = null;
		if (fatPlaqueAnimationBmp != null) fatPlaqueAnimationBmp.recycle();
		fatPlaqueAnimationBmp = null;
		if (blueNeuronAnimationBmp != null) blueNeuronAnimationBmp.recycle();
		blueNeuronAnimationBmp = null;
		if (RedNeuronAnimationBmp != null) RedNeuronAnimationBmp.recycle();
		RedNeuronAnimationBmp = null;
		if (redtoBlueAnimationBmp != null) redtoBlueAnimationBmp.recycle();
		redtoBlueAnimationBmp = null;
		if (bluetoRedAnimation != null) bluetoRedAnimation.recycle();
		bluetoRedAnimation = null;
		if (tcellAnimationBmp != null) tcellAnimationBmp.recycle();
		tcellAnimationBmp = null;
		neuronScoreText=null;
		if (neuronIconBmp != null) neuronIconBmp.recycle();
		neuronIconBmp = null;
		if (strokePaint != null)strokePaint.reset();
		strokePaint = null;
		if (textPaint != null)textPaint.reset();
		textPaint = null;
		if (flippedNeuronBmp != null)flippedNeuronBmp.recycle();
		flippedNeuronBmp = null;
		if (pillCrashBmp != null)pillCrashBmp.recycle();
		pillCrashBmp = null;
		if (pillCrashAnimation != null)pillCrashAnimation.recycle();
		pillCrashAnimation = null;
		 	replayRect =null;
		 	homeRect =null;
		 	if (pauseButtonBmp != null)pauseButtonBmp.recycle();
			pauseRect =null;
	
	}

	
	
	

	/**
	 * Called on every frame in which a collision or wall hit is found. The first call starts a
	 * crash animation at the pill's x of 80 and current y, and kills the pill. Each call moves
	 * that animation down 5 pixels. The game ends, with the view paused, dialog 3 shown and all
	 * sounds stopped, once the animation's lifetime runs out or gameOver is already set.
	 */
	private void GameOverAnimation(){
		if(!gameOverAnimationStarted){
			gameOverAnimationStarted=true;
			pillCrashAnimation=new TempAnimation(tempAnimations,pillCrashBmp ,4,2,3
					,80, pill.getCurrentY());
			tempAnimations.add(pillCrashAnimation);
			pill.kill();
		}
		// After the first call the crash animation exists, so each further call moves it down
		// another 5 pixels.
		if(pillCrashAnimation!=null)
		pillCrashAnimation.SetY(pillCrashAnimation.GetY()+5);
		// When the clock reaches zero, gameOver is already true, so this part runs on the first
		// call.
		if((gameOverAnimationStarted &&  pillCrashAnimation.getLifetime() <= 0) || gameOver){
			
    	gameOver=true;
		view.pause();
		((Activity) view.getContext()).showDialog(3);
		mphitTCell.stop();
    	mpHitFat.stop();
		brainlevelmusic.stop();
    	mpTriggerNeuron.stop();
    	mpScoreAccumulation.stop();
    	hitObstacleSound.stop();
		}
	}
	
	/**
	 * During play, a finger down inside the pause button pauses the view and shows dialog 1.
	 * Otherwise, finger down and up are passed to the pill. After game over it returns false, and
	 * during play it returns true so the later events of the gesture keep arriving.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x=(int)event.getX();
		int y=(int)event.getY();
    	// After game over the replay and home areas are only tested here, and the method returns
    	// false.
    	if(gameOver){
    		if(replayRect!=null){
    			replayRect.contains(x, y);
    		}
    		if(homeRect!=null){
    			homeRect.contains(x, y);
    		}
    		return false;
    	}else{
    		// Only a finger down inside the button pauses the game, and the pill does not see that
    		// press.
    		if(pauseRect!=null){
    			if(pauseRect.contains(x, y) && event.getAction()==MotionEvent.ACTION_DOWN){
    				view.pause();
    				((Activity) view.getContext()).showDialog(1);
    				return false;
    			}
    		}
    		if(event.getAction()==MotionEvent.ACTION_DOWN){
    			pill.onTouch(true);
    		}
    		if(event.getAction()==MotionEvent.ACTION_UP){
    			pill.onTouch(false);
    		}
    	}
    	return true;
	}
	
	 /**
	  * While set, onDraw skips the frame entirely, so no time, score or movement is added.
	  */
	 boolean paused=false;
	 /**
	  * Pauses the music and any sound that is playing; the paused flag makes repeat calls do
	  * nothing.
	  */
	 public void pause(){
		if(!paused){
			brainlevelmusic.pause();
			paused=true;
			if(mpHitFat.isPlaying())
				mpHitFat.pause();
			if(mphitTCell.isPlaying())
				mphitTCell.pause();
			if(mpScoreAccumulation.isPlaying())
				mpScoreAccumulation.pause();
			if(mpTriggerNeuron.isPlaying())
				mpTriggerNeuron.pause();
			if(hitObstacleSound.isPlaying())
				hitObstacleSound.pause();
		}
	}
	
	/**
	 * Restarts the music on every call. When coming out of pause, it resets lastTime so the paused
	 * time is not counted by the next frame's score and clock.
	 */
	public void resume(){
		brainlevelmusic.start();

		if(paused){
			paused=false;
			lastTime=System.currentTimeMillis();
			if(mpHitFat.isPlaying())
				mpHitFat.start();
			if(mphitTCell.isPlaying())
				mphitTCell.start();
			if(mpScoreAccumulation.isPlaying())
				mpScoreAccumulation.start();
			if(mpTriggerNeuron.isPlaying())
				mpTriggerNeuron.start();
			if(hitObstacleSound.isPlaying())
				hitObstacleSound.start();
		}
	}
	
	/**
	 * Toggles between silencing all six players and setting them back to full volume.
	 */
	public void mute(){
    	if(!muted){
    		brainlevelmusic.setVolume(0, 0);
    		mpHitFat.setVolume(0, 0);
    		mphitTCell.setVolume(0, 0);
    		mpScoreAccumulation.setVolume(0, 0);
    		mpTriggerNeuron.setVolume(0, 0);
    		hitObstacleSound.setVolume(0, 0);
			muted=true;
    	}
    	else{
    		brainlevelmusic.setVolume(1, 1);
    		mpHitFat.setVolume(1, 1);
    		mphitTCell.setVolume(1, 1);
    		mpScoreAccumulation.setVolume(1, 1);
    		mpTriggerNeuron.setVolume(1, 1);
    		hitObstacleSound.setVolume(1, 1);
			muted=false;
    	}
 
	}
	
    /**
     * Music takes the soundVolume level and the five effect sounds take fxVolume; the muted flag
     * is left as it was.
     */
    public void applySettings(double soundVolume, double fxVolume){
    	brainlevelmusic.setVolume((float)soundVolume, (float)soundVolume);
    	mpHitFat.setVolume((float)fxVolume, (float)fxVolume);
    	mphitTCell.setVolume((float)fxVolume, (float)fxVolume);
    	mpTriggerNeuron.setVolume((float)fxVolume, (float)fxVolume);
    	mpScoreAccumulation.setVolume((float)fxVolume, (float)fxVolume);
    	hitObstacleSound.setVolume((float)fxVolume, (float)fxVolume);
    }
    
    /**
     * True once a timeout or a finished crash has ended the game.
     */
    public boolean isGameOver(){
    	return gameOver;
    }

}
