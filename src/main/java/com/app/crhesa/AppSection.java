/*
 * Full-screen activity for one app section, chosen by Vars.appsecid, showing a header and a grid
 * of the section's pages. onCreate reads the page title into Vars.header and the section's view
 * setting into Vars.view. It wires four banner images to URLs from the banners table and a fifth
 * to a fixed web address, then calls loadList to fill Vars.appsecvalues and attach
 * AppSectionCursorAdapter to the grid. When Vars.view is "0" the grid stays invisible until
 * loadAnimation zooms its items in after 300 ms; otherwise it is shown at once as a single column.
 * The Back key finishes with result code 3.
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

public class AppSection extends FragmentActivity {

	TextView txtHotel;
	String filePath;
    String banner1;
    String banner2;
    String banner3;
    String banner4;
    File fileout;
    ImageView img1,img2,img3,img4,img5;
    HeaderFragment headerpage;
    GridView gv;

     /**
      * Resets Vars.transtype to 0 and hands the update check to the header fragment; the lookup by
      * id needs setContentView to have run first.
      */
     public void CheckUpdates()
    {
    	Vars.transtype = 0;
 		headerpage = (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.headerpage);
		headerpage.CheckUpdates();
    }
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.appsection);
		DBAdapter dba = new DBAdapter(this);
		dba.openDBAdapter();
		// The page's title becomes Vars.header and is shown in txtHotel below.
		Cursor c =       dba.rawQuery("select * from page where pageid = '"+Vars.pageid+"'", null);
    	if (c != null && c.getCount() != 0) 
    	{
    		c.moveToFirst();
    		Vars.header = c.getString(c.getColumnIndex("title"));
    	}
    	
    	c =       dba.rawQuery("select * from appsection where appsecid = '"+Vars.appsecid+"'", null);
    	
    	if (c != null && c.getCount() != 0) 
    	{
    		c.moveToFirst();
    		// Trimmed so the comparison with "0" later ignores surrounding whitespace.
    		Vars.view = c.getString(c.getColumnIndex("view")).trim();
    	}
    	
    	
    	dba.closeDB();
		
		txtHotel = (TextView) findViewById(R.id.txtHotel);
		txtHotel.setText(Vars.header );
		LinearLayout containerView = (LinearLayout) findViewById(R.id.splashID); 
		Vars.scaleViewAndChildren(this, containerView, Vars.scale);
		String filePath =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/CRHESA/Files";
        mFilePath = new File(filePath);
        if(!mFilePath.exists()){
	         if(!mFilePath.mkdirs()){
	         } 
	        }
		
		 gv = (GridView) findViewById(R.id.gridFiles);

		
		 DBAdapter dba1 = new DBAdapter(this);
			dba1.openDBAdapter();
			
	    	 // The four banner columns give the URLs the banner images open; if the table has no
	    	 // rows they stay null.
	    	 c =       dba1.rawQuery("select * from banners", null);
	    	if (c != null && c.getCount() != 0) 
	    	{
	    		
	    		banner1 = c.getString(c.getColumnIndex("banner1"));
	    		banner2 = c.getString(c.getColumnIndex("banner2"));
	    		banner3 = c.getString(c.getColumnIndex("banner3"));
	    		banner4 = c.getString(c.getColumnIndex("banner4"));
	    	}
			dba1.closeDB();
		
		img1 = (ImageView) findViewById(R.id.img1);
		// The URL rides in the tag; on a tap it is parsed and opened with ACTION_VIEW, and any
		// failure, such as a null tag or no app to handle it, is swallowed so nothing happens.
		img1.setTag(banner1);
		img1.setOnClickListener(new View.OnClickListener() {
			 @Override  
			  public void onClick(View view) {  
					 try {
						 	Uri uri = Uri.parse(view.getTag().toString());
							 startActivity(new Intent(Intent.ACTION_VIEW, uri));
					  } catch (Exception e) {
					  }
			 }
		 });
		
		img2 = (ImageView) findViewById(R.id.img2);
		img2.setTag(banner2);
		img2.setOnClickListener(new View.OnClickListener() {
			 @Override  
			  public void onClick(View view) {  
					 try {
						 	Uri uri = Uri.parse(view.getTag().toString());
							 startActivity(new Intent(Intent.ACTION_VIEW, uri));
					  } catch (Exception e) {
					  }
			 }
		 });		img3 = (ImageView) findViewById(R.id.img3);
		 img3.setTag(banner3);
		img3.setOnClickListener(new View.OnClickListener() {
			 @Override  
			  public void onClick(View view) {  
					 try {
						 	Uri uri = Uri.parse(view.getTag().toString());
							 startActivity(new Intent(Intent.ACTION_VIEW, uri));
					  } catch (Exception e) {
					  }
			 }
		 });		img4 = (ImageView) findViewById(R.id.img4);
		 img4.setTag(banner4);
		img4.setOnClickListener(new View.OnClickListener() {
			 @Override  
			  public void onClick(View view) {  
					 try {
						 	Uri uri = Uri.parse(view.getTag().toString());
							 startActivity(new Intent(Intent.ACTION_VIEW, uri));
					  } catch (Exception e) {
					  }
			 }
		 });	
		// Unlike the banners, this image always opens the same fixed address.
		img5 = (ImageView) findViewById(R.id.img5);
		img5.setOnClickListener(new View.OnClickListener() {
			 @Override  
			  public void onClick(View view) {  
					 try {
						 	String url = "https://www.hotel-site.example/en/";
						 	Uri uri = Uri.parse(url);
							 startActivity(new Intent(Intent.ACTION_VIEW, uri));
					  } catch (Exception e) {
					  }
			 }
		 });	
		
		// Hidden before the adapter is attached so in animated mode no item shows before its entry
		// animation.
		gv.setVisibility(View.INVISIBLE);
		loadList();
		// Vars.view "0" selects the animated grid, whose column count comes from the layout; any
		// other value gives an unanimated single-column list.
		if (Vars.view.equals("0")){
			Handler h = new Handler();
			h.postDelayed(new Runnable(){
				@Override
				public void run() {
		        	loadAnimation();
				}
	    	}, 300);
		}else{
			gv.setNumColumns(1);
			gv.setVisibility(View.VISIBLE);
		}
	}
	
	public void loadAnimation(){
		// Only the children the grid has currently created are animated, so items scrolled
		// off-screen get no entry animation.
		int n = gv.getChildCount();
						for (int i=0; i< n; i++) {
							
							ImageView mainImage = (ImageView) gv.getChildAt(i).findViewById(R.id.mainImage); 
							
								  mainImage.setVisibility(View.GONE);

							   	  mainImage.setVisibility(View.VISIBLE);
								  
						 Animation a = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoom_ino);
						 // Integer math: with a 500 ms zoom, children 0, 1, 2 start at 0, 250 and
						 // 500 ms.
						 a.setStartOffset(a.getDuration()/2*i);
						 mainImage.startAnimation(a);
				
						}
							 	gv.setVisibility(View.VISIBLE);
	}
	
	 public void loadList()
	 {
	    	
	    		filePath =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/CRHESA/Files";
	            File mFilePath = new File(filePath);
	            if(!mFilePath.exists()){
		         if(!mFilePath.mkdirs()){
		         } 
		        }
	    	
	    	
	    		// Same replace-and-clear pattern as the other shared lists, so Vars.appsecvalues
	    		// holds only this section's pages.
	    		if (Vars.appsecvalues != null)
	    		{
	    			Vars.appsecvalues.clear();
	    			Vars.appsecvalues = null;
	    			
	    		}
	        	Vars.appsecvalues = new ArrayList <FileValues>();
	        	Cursor c;
	        	DBAdapter dba = new DBAdapter(this);
	    		dba.openDBAdapter();
	    		 // Ordering by sort keeps Vars.appsecvalues in the same order as the cursor handed
	    		 // to the adapter.
	    		 c =       dba.rawQuery("Select * from appsectionpage as hf where appsecid ='"+Vars.appsecid +"' order by sort asc ", null);
	            
	            if (c != null && c.getCount() != 0) 
	    		{
	            	do
	            	{
	            		
	            		
	            		FileValues val = new FileValues();
	            		
	            		val.fileid = c.getString(c.getColumnIndex("appsecpageid"));
	            		val.active = "1";
	            		val.fileheader = c.getString(c.getColumnIndex("appsecpagename"));
	            		val.filename = c.getString(c.getColumnIndex("imgfilename"));
	            		val.filename2= c.getString(c.getColumnIndex("imgfilename2"));
	            		val.filetype = "";
	            		val.hotid = c.getString(c.getColumnIndex("appsecpageid"));
	            		// Stored names are turned into absolute paths under CRHESA/Files so
	            		// getBitmap can check them on disk directly.
	            		val.filename  = mFilePath.getAbsolutePath() + "/" + val.filename;
	            		val.filename2  = mFilePath.getAbsolutePath() + "/" + val.filename2;
	            		val.type = 1;
	            		val.activityid = "30";
	            		
	            		Vars.appsecvalues.add(val);
	            	}while (c.moveToNext());
	            	
	            	
	            }
	      
	              // The adapter receives both the cursor and this activity.
	              AppSectionCursorAdapter cca = new AppSectionCursorAdapter(this, c, 0,  this);
	           
	            gv.setAdapter (cca);
	          
	            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	      		{
	      			      @Override
	      			      public void onItemClick(AdapterView<?>  parent, View view, int position, long id)
	      			      {
	      			        
	      			      }
	      			 });
	    		dba.closeDB();
	            
	    }
	    /**
	     * Decodes the file when it exists; when it is missing or decoding throws, falls back to
	     * the bundled deflogo.jpg asset, and returns null if that also fails.
	     */
	    public Bitmap getBitmap(String filename)
	    {
	    	 File fileout = new File(filename);
	    	 Bitmap imageBitmap = null;
			  try {
				   
				 if (fileout.exists())
		    		 imageBitmap =  BitmapFactory.decodeFile(filename);
		    	 else
		    		 imageBitmap = getBitmapFromAsset(this, "deflogo.jpg");
				 
				
			  }catch (Exception e)
			  {
				  imageBitmap = getBitmapFromAsset(this, "deflogo.jpg");
			  }
			  return imageBitmap;
	    }
	    
	    /**
	     * Any IOException is swallowed and null is returned, so callers must handle a missing
	     * image.
	     */
	    public static Bitmap getBitmapFromAsset(Context mContext, String strName) {
	        AssetManager assetManager = mContext.getAssets();
	 
	        InputStream istr;
	        Bitmap bitmap = null;
	        try {
	            istr = assetManager.open(strName);
	            bitmap = BitmapFactory.decodeStream(istr);
	            istr.close();
	        } catch (IOException e) {
	        }
	 
	        return bitmap;
	    }
	    File mFilePath;
	   
		/*
	     * open Activity, or the link as a URL if no such activity exists
	     */
	    public void openLink(String link)
	    {
	  
	    	   try{
	    		   // "Form:" is stripped and the rest taken as a class name in com.app.crhesa, so
	    		   // "Form:AppSection" opens this activity; if that fails, a toast shows the error
	    		   // and the whole link is tried as a URI with ACTION_VIEW, silently giving up if
	    		   // that fails too.
	    		   Intent i = new Intent (this, Class.forName("com.app.crhesa."+link.replace("Form:", "")));
		    	   startActivity(i);
	    		   	
	    	   }catch (Exception e)
		    	{
		    		Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		    		try {
		    		   	Uri uri;
		    		   	
					   	         uri = Uri.parse(link);
		    		   
					 startActivity(new Intent(Intent.ACTION_VIEW, uri));
		    		} catch (Exception e1) {
					  }
		    
		    	}
	
	    }
	    
	    @Override
		   public boolean onKeyDown(int keyCode, KeyEvent event) {
		      boolean eventHandled = false;

		      // Back sends result code 3 to the caller and finishes; every other key returns false
		      // without calling super.
		      switch (keyCode) {
		        case KeyEvent.KEYCODE_BACK:
		           
		        	setResult(3);
		        	finish();
		           eventHandled = true;
		           break;
		      }
		      return eventHandled;
		   }
}
