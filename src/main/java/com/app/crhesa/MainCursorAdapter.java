/*
 * Backs the main grid's image tiles from the shared Vars.mainvalues list and turns a tap on a tile
 * into navigation. getView inflates or reuses a tile, scales it once, stores the row position in
 * its holder, and loads the tile image from filename or filename2 depending on screen orientation.
 * The tap listener reads the holder's position when the tap happens and calls openActivity.
 * openActivity looks up the activity row and dispatches on prefixes in its activity string: Form
 * entries open an Activity class resolved by name, URL:Raw opens the fileheader link, and File or
 * URL entries look up a record by hotid and open a link or a local file under filePath. Several
 * routes need a personnel row, checked through getSalesID, and otherwise open the settings screen.
 */
package com.app.crhesa;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.CursorAdapter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MainCursorAdapter extends CursorAdapter {
	Context context;
	LayoutInflater li;
	Cursor cur;
	Cursor cr;
	/**
	 * Folder on external storage that holds the local files. It is built once here and joined with
	 * a stored filename when a type 1 record is opened.
	 */
	String filePath;
	/**
	 * Owning screen. It is used only to run CheckUpdates when the activity string contains
	 * Form:CheckForUpdates.
	 */
	MainPage parent;
	
	// items come from Vars.mainvalues, not from the cursor
	@Override
	public int getCount()
	{
		return Vars.mainvalues.size();
	}

	/**
	 * The cursor goes to the base class, but rows are drawn from Vars.mainvalues, so that list
	 * must be filled before the grid asks for views.
	 */
	public MainCursorAdapter(Context ctx, Cursor c, int flags, MainPage par) {
		super(ctx, c, flags);
		context=ctx;
		li=LayoutInflater.from(ctx);
		filePath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/CRHESA/Files";
		parent=par;
	}
	
@Override
public void bindView(View v, Context ctx, Cursor c) {

	

}

@Override
public View newView(Context ctx, Cursor c, ViewGroup vg)
{
	return null;
}
	
	/**
	 * activityid selects the row in activity. hotid is the key handed to the target screen or used
	 * to look up the linked record. fileheader is the link opened for URL:Raw. The method opens
	 * its own DBAdapter and closes it and every cursor at the end, also after an exception caught
	 * inside.
	 */
	public void openActivity(String activityid, String hotid, String fileheader )
	{
		DBAdapter dba=new DBAdapter(context);
		dba.openDBAdapter();
		Cursor c=null; Cursor c1=null; Cursor c2=null;
		
		// Only the first matching row is used. An empty result skips all dispatch and just closes
		// the database.
		c=dba.rawQuery("select * from activity where activityid ='"+activityid+"'", null);
		if (c!=null)
		{
			if (c.getCount()!=0)
			{
				c.moveToFirst();								
				String activity=c.getString(c.getColumnIndex("activity"));
				String title=c.getString(c.getColumnIndex("title"));				
		
				try
				{
					// Matching is by substring, so the order of the tests matters:
					// Form:AppSectionPage must be tested before Form:AppSection, or it would take
					// the AppSection path. For Form:AppSectionPage the second test matches first.
					if (activity.indexOf("Form:")>-1)
					{
						if (activity.indexOf("Form:CheckForUpdates")>-1)
						{
							
							parent.CheckUpdates();
						}
						else

						if (activity.indexOf("Form:AppSectionPage")>-1)
		    			{
							// The target screen reads its key from the shared Vars field, so the
							// field is set before the Activity starts.
							Vars.appsecpageid=hotid;
							
							Intent intent = new Intent(context,
									Class.forName("com.app.crhesa."+activity.replace("Form:", "")));
							context.startActivity(intent);
		    			}
						else
		    			if (activity.indexOf("Form:AppSection")>-1)
		    			{
		    				// Looks up the section's name to decide whether opening it needs a
		    				// personnel row.
		    				c2=dba.rawQuery("Select * from appsection as hf where appsecid ='"+hotid+"'", null);
		    			    if (c2!=null)
		    				{
		    			    	if (c2.getCount()!=0)	
		    			    	{
		    			    		c2.moveToFirst();
		    			    		String title1=c2.getString(c2.getColumnIndex("appsecname"));
		    			    		// A section whose name contains Library and Resources is
		    			    		// gated. With no personnel row, willsend is cleared and
		    			    		// AppSettings opens in place of the section.
		    			    		if (title1.indexOf("Library and Resources")>-1)
		    			    		{		    			    			
		    			    			Vars.salesid=getSalesID();
		    				    		if (Vars.salesid.length()==0)			    		
		    				    		{	    				    		
		    				    			Vars.willsend=false;
		    				    			Intent intent = new Intent(context,
		    				    					AppSettings.class);	    				    					
		    				    				context.startActivity(intent);	    				    												    				
		    				    		}		    			    			
		    				    		else
		    				    		{		    			    			
			    			    			Vars.appsecid=hotid;
				    			    		
			    			    			Intent intent = new Intent(context,
							    					Class.forName("com.app.crhesa."+activity.replace("Form:", "")));
											context.startActivity(intent);
				    			    		
				    			    	}
		    			    			
		    			    		}
		    			    		else
		    			    		{
		    			    			Vars.appsecid=hotid;
			    			    		
		    			    			Intent intent = new Intent(context,
						    					Class.forName("com.app.crhesa."+activity.replace("Form:", "")));
										context.startActivity(intent);
			    			    		
			    			    	}
		    			    		
		    			    	}	    			    	
		    				}	    			
		    			}		    			
		    			else
		    			if (activity.indexOf("Form:DetailsPage")>-1)
		    			{			    				
		    				Vars.hotid=hotid;
		    				Intent intent = new Intent(context,
									Class.forName("com.app.crhesa."+activity.replace("Form:", "")));
								context.startActivity(intent);
		    			}
		    			else 
		    			if (activity.indexOf("Form:PromoPage")>-1)
		    			{		    				
		    				Vars.pageid=hotid;
		    				Intent intent = new Intent(context,
		    						Class.forName("com.app.crhesa."+activity.replace("Form:", "")));
		    				context.startActivity(intent);
		    			}
		    			else if (activity.indexOf("Form:AppSettings")>-1)
			    		{
		    				// With no personnel row this opens AppSettings. With one, the row is
		    				// deleted and MainPage is restarted with CLEAR_TOP and NEW_TASK, so
		    				// getSalesID returns empty afterwards and the gated routes fall back
		    				// to settings.
		    				Vars.salesid=getSalesID();
		    				if (Vars.salesid.length()==0)			    		
		    				{
		    					Vars.willsend=false;
		    					Intent intent = new Intent(context,
		    							AppSettings.class);
		    					context.startActivity(intent);			    				
		    				}
		    				else
		    				{
		    					dba.execQuery("delete from personnel");	    					
		    					Intent intent = new Intent(context,
		    							MainPage.class);
		    					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
		    					        Intent.FLAG_ACTIVITY_NEW_TASK);
		    					context.startActivity(intent);		    					
		    				}
					    	
			    			}
		    			else
		    			if (activity.indexOf("Form:QuizForm")>-1)
		    			{
		    				Vars.salesid=getSalesID();
		    				if (Vars.salesid.length()==0)			    		
		    				{
		    					Vars.willsend=false;
				    			Intent intent = new Intent(context,
		    				    					AppSettings.class);	    				    					
	    				    				context.startActivity(intent);
		    				}
		    				else
		    				{
			    			
				    			// A group where noanswer equals noquestion counts as finished and
				    			// opens ResultsForm. Otherwise the stored answers and the count
				    			// are reset and QuizForm starts fresh. For example, 10 questions
				    			// with 4 answers resets the count to 0 and opens QuizForm; 10 with
				    			// 10 opens ResultsForm.
				    			c1=dba.rawQuery("Select * from quizgroup where quizgroupid ='"+hotid+"'", null);
							    if (c1!=null)
								{
							    	if (c1.getCount()!=0)	
							    	{
							    		c1.moveToFirst();
					    				FileValues dumVal=new FileValues();
					    				dumVal.fileid=c1.getString(c1.getColumnIndex("quizgroupid"));					    				
					    				dumVal.fileheader=c1.getString(c1.getColumnIndex("title"));
					    				dumVal.filename=c1.getString(c1.getColumnIndex("filename"));				    				
					    				dumVal.noquestion=c1.getInt(c1.getColumnIndex("noquestion"));
					    				dumVal.noanswer=c1.getInt(c1.getColumnIndex("noanswer"));
					    				dumVal.type=c1.getInt(c1.getColumnIndex("type"));
					    				if (dumVal.noquestion!=dumVal.noanswer)
					    				{
					    					Vars.quizloaded=0;	
					    					Vars.quizgroupid=dumVal.fileid;
					    					dba.execQuery("update  quiz set answer = '' where quizgroupid = '"+Vars.quizgroupid+"'");
					    					dba.execQuery("update  quizgroup set noanswer = '0' where quizgroupid = '"+Vars.quizgroupid+"'");
					    					Intent intent = new Intent(context,
						    				    		QuizForm.class);
						    				    		context.startActivity(intent);
					    					
					    				}
					    				else
					    				{
					    					Vars.quizgroupid=dumVal.fileid;
						    				Intent intent = new Intent(context,
						    				    		ResultsForm.class);
						    				    		context.startActivity(intent);
					    				}				    					    						    				
							    	}
								}
				    		}
	    			    	}

		    			else
		    			if (title.indexOf("Loyalty")>-1)
			    		{
		    				Vars.salesid=getSalesID();
		    				if (Vars.salesid.length()==0)			    		
		    				{
		    					Vars.willsend=false;
		    					Intent intent = new Intent(context,
		    							AppSettings.class);
		    					context.startActivity(intent);			    				
		    				}
		    				else
		    				{
						    	Intent intent = new Intent(context,
										Class.forName("com.app.crhesa."+activity.replace("Form:", "")));
								context.startActivity(intent);
		    				}
			    			}
		    			else	    				
		    			{
		    				Intent intent = new Intent(context,
		    						Class.forName("com.app.crhesa."+activity.replace("Form:", "")));
		    				context.startActivity(intent);
		    			}		    					    			
					}
					else
						if (activity.indexOf("URL:Raw")>-1)
		    			{
							openURL(fileheader);			    				
		    			}
						else
						{
							// File and URL entries share one lookup. A type of 0 opens the
							// filename column as a link, 1 opens filePath plus filename as a local
							// file, and any other type does nothing.
							if (activity.indexOf("File:Hotel")>-1 ||  activity.indexOf("URL:Hotel")>-1 || activity.indexOf("File:Library")>-1 ||  activity.indexOf("URL:Library")>-1 )
							{
								c1=dba.rawQuery("select * from hotelfiles where fileid ='"+hotid+"'", null);
								if (c1!=null)
		    					{
							    	if (c1.getCount()!=0)	
							    	{
							    		c1.moveToFirst();
							    		int type=c1.getInt(c1.getColumnIndex("type"));
								    	if (type==0)
								    	{									
											openURL(c1.getString(c1.getColumnIndex("filename")));			    							
								    	}
								    	else if (type==1)
								    	{
								    		openFile(filePath+"/"+c1.getString(c1.getColumnIndex("filename")));
								    	}						    	     	
							    	}
		    					}
							}
							else
							{
								if (activity.indexOf("File:Training")>-1 ||  activity.indexOf("URL:Training")>-1 )
								{
									c1=dba.rawQuery("select * from quizgroup where quizgroupid ='"+hotid+"'", null);
		    						if (c1!=null)
		    						{
		    	                        if (c1.getCount()!=0)	
		    	                        {
		    	                           c1.moveToFirst();
		    	                           int type=c1.getInt(c1.getColumnIndex("type"));
		    	                           if (type==0)
		    	                           {									
		    								  openURL(c1.getString(c1.getColumnIndex("filename")));			    							
		    	                            }
		    	                          else if (type==1)
		    	                          {
		    		                         openFile(filePath+"/"+c1.getString(c1.getColumnIndex("filename")));
		    	                          }						    	     	
		    	                        }
		    						}
								}
								else
								{
									if (activity.indexOf("File:Promotion")>-1 ||  activity.indexOf("URL:Promotion")>-1 )
									{
										// Unlike the other lookups, a type 0 page takes its link
										// from the info column.
										c1=dba.rawQuery("select * from page where pageid ='"+hotid+"'", null);
										if (c1!=null)
		    							{
								    		if (c1.getCount()!=0)	
								    		{		    							
	    									    c1.moveToFirst();
								    		    int type=c1.getInt(c1.getColumnIndex("type"));
									             if (type==0)
									              {									
										             openURL(c1.getString(c1.getColumnIndex("info")));			    							
								    	              }
									            else if (type==1)
									              {
									  	             openFile(filePath+"/"+c1.getString(c1.getColumnIndex("filename")));
									              }
									         }
		    							}
									}									
								}
							}
						}
					
		    		} 			
				catch (Exception e1)
		    	{
					
					// Any failure during dispatch, including an unknown class name, shows its
					// message as a short toast instead of ending the app.
					Toast.makeText(context, e1.getMessage(), Toast.LENGTH_SHORT).show();
		    	}
		    			
			}
		}
				
		// Every cursor that may have been opened is closed before the database, whichever branch
		// ran.
		if (c!=null) c.close();
		if (c1!=null) c1.close();
		if (c2!=null) c2.close();				
		dba.closeDB();				
	}
	
	/**
	 * Opens a local file in whatever app handles its type; getMimeType derives the type from the
	 * file's extension. If no app accepts it, startActivity throws and the message is shown as a
	 * toast.
	 */
	protected void openFile(String fileName) 
	{	    
	     try
	     {
	    	 File f= new File(fileName);
	    	 Uri uri = Uri.fromFile(f);
	    	 Intent intent = new Intent(android.content.Intent.ACTION_VIEW);	    	 
	    	 intent.setDataAndType(uri,getMimeType(fileName));
	    	 context.startActivity(intent);
	     }
	     catch (Exception e)
	     {
	    	 Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
	     }
	}
	
	/**
	 * Hands any URI string to the system viewer. A string that no app can handle ends in a toast.
	 */
	public  void openURL(String link)
	{
		try
		{
			Uri uri = Uri.parse(link);
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
		catch (Exception ex)
		{
			Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Reads the first personnel row and returns its perid. As a side effect it stores the row's
	 * name and user level in Vars. It returns an empty string when the table is empty, which
	 * callers treat as no user set.
	 */
	protected String getSalesID() {		
		DBAdapter dba=new DBAdapter(context);			
		dba.openDBAdapter();
		String salesid="";		
		Cursor c1=dba.rawQuery("select * from personnel", null);		
		if (c1!=null)
		{
			if (c1.getCount()!=0)
			{
				c1.moveToFirst();
				Vars.salesname=c1.getString(c1.getColumnIndex("pername"));				
				Vars.userlevel=c1.getString(c1.getColumnIndex("userlevel"));				
				salesid=c1.getString(c1.getColumnIndex("perid"));			
			}
			c1.close();
		}
		dba.closeDB();
	    return salesid;
	}
	
	


@Override
public View getView(int position, View convertView, ViewGroup parent) {

	ViewHolder holder;
	if(convertView == null) {

		convertView = li.inflate(R.layout.revmain_item, null);
		holder = new ViewHolder();
		holder.mainImage=(ImageView) convertView.findViewById(R.id.mainImage);
		
		// The listener is attached once, when the view is inflated, and keeps this holder. A
		// recycled view therefore opens the position its holder was last bound to, not the one it
		// was created for.
		final ViewHolder holder1 = holder;
		holder.mainImage.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View arg0) {
							
				try
    		
				{
					FileValues dumVal=Vars.mainvalues.get(holder1.ref);
	
					openActivity(dumVal.activityid,dumVal.hotid, dumVal.fileheader);
    			
				}
				catch (Exception e)
				{
					
				}
    		
				
			}

			
		});
		
		
		convertView.setTag(holder);
		// A newly created holder always starts unscaled. The flag stops a recycled view from being
		// scaled twice.
		if (!holder.scaled)
		{
			Vars.scaleViewAndChildrenLayout(context, convertView, Vars.scale);
			holder.scaled=true;
		}

	} else {
		holder = (ViewHolder) convertView.getTag();
		if (!holder.scaled)
		{
			Vars.scaleViewAndChildrenLayout(context, convertView, Vars.scale);
			holder.scaled=true;	
			holder.mainImage.setVisibility(View.VISIBLE);
		}	
		

	}
	
	
	FileValues dumVal=Vars.mainvalues.get(position);

	// Stored so the shared click listener opens the row that this view now shows.
	holder.ref=position;
		
	//get display width from device
	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	Display display = wm.getDefaultDisplay();
	
	// set image according to display size
	
			if (display.getWidth() <= display.getHeight())
			{
				Uri uri = Uri.fromFile(new File(dumVal.filename));			
				// Skipping the memory cache makes each bind read the file again, so an image
				// replaced on disk shows at once. deflogo is shown while loading and when the file
				// is missing or unreadable.
				Picasso.with(context)
				.load(uri)
		         .skipMemoryCache()
		        
		         .placeholder(R.drawable.deflogo)
		         .error(R.drawable.deflogo)
				.into(holder.mainImage);
				
			}
		else	    	  
		{

			Uri uri = Uri.fromFile(new File(dumVal.filename2));
			
			Picasso.with(context)
			.load(uri)
	         .skipMemoryCache()
	        
	         .placeholder(R.drawable.deflogo)
	         .error(R.drawable.deflogo)
			.into(holder.mainImage);
			   	        	 	        	 	        	 	      
	     }
	
		return convertView;

	}
	
	class ViewHolder {
		ImageView mainImage;
		boolean scaled=false;
		int ref;		
		
	}

