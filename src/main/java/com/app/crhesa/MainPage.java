/*
 * Shows the home screen: a grid of image tiles read from mainfiles, four banner images whose link
 * targets come from the banners table, and one fixed link. onCreate scales the layout, makes sure
 * the files folder exists and binds the banners. It then calls loadList, which rebuilds the shared
 * Vars.mainvalues list and gives the grid a new MainCursorAdapter. The grid stays hidden until
 * loadAnimation runs after a short delay and zooms each visible tile in turn. onNewIntent reloads
 * both the tiles and the banner targets, and the adapter calls back into CheckUpdates.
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
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MainPage  extends FragmentActivity  {
	GridView gv;
	String filePath;
	File mFilePath;
	HeaderFragment headerpage;
	File fileout;
	String banner1,banner2, banner3, banner4;
	ImageView img1, img2, img3, img4, img5;
	/**
	 * Called from the tile adapter. It sets transtype to 0 and then hands over to HeaderFragment,
	 * which must be present in the layout as headerpage.
	 */
	public void CheckUpdates()
	{
		Vars.transtype=0;		
		headerpage =(HeaderFragment) getSupportFragmentManager()
				.findFragmentById(R.id.headerpage);
		headerpage.CheckUpdates();
		
	}
   @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.mainpage);
		
		LinearLayout containerView = (LinearLayout) findViewById(R.id.splashID);
		
		// scale layout to the display
		Vars.scaleViewAndChildren(MainPage.this, containerView, Vars.scale);
		// Tile images live in this folder. A failed mkdirs is ignored, and tile loads then fall
		// back to the default logo.
		String filePath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/CRHESA/Files";
		mFilePath = new File(filePath);
    	if (!mFilePath.exists())
        {
            if (!mFilePath.mkdirs())
            {
            	
            }
        }
		
		gv = (GridView) findViewById(R.id.gridFiles);
		
		DBAdapter dba=new DBAdapter(this);
		 dba.openDBAdapter();
		 // Only the first banners row is read. With no row, the banner fields stay null.
		 Cursor c=dba.rawQuery("select * from banners", null);
		if (c!=null)
		{
			if (c.getCount()!=0)
			{
				// loading banners				
				c.moveToFirst();
				banner1=c.getString(c.getColumnIndex("banner1"));
				banner2=c.getString(c.getColumnIndex("banner2"));
				banner3=c.getString(c.getColumnIndex("banner3"));
				banner4=c.getString(c.getColumnIndex("banner4"));
				
			}
					
		}
		c.close();
		dba.closeDB();
		img1=(ImageView)  findViewById(R.id.img1);
		// Each banner keeps its link in the view tag, so onNewIntent can change the targets
		// without new listeners.
		img1.setTag(banner1);
		img1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try
				{
				// A missing tag or a link that no app can open is ignored.
				Uri uri = Uri.parse(arg0.getTag().toString());
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
				catch (Exception e)
				{
					
				}
			}
		});

		
		img2=(ImageView)  findViewById(R.id.img2);
		img2.setTag(banner2);
		img2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try
				{
				Uri uri = Uri.parse(arg0.getTag().toString());
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
				catch (Exception e)
				{
					
				}
			}
		});
		img3=(ImageView)  findViewById(R.id.img3);
		img3.setTag(banner3);
		img3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try
				{
				Uri uri = Uri.parse(arg0.getTag().toString());
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
				catch (Exception e)
				{
					
				}
			}
		});
		img4=(ImageView)  findViewById(R.id.img4);
		img4.setTag(banner4);
		img4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try
				{
				Uri uri = Uri.parse(arg0.getTag().toString());
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
				catch (Exception e)
				{
					
				}
			}
		});
		img5=(ImageView)  findViewById(R.id.img5);
		img5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try
				{
				String link="https://www.hotel.example/en/";
				Uri uri = Uri.parse(link);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
				catch (Exception e)
				{
					
				}
			}
		});
		// Kept hidden until loadAnimation runs, so the tiles don't appear before they zoom in.
		gv.setVisibility(View.INVISIBLE);
		loadList(); 
        Handler h=new Handler();
        // loadAnimation animates only the children the grid already holds. Running it after the
        // delay lets the grid lay out its tiles first.
        h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadAnimation();
				
			}
		}, 300);
		
	}
   
   // brought back with CLEAR_TOP|SINGLE_TOP, e.g. after a content update: show the new tiles and banners
   @Override
   protected void onNewIntent(Intent intent) {
	   super.onNewIntent(intent);
	   loadList();
	   DBAdapter dba=new DBAdapter(this);
	   dba.openDBAdapter();
	   Cursor c=dba.rawQuery("select * from banners", null);
	   if (c.moveToFirst())
	   {
		   img1.setTag(c.getString(c.getColumnIndex("banner1")));
		   img2.setTag(c.getString(c.getColumnIndex("banner2")));
		   img3.setTag(c.getString(c.getColumnIndex("banner3")));
		   img4.setTag(c.getString(c.getColumnIndex("banner4")));
	   }
	   c.close();
	   dba.closeDB();
   }

   public void loadAnimation()
   {
	   int numVisibleChildren = gv.getChildCount();
	   for (int i = 0; i<numVisibleChildren; i++)
	   {
		   ImageView mainImage=(ImageView) gv.getChildAt(i).findViewById(R.id.mainImage);	
		   mainImage.setVisibility(View.GONE);
		   mainImage.setVisibility(View.VISIBLE);
		   Animation scale = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_ino );       
		   // Each tile starts half an animation length after the one before it. With a 400 ms
		   // animation, tile 3 starts at 600 ms.
		   scale.setStartOffset(((scale.getDuration()/2)*i));
		   mainImage.startAnimation(scale);       
	   }	   	   	   
	 gv.setVisibility(View.VISIBLE);  
	   
   }
	   
	/**
	 * Rebuilds Vars.mainvalues from the active type 1 rows of mainfiles in sort order and then
	 * installs a fresh adapter. The old list is cleared first because the adapter reads it
	 * directly.
	 */
	public void loadList() {
				
		filePath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/CRHESA/Files";		
		File mFilePath = new File(filePath);
    	if (!mFilePath.exists())
        {
            if (!mFilePath.mkdirs())
            {
            	
            }
        }
    	if (Vars.mainvalues!=null)
		{
			
			Vars.mainvalues.clear();
			Vars.mainvalues=null;			
		}	
    	Vars.mainvalues=new ArrayList<FileValues>();
		DBAdapter dba=new DBAdapter(this);
		dba.openDBAdapter();
		Cursor c=dba.rawQuery("Select * from mainfiles as hf where hf.active = 1  and type = 1 order by sort asc ", null);
		
		if (c!=null)
		{
			if (c.getCount()!=0)	
			{				
				c.moveToFirst();
				do  {
					FileValues val=new FileValues();
					val.fileid=c.getString(c.getColumnIndex("fileid"));
					val.active=c.getString(c.getColumnIndex("active"));
					val.fileheader=c.getString(c.getColumnIndex("fileheader"));
					val.filename=c.getString(c.getColumnIndex("filename"));
					val.filename2=c.getString(c.getColumnIndex("filename2"));
					val.filetype=c.getString(c.getColumnIndex("filetype"));
					val.hotid=c.getString(c.getColumnIndex("hotid"));
					// Both names become absolute paths under the files folder; for example, a.jpg
					// becomes the folder path plus /a.jpg.
					val.filename=mFilePath.getAbsolutePath()+"/"+val.filename;
					val.filename2=mFilePath.getAbsolutePath()+"/"+val.filename2;
					val.type=c.getInt(c.getColumnIndex("type"));
					val.activityid=c.getString(c.getColumnIndex("activityid"));
					Vars.mainvalues.add(val);									

				}  while (c.moveToNext());			
				}
		}
				
				
				// The adapter draws its tiles from Vars.mainvalues; the cursor only satisfies its
				// base class.
				MainCursorAdapter cca=new MainCursorAdapter(this,c, 0, this);
				gv.setAdapter(cca);						
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
		         public void onItemClick(AdapterView<?> arg0, View v,
		                      int arg2, long arg3) {
		                 
		             
		             			             
		         }
		});
		dba.closeDB();
	}
		

	 /**
	  * Decodes an image file from disk. It returns the bundled deflogo.jpg when the file is
	  * missing or decoding throws.
	  */
	 public Bitmap getBitmap(String filename)
	    {
	      Bitmap imageBitmap=null;
	      File fileout=new File(filename); 
	      try
	      {
	      if (fileout.exists())
	      {
	           imageBitmap = BitmapFactory.decodeFile(filename);
	      }
	      else
	      {
	    	  imageBitmap=getBitmapFromAsset(MainPage.this, "deflogo.jpg");	    	  
	      }
	      
	      }
	      catch (Exception e)
	      {
	    	  imageBitmap=getBitmapFromAsset(MainPage.this, "deflogo.jpg");
	      }
	      
		  return imageBitmap;
	    }
	 
	 public static Bitmap getBitmapFromAsset(Context context,String filePath) {
		    AssetManager assetManager = context.getAssets();

		    Bitmap bitmap = null;
		    try {
		        InputStream istr = assetManager.open(filePath);
		        bitmap = BitmapFactory.decodeStream(istr);
		        istr.close();
		    } catch (IOException e) {
		    }

		    return bitmap;
		}	 
	 
	 /**
	  * Opens a Form class name as an Activity. If that fails, it shows the lookup error as a toast
	  * and then tries the string as a URI. Unlike the adapter's openLink, it sets no Vars keys.
	  */
	 public void openLink(String link)
		{
			try
			{
				Intent intent = new Intent(this,
						Class.forName("com.app.crhesa."+link.replace("Form:", "")));
				
						startActivity(intent);
			}
			catch (Exception e)
			{
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
				try
				{
					Uri uri = Uri.parse(link);
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
				catch (Exception e2)
				{
					
				}
			}
				
				
		}
	 
	    /**
	     * Back sets result code 3 and finishes the screen. Every other key returns false,
	     * reporting it as not handled.
	     */
	    @Override
	     public boolean onKeyDown(int keyCode, KeyEvent event) {
	              boolean handled = false;
	         switch (keyCode)
	    {
	              case KeyEvent.KEYCODE_BACK:
	              {
	            	  this.setResult(3);
	            	  finish();
	                   handled = true;
	                   break;
	              }
	              default:
	              {
	                   handled = false;
	                   break;
	              }

	         }
	         return handled;
	    }
	}
