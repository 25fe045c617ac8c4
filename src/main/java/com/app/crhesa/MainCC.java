/*
 * Full-screen screen that reads its title and four banner links from the local database, then
 * fills a grid from the active type-2 rows of mainfiles. onCreate sets Vars.pageid to "9", queries
 * page and banners, and makes the image views open their tagged addresses. It then calls loadList
 * and, 300 ms later, loadAnimation. loadList rebuilds the static list Vars.ccvalues, which
 * MainCCCursorAdapter reads for its count and per-position data, so the list must be filled before
 * the adapter is set. The adapter calls back into CheckUpdates, and the back key finishes the
 * screen with result code 3.
 */
package com.app.crhesa;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MainCC extends FragmentActivity 
{
	 HeaderFragment headerpage;
	 GridView gv; 
	 TextView txtHotel;
	 File fileout;
	 File mFilePath;
	 String filePath;
	 ImageView img1,img2,img3,img4,img5;
	 String banner1,banner2,banner3,banner4;
	 
	 /**
	  * Resets Vars.transtype to 0 and hands over to the header fragment found by R.id.headerpage;
	  * the adapter calls this when an activity row contains "Form:CheckForUpdates".
	  */
	 public void CheckUpdates()
	 {
		Vars.transtype = 0;
		headerpage = (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.headerpage);
		headerpage.CheckUpdates();
	 }
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) 
	 {
		 super.onCreate(savedInstanceState);
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 
		 setContentView(R.layout.maincc);
		 // Page id "9" selects the page row whose title becomes Vars.header; other screens read
		 // and write the same static field, and the adapter sets it for PromoPage.
		 Vars.pageid = "9";
		 
		 // page title for the header
		 DBAdapter dba = new DBAdapter(this);
		 dba.openDBAdapter();		 
		 Cursor c = dba.rawQuery("select * from page where pageid = '" + Vars.pageid + "'",null);
		 if (c != null)
		 {
			 // With no matching row, Vars.header keeps its earlier value, so the header shows
			 // whatever title was set before.
			 if (c.getCount() != 0)
			 {
				 c.moveToFirst(); 
				 Vars.header = c.getString((c.getColumnIndex("title")));			 
			 }
			 c.close();
		 }
		 dba.closeDB();
		 
		 txtHotel = (TextView) findViewById(R.id.txtHotel);
		 txtHotel.setText(Vars.header);
		 
	     LinearLayout containerView = (LinearLayout) findViewById(R.id.splashID);		 
		 // Scales the root layout and its children by Vars.scale before anything is shown.
		 Vars.scaleViewAndChildren(this, containerView, Vars.scale);		 
		 
		 String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CRHESA/" + "Files";					
		 mFilePath = new File(filePath);	           
		 // A failed mkdirs is ignored; later paths are still built from this folder.
		 if (!mFilePath.exists())
			 if (!mFilePath.mkdirs()) 
			 {					                     
		     }
		 
		 gv = (GridView) findViewById(R.id.gridFiles);
		 
		 dba = new DBAdapter(this);
		 dba.openDBAdapter();
		 c = dba.rawQuery("select * from banners",null);
	     if (c != null)
		 {
			if (c.getCount() != 0)
			{
				banner1 = c.getString((c.getColumnIndex("banner1")));
				banner2 = c.getString((c.getColumnIndex("banner2")));
				banner3 = c.getString((c.getColumnIndex("banner3")));
				banner4 = c.getString((c.getColumnIndex("banner4")));
			}
			c.close();
		 }
		 dba.closeDB();
		 
		 img1 = (ImageView) findViewById(R.id.img1);
		 // The banner value is stored as the view's tag so the click code reads the link from the
		 // clicked view; a null tag makes toString throw, which the empty catch swallows, so the
		 // tap does nothing.
		 img1.setTag(banner1);
		 img1.setOnClickListener(new View.OnClickListener() 
		 {  
			 @Override
			 public void onClick(View arg0)
			 {
			      try 
			      {
			    	  // Parse errors, or no app able to handle the view intent, are swallowed here
			    	  // and the tap has no effect.
			    	  Uri uri = Uri.parse(arg0.getTag().toString()); 
			    	  startActivity(new Intent(Intent.ACTION_VIEW, uri));
			      }
			      catch (Exception ex)
			      {
			    	  
			      }
			 }
		 });
		 
		 img2 = (ImageView) findViewById(R.id.img2);
		 img2.setTag(banner2);
		 img2.setOnClickListener(new View.OnClickListener() 
		 {  
			 @Override
			 public void onClick(View arg0)
			 {
			      try 
			      {
			    	  Uri uri = Uri.parse(arg0.getTag().toString()); 
			    	  startActivity(new Intent(Intent.ACTION_VIEW, uri));
			      }
			      catch (Exception ex)
			      {
			    	  
			      }
			 }
		 });
		 
		 img3 = (ImageView) findViewById(R.id.img3);
		 img3.setTag(banner3);
		 img3.setOnClickListener(new View.OnClickListener() 
		 {  
			 @Override
			 public void onClick(View arg0)
			 {
			      try 
			      {
			    	  Uri uri = Uri.parse(arg0.getTag().toString()); 
			    	  startActivity(new Intent(Intent.ACTION_VIEW, uri));
			      }
			      catch (Exception ex)
			      {
			    	  
			      }
			 }
		 });

		 img4 = (ImageView) findViewById(R.id.img4);
		 img4.setTag(banner4);
		 img4.setOnClickListener(new View.OnClickListener() 
		 {  
			 @Override
			 public void onClick(View arg0)
			 {
			      try 
			      {
			    	  Uri uri = Uri.parse(arg0.getTag().toString()); 
			    	  startActivity(new Intent(Intent.ACTION_VIEW, uri));
			      }
			      catch (Exception ex)
			      {
			    	  
			      }
			 }
		 });
		 
		 img5 = (ImageView) findViewById(R.id.img5);
		 // Unlike the four banners, this image opens a fixed web address written into the code.
		 img5.setOnClickListener(new View.OnClickListener() 
		 {  
			 @Override
			 public void onClick(View arg0)
			 {
			      try 
			      {
			    	  String url = "https://www.hotel.example/en/";
			    	  Uri uri = Uri.parse(url); 
			    	  startActivity(new Intent(Intent.ACTION_VIEW, uri));
			      }
			      catch (Exception ex)
			      {
			    	  
			      }
			 }
		 });
		 
		 // The grid stays hidden until loadAnimation has started each item's zoom, so items don't
		 // flash in unanimated.
		 gv.setVisibility(View.INVISIBLE);
		 loadList();
		 
		 // The 300 ms delay gives the grid time to lay out its child views; before layout
		 // getChildCount can be 0 and nothing would be animated.
		 Handler handler = new Handler();
		 handler.postDelayed(new Runnable() 
		 {
		     @Override
		     public void run() 
		     { 		        	  
		    	 loadAnimation();		    	 
		     }
		 }, 300);	 
	}
	
	public void loadAnimation()
	{
		// Only views that currently exist are animated; items scrolled in later get no zoom.
		int numVisibleChildren = gv.getChildCount();
		for (int i = 0; i < numVisibleChildren; i++)
		{			
			ImageView mainImage = (ImageView) gv.getChildAt(i).findViewById(R.id.mainImage);
			mainImage.setVisibility(View.GONE);
			mainImage.setVisibility(View.VISIBLE);
			Animation scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_ino);
			// Each item starts half a duration after the previous one; if the animation lasted 400
			// ms, items 0, 1 and 2 would start at 0, 200 and 400 ms.
			scaleAnimation.setStartOffset((scaleAnimation.getDuration() / 2) * i);
			mainImage.startAnimation(scaleAnimation);  	    				
		}
		gv.setVisibility(View.VISIBLE);
	}
	
	public void loadList()
	{
		filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CRHESA/" + "Files";					
		File mFilePath = new File(filePath);	           
		if (!mFilePath.exists())
			 if (!mFilePath.mkdirs()) 
			 {					                     
		     }		
		
		// Replaces the static list so the adapter, which reads Vars.ccvalues for count and rows,
		// sees only this query's results.
		if (Vars.ccvalues != null)
		{
			Vars.ccvalues.clear();
			Vars.ccvalues = null;
		}
		
		Vars.ccvalues = new ArrayList<FileValues>();
		
		DBAdapter dba = new DBAdapter(this);
		dba.openDBAdapter();
		// Only active rows of type 2 are listed, in ascending sort order; list index equals grid
		// position.
		Cursor c = dba.rawQuery("Select * from mainfiles as hf where hf.active = 1 and type = 2 order by sort asc ",null);
        if (c != null)
	    {
        	if (c.getCount() != 0)
            {        	
        	 FileValues val;
            	
        	 do
        	 {
        		val = new FileValues();
            	val.fileid = c.getString((c.getColumnIndex("fileid")));
            	val.active = c.getString((c.getColumnIndex("active")));
            	val.fileheader = c.getString((c.getColumnIndex("fileheader")));            	
            	val.filename = c.getString((c.getColumnIndex("filename")));
            	val.filename2 = c.getString((c.getColumnIndex("filename2")));
            	val.filetype = c.getString((c.getColumnIndex("filetype")));
            	val.hotid = c.getString((c.getColumnIndex("hotid")));
            	// Bare names become absolute paths under the Files folder, e.g. "a.jpg" becomes
            	// ".../CRHESA/Files/a.jpg"; the adapter shows filename in portrait and filename2
            	// in landscape.
            	val.filename = mFilePath.getAbsolutePath() + "/" + val.filename;
            	val.filename2 = mFilePath.getAbsolutePath() + "/" + val.filename2;
            	val.type = c.getInt((c.getColumnIndex("type")));
            	val.activityid = c.getString((c.getColumnIndex("activityid")));
            	Vars.ccvalues.add(val);
        	 }while(c.moveToNext());
           }           
        }
      
        // The adapter gets the cursor, but its getView and getCount read Vars.ccvalues instead.
        MainCCCursorAdapter adapter = new MainCCCursorAdapter(this,c,0,this);
        gv.setAdapter(adapter);
        
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			 public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) 
			 {			
				 // item images handle their own clicks in the adapter
			 }
		}); 
        
        dba.closeDB(); 
	}
	
	/**
	 * Decodes the file if it exists; if it is missing or decoding throws, falls back to the
	 * bundled asset deflogo.jpg.
	 */
	public Bitmap getBitmap(String filename)
	{
		Bitmap imageBitmap;
		File fileout;
		
		fileout = new File(filename);
		 try  
    	 {
    	 if (fileout.exists())
        	 {        		        	
        		 imageBitmap = BitmapFactory.decodeFile(filename);
        	 }
        	 else
        	 {
        		 imageBitmap = getBitmapFromAsset(this,"deflogo.jpg");
    		 }
    	 }
    	 catch (Exception ex)
    	 {
    		 imageBitmap = getBitmapFromAsset(this,"deflogo.jpg");
    	 }		 					
		
		 return imageBitmap;
	}
	
	/**
	 * Returns null when the asset can't be opened or decoded; the IOException is swallowed.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String filePath)
	{
	    AssetManager assetManager = context.getAssets();

	    InputStream istr;
	    Bitmap bitmap = null;
	    try 
	    {
	        istr = assetManager.open(filePath);
	        bitmap = BitmapFactory.decodeStream(istr);
	        istr.close();
	    } 
	    catch (IOException e) 
	    {
	    }

	    return bitmap;
	}
	
	/**
	 * Strips "Form:" and treats the rest as a class in com.app.crhesa, e.g. "Form:MainPage" starts
	 * MainPage; if that fails it toasts the error and retries the whole string as a URI.
	 */
	public void openLink(String link)
	{
		  try 
	      {	
			  Intent intent = new Intent(this, Class.forName("com.app.crhesa." + link.replace("Form:",""))); 
			  startActivity(intent);				    
	      } 
	      catch (Exception e) 
	      {
	    	  Toast.makeText(this, e.getMessage(),Toast.LENGTH_SHORT).show();
	    	  
	    	  try 
	    	  {
	    		  Uri uri = Uri.parse(link); 
	    		  startActivity(new Intent(Intent.ACTION_VIEW, uri));
	    	  }
		      catch (Exception ex)
		      {
		    	  
		      }
	      }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{	    
	    // Back sets result 3 and finishes; any other key returns false so the system handles it.
	    boolean result = true;
	    
	    switch (keyCode) 
	    {
	    case KeyEvent.KEYCODE_BACK:
	          setResult(3); 	          
	          finish();
	    	  break;
	    default:
	    		result = false;
	    }
	    return result;
	}
}