/**
 * Decodes an image file from disk. It falls back to the bundled deflogo.jpg asset when the file is
 * absent or decoding throws.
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
	  imageBitmap=getBitmapFromAsset(context,"deflogo.jpg");
  }

  }
  catch (Exception e)
  {
	  imageBitmap=getBitmapFromAsset(context,"deflogo.jpg");
  }

	  return imageBitmap;
}

/**
 * Returns null if the asset can't be opened or read.
 */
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
 * Tries the string first as a Form class name, setting hotid and pageid to the same key so either
 * screen finds it. If resolving or starting fails, it retries the raw string as a URI and ignores
 * a second failure.
 */
public void openLink(String link, String hotid)
{
	try
	{
		Vars.hotid=hotid;
		Vars.pageid=hotid;
		Intent intent = new Intent(context,
				Class.forName("com.app.crhesa."+link.replace("Form:", "")));
		context.startActivity(intent);
	}
	catch (Exception e)
	{
		try
		{
			Uri uri = Uri.parse(link);
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
		catch (Exception e2)
		{
			
		}
	}
		
}




/**
 * Returns null when the string has no extension the platform maps to a type; openFile then starts
 * its intent with no type.
 */
public static String getMimeType(String url) {
	String type = null;
	String extension = MimeTypeMap.getFileExtensionFromUrl(url);
	if (extension != null) {
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		type = mime.getMimeTypeFromExtension(extension);

	}

	return type;

}

}
