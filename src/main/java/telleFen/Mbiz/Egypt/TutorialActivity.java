/*
 * Shows a tutorial image for the level in the intent's "Level" extra and sends its buttons to
 * level selection, to the game at that level, or back. Back leads to the completion screen of the
 * previous level, unless this is level 1 or the static flag isPrevScreenMainMenu is set. In those
 * cases it goes to level selection and clears the flag. The bitmap is recycled in onDestroy.
 */
package telleFen.Mbiz.Egypt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class TutorialActivity extends Activity {
	
	/**
	 * Static, so the value outlives the instance and is shared by every TutorialActivity.
	 */
	static int CurrentLevel = 1;
	
	public Bitmap LevelTutorialBmp ;
	public ImageView tutorialImage;
	
	public static boolean isPrevScreenMainMenu = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);


		CurrentLevel = this.getIntent().getIntExtra("Level", 1);
		
		// Only levels 1 to 4 have an image; any other value leaves the bitmap null and the
		// ImageView empty.
		switch (CurrentLevel) 
		{			
			case 1:
			{	
				LevelTutorialBmp = BitmapFactory.decodeResource(
				        getResources(), R.drawable.leveltutorialstomach);
			}
			break;
			
			case 2:
			{
				LevelTutorialBmp = BitmapFactory.decodeResource(
				        getResources(), R.drawable.leveltutorialkidney);
			}
			break;			

			case 3:
			{
				LevelTutorialBmp = BitmapFactory.decodeResource(
				        getResources(), R.drawable.leveltutorialheart);
			}
			break;
			
			case 4:
			{
				LevelTutorialBmp = BitmapFactory.decodeResource(
				        getResources(), R.drawable.leveltutorialbrain);
			}
			break;
			 
			default:
				break;
		 }

		setContentView(R.layout.tutorial);		
		tutorialImage = (ImageView) findViewById(R.id.tutorialImage);
		tutorialImage.setImageBitmap(LevelTutorialBmp);

	}

	
	/**
	 * Click handler that receives the tapped view; each case finishes this screen before starting
	 * the next.
	 */
	public void onButton_Click(View view)
	{
		int viewId = view.getId();
		Intent menuViewIntent;
	    switch(viewId)
	    {
	    	
	        case R.id.tutorialHome:
	        {	        	
	        	menuViewIntent = new Intent(TutorialActivity.this, SelectLevelActivity.class);

	            finish();
	    		startActivity(menuViewIntent);
	        }
	        break;
	        
	        case R.id.tutorialPlay:
	        {
	        	menuViewIntent = new Intent(TutorialActivity.this, TelleFenActivity.class);
	        	menuViewIntent.putExtra("Level", CurrentLevel);
	            finish();//to remove this activity from stack	    		
	    		startActivity(menuViewIntent);  
	        }
	        break;
	        
	        case R.id.tutorialBack:
	        {
	        	onBackPressed();
	        }
	        break;
	    }
    }
	
	
	 @Override
	 public void onBackPressed() {
		 
		 Intent menuViewIntent;
		 
		 // Example: at level 3 with the flag false, back opens LevelCompleteActivity with "Level"
		 // 2; at level 1, back always goes to level selection.
		 if(CurrentLevel != 1 && isPrevScreenMainMenu == false)
		 {			 
			    menuViewIntent = new Intent(TutorialActivity.this, LevelCompleteActivity.class);
			    menuViewIntent.putExtra("Level", CurrentLevel - 1);
			    finish();			  
		 }
		 else
		 {
			 isPrevScreenMainMenu = false;
			 menuViewIntent = new Intent(TutorialActivity.this, SelectLevelActivity.class);
	         finish();
		 }
		 	  
	     startActivity(menuViewIntent);  
	}
	 
    private void unbindDrawables(View view)
 	{
 		if (view!=null) 
 		{
 			if (view.getBackground() != null)
 			{	
 				view.getBackground().setCallback(null);
 			}
 			if (view instanceof ViewGroup) 
 			{
 				for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) 
 				{
 					unbindDrawables(((ViewGroup)view).getChildAt(i));
 				}
 				((ViewGroup)view).removeAllViews();
 			}
 		}
 	}
    
    
    protected void onDestroy()
    {
    	// The views are detached first, and then the bitmap's pixel memory is freed.
    	unbindDrawables(findViewById(R.id.TutorialId));
    	if (LevelTutorialBmp != null)
    	{
    		LevelTutorialBmp.recycle();			
    	}
    	
    	LevelTutorialBmp = null;
    	tutorialImage =null;
    	
    	super.onDestroy();
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	
		// Both volume keys are consumed, so the volume cannot be changed on this screen.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{	
			return true;
		} 
		
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
   } 
	
}
