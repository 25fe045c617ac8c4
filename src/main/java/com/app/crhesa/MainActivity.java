/*
 * Entry activity that computes the global UI scale factor Vars.scale from the screen's size, then
 * hands control to Splash and, depending on the result code returned, to MainPage. It finishes
 * itself when started with a true isClosing extra, when it receives a new intent, when the back
 * key is pressed, or when a child returns a code other than 1 or 2.
 */
package com.app.crhesa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class MainActivity extends Activity 
{ 
	/**
	 * When true, leaked SQLite cursors or other closeable objects are logged and the process is
	 * killed.
	 */
	private static boolean devMode = false;  
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);      
	    if(devMode) 
	    { 
	        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
	                .detectLeakedSqlLiteObjects()
	                .detectLeakedClosableObjects()
	                .penaltyLog()
	                .penaltyDeath()
	                .build()); 
	    } 
	                
		 // Window features must be requested before any content is set, so this comes first.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		 Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	
	 	getResources().getDisplayMetrics();
		 DisplayMetrics metrics = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(metrics);
		 double x = 0, y = 0;
		
		 float ppix=metrics.xdpi;
		 float ppiy=metrics.ydpi;
		 // When densityDpi equals the reported xdpi, both ppi values are cut by 20%, which makes
		 // the computed size 1.25 times larger.
		 if (metrics.densityDpi==ppix)
		 {
			 ppix=ppix*0.8f;
			 ppiy=ppiy*0.8f;
		 }
		 x = Math.pow(metrics.widthPixels/ppix, 2);
		 y = Math.pow(metrics.heightPixels/ppiy, 2);
		 double screenInches = Math.sqrt(x+y);
		 // Rounded to one decimal, e.g. 5.96 becomes 6.0.
		 screenInches=(double)Math.round(screenInches*10)/10;
		 
		 // UI is scaled relative to a 1080px-wide, 5.7-inch reference screen
		 int basewidth=1080;
		 double baseInches=5.7;	
		 
		 int width=0;
		 
		 // The shorter side is used so the scale stays the same in either orientation.
		 if(display.getWidth()<display.getHeight()){width=display.getWidth();}else{width=display.getHeight();}
		 
		 // Example: a 720 px wide, 6.0-inch screen gives scale 720/1080 = 0.667 and ratio 5.7/6.0
		 // = 0.95, so Vars.scale = 0.633; a 5.0-inch screen of the same width gives ratio 1.14,
		 // clamped to 1, leaving 0.667. Widths over 1080 px are capped at 1.
		 float screenratio=(float)baseInches/(float)screenInches; 
		 Vars.scale=(float)width/(float)basewidth;
		 if(Vars.scale>1)
		 {
			 Vars.scale=1;
		 }
		 else if(Vars.scale<1)
		 {
			 if(screenratio>1){screenratio=1;}
			 Vars.scale=Vars.scale*screenratio;
		 }				
		 
		 try
		 {
			 // With no extras, getExtras returns null, the getBoolean call throws, and the catch
			 // starts Splash as on a normal launch.
			 Bundle b=getIntent().getExtras();
			 boolean isClosing=b.getBoolean("isClosing");
			 if(isClosing){finish();}
			 else
			 {
				 Intent intent=new Intent(this,Splash.class);
				 startActivityForResult(intent, 1);
			 }
		 }
		 catch(Exception ex)
		 {
			 Intent intent=new Intent(this,Splash.class);
			 startActivityForResult(intent, 1);
		 }
	}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		// Only resultCode is checked, so results from Splash (request 1) and MainPage (request 2)
		// are handled alike; a 2 from MainPage starts it again.
		switch(resultCode)
		{
		case 1:
			break;
		case 2:
			Intent intent=new Intent(this,MainPage.class);
			startActivityForResult(intent, 2);
			break;
		default:
			finish();
			break;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		// Any intent delivered to this running instance ends it.
		finish();
		super.onNewIntent(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    if(keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	// Back finishes the activity directly and returns false instead of passing the key on.
	    	finish();
	        return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
