/*
 * Grid adapter for MainCC that ignores its cursor and instead reads Vars.ccvalues for its count
 * and per-position rows. getView inflates or reuses an item, scales it once, records the position
 * and loads the portrait or landscape image from local storage with Picasso. Tapping an image
 * passes that row's activityid, hotid and fileheader to openActivity. openActivity looks up the
 * activity text in the database and, by its prefix, starts a screen by class name, opens a URL, or
 * opens a local file through openFile with a type from getMimeType. Several branches set static
 * Vars fields that the started screens then read.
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

public class MainCCCursorAdapter  extends CursorAdapter 
{	
	Context context;
	LayoutInflater li;
	String filePath;
	MainCC parent;
	Cursor cr,cur;
	
    /**
     * The count comes from Vars.ccvalues, not the cursor, so MainCC.loadList must have built the
     * list before the grid asks for items.
     */
    public int getCount() 
    {
        return Vars.ccvalues.size();
    }
    
    
	public MainCCCursorAdapter(Context ctx, Cursor c, int flags, MainCC par) 
	{
	    super(ctx, c, flags);
	    	    
	    context = ctx;    	
    	li = LayoutInflater.from(ctx);
    	filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CRHESA/" + "Files";
    	parent = par;
  	}
	
	/**
	 * Empty, as is newView, because getView below builds and binds each item itself.
	 */
	public void bindView(View v,Context ctx,Cursor c) 
	{	  
		
	}
	
	public View newView(Context ctx, Cursor c, ViewGroup vg)
	{
	    return null;
	 }
	
	/**
	 * Each dispatch step below is a substring test tried in order, so the first match wins;
	 * "Form:AppSectionPage" is tested before "Form:AppSection" because the latter also matches the
	 * former.
	 */
	public void openActivity(String activityid,String hotid, String fileheader)
	{
       DBAdapter dba = new DBAdapter(context);		 
       dba.openDBAdapter();
	   Cursor c = dba.rawQuery("select * from activity where activityid = ?", new String[] { String.valueOf(activityid) });
	   if (c != null)
	    {
		if (c.getCount() != 0)
		{
		String activity = "";
		c.moveToFirst();	
		activity = c.getString(c.getColumnIndex("activity"));
		
		try 
		{	
		Cursor cr = null;
		if (activity.indexOf("Form:") > -1)
		 {
			if (activity.indexOf("Form:CheckForUpdates") > -1)
			{
			   parent.CheckUpdates();
			}
			else
			if (activity.indexOf("Form:AppSectionPage") > -1)
			{   
			   Vars.appsecpageid = hotid;
			   Intent intent = new Intent(context, Class.forName("com.app.crhesa." + activity.replace("Form:",""))); 
			   context.startActivity(intent);
			}
			else
			if (activity.indexOf("Form:AppSection") > -1)
			{   
			   Vars.appsecid = hotid;
			   Intent intent = new Intent(context, Class.forName("com.app.crhesa." + activity.replace("Form:",""))); 
			   context.startActivity(intent);
			}
			else
			if (activity.indexOf("Form:DetailsPage") > -1)
			{   
			   Vars.hotid = hotid;
			   Intent intent = new Intent(context, Class.forName("com.app.crhesa." + activity.replace("Form:",""))); 
			   context.startActivity(intent);
			}
			else
			if (activity.indexOf("Form:PromoPage") > -1)
			{   
			   Vars.pageid = hotid;
			   Intent intent = new Intent(context, Class.forName("com.app.crhesa." + activity.replace("Form:",""))); 
			   context.startActivity(intent);
			}
			else
			if (activity.indexOf("Form:AppSettings") > -1)
			{				  
				// An empty id means no personnel row, so AppSettings opens with Vars.willsend
				// false; otherwise the personnel rows are deleted and MainPage is brought forward
				// with CLEAR_TOP and SINGLE_TOP, reusing an instance already on the stack.
				Vars.salesid = getSalesID();
				  
				if (Vars.salesid.length() == 0)
				{
					Vars.willsend = false;
				    Intent intent = new Intent(context, AppSettings.class); 
					context.startActivity(intent);
				}
				else
				{
				   dba.execQuery("delete from personnel");
				   Intent intent = new Intent(context, MainPage.class);
				   intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				   context.startActivity(intent);
				}
			}
			else
			if (activity.indexOf("Form:QuizForm") > -1)
			{
				Vars.salesid = getSalesID();
						  
				if (Vars.salesid.length() == 0)
				{
					Vars.willsend = false;
					Intent intent = new Intent(context, AppSettings.class); 
					context.startActivity(intent);
				}
				else
				{
					
					cr = dba.rawQuery("Select * from quizgroup where quizgroupid = ?", new String[] { String.valueOf(hotid) });
					if (cr != null)
					    {
						if (cr.getCount() != 0)
						{	
						   cr.moveToFirst();
						   
						   FileValues dumVal = new FileValues();
						   dumVal.fileid = cr.getString((cr.getColumnIndex("quizgroupid")));
						   dumVal.fileheader = cr.getString((cr.getColumnIndex("title")));
						   dumVal.filename = cr.getString((cr.getColumnIndex("filename")));
						   dumVal.noquestion = cr.getInt((cr.getColumnIndex("noquestion")));
						   dumVal.noanswer = cr.getInt((cr.getColumnIndex("noanswer")));
						   dumVal.type = cr.getInt((cr.getColumnIndex("type")));
						   
						   // An unfinished quiz restarts: with 10 questions and 4 answered, all
						   // answers and noanswer are reset to 0 and QuizForm opens; with 10 of 10
						   // answered, ResultsForm opens instead.
						   if (dumVal.noquestion != dumVal.noanswer)
						   {
						      Vars.quizloaded = 0;
						      
							  Vars.quizgroupid = dumVal.fileid;
							  dba.execQuery("update  quiz set answer = '' where quizgroupid = '" + Vars.quizgroupid + "'");
							  dba.execQuery("update  quizgroup set noanswer = '0' where quizgroupid = '" + Vars.quizgroupid + "'");
						      
						      Intent intent = new Intent(context, QuizForm.class); 
						      context.startActivity(intent);
						   }
						   else
						   {
							  Vars.quizgroupid = dumVal.fileid;
						      Intent intent = new Intent(context, ResultsForm.class); 
						      context.startActivity(intent);
						   }  
						}
				   }
				}
			}
			else
			{
			 Intent intent = new Intent(context, Class.forName("com.app.crhesa." + activity.replace("Form:",""))); 
			 context.startActivity(intent);
			}
		   }
		else
		   if (activity.indexOf("URL:Raw") > -1)
		   {
			    // For "URL:Raw" the row's fileheader itself is the address.
			    openURL(fileheader);
		   }
		   else
		      if (((activity.indexOf("File:Hotel") > -1) || (activity.indexOf("URL:Hotel") > -1) || (activity.indexOf("File:Library") > -1) || (activity.indexOf("URL:Library") > -1)))
		      {
		    	 cr = dba.rawQuery("select * from hotelfiles where fileid = ?", new String[] { String.valueOf(hotid) });
		    	 if (cr != null)
		    	    {
		    		if (cr.getCount() != 0)
		    		{		    			
		    			cr.moveToFirst();	    				
		    			int type = cr.getInt(cr.getColumnIndex("type"));
		    				
		    			if (type == 0)
		    			{	
		    				String link = cr.getString(cr.getColumnIndex("filename"));
		    				openURL(link);
		    			}
		    			else
		    			if (type == 1)
		    			{	
		    				String link = cr.getString(cr.getColumnIndex("filename"));
		    				openFile(filePath + "/" + link);
		    			}
		    		}
		    	
		    	  }		    
		      }
		      else
		    	 if (((activity.indexOf("File:Training") > -1) || (activity.indexOf("URL:Training") > -1)))
		         {
		    		 // The same type-0 URL or type-1 file rule, read from the quizgroup row keyed
		    		 // by hotid.
		    		 cr = dba.rawQuery("select * from quizgroup where quizgroupid = ?", new String[] { String.valueOf(hotid) });
			    	 if (cr != null)
			    	    {
			    		if (cr.getCount() != 0)
			    		{		    			
			    			cr.moveToFirst();	    				
			    			int type = cr.getInt(cr.getColumnIndex("type"));
			    				
			    			if (type == 0)
			    			{	
			    				String link = cr.getString(cr.getColumnIndex("filename"));
			    				openURL(link);
			    			}
			    			else
			    			if (type == 1)
			    			{	
			    				String link = cr.getString(cr.getColumnIndex("filename"));
			    				openFile(filePath + "/" + link);
			    			}
			    		}
			    	
			    	  }
		    	 
		         }
		    	 else
		    		 if ((activity.indexOf("File:Promotion") > -1) || (activity.indexOf("URL:Promotion") > -1))
		    		 {
		    			 cr = dba.rawQuery("select * from page where pageid = ?", new String[] { String.valueOf(hotid) });
		    			 if (cr != null)
					    {
						  if (cr.getCount() != 0)
						   {	
						     cr.moveToFirst();
						     int type = cr.getInt(cr.getColumnIndex("type"));
						     if (type == 0)
						     {						    	 
						    	 // For promotions the address comes from the page row's info
						    	 // column rather than filename.
						    	 openURL(cr.getString(cr.getColumnIndex("info")));
						     }
						     else
						     if (type == 1)
						     {
						    	 openFile(filePath + "/" + cr.getString(cr.getColumnIndex("filename")));						    	 
						     }
				    	   }
				    	 }
		    		 }
		      // Closes the lookup cursor opened by the branch that ran.
		      if (cr != null) cr.close();
		      }
		  catch (Exception e)
		  {
			  // Errors such as an unknown class name from Class.forName are shown as a toast.
			  Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		  }
		}
		c.close();
	}
	  
	  dba.closeDB();
	}

	/**
	 * Builds a file URI and lets the system pick a viewer by MIME type; a missing viewer or other
	 * error is shown as a toast.
	 */
	protected void openFile(String fileName) 
	{  
		 try
		 {
		    File f = new File(fileName);
		    Uri uri = Uri.fromFile(f);
		    Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setDataAndType(uri, getMimeType(fileName));
		    context.startActivity(intent);
		 }
		 catch (Exception e)
		 {
			 Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		 }
	}
	
	public void openURL(String link)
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
	 * Reads the first personnel row and also sets Vars.salesname and Vars.userlevel; returns ""
	 * when the table is empty, which callers use as the cue to open AppSettings.
	 */
	protected String getSalesID()
	{
	   String retval = "";
	   DBAdapter dba = new DBAdapter(context);
	   dba.openDBAdapter();
	   Cursor c = dba.rawQuery("select * from personnel", null);
	   if (c != null)
	    {
		if (c.getCount() != 0)
		{	
			c.moveToFirst();
			Vars.salesname = c.getString(c.getColumnIndex("pername"));
			Vars.userlevel = c.getString(c.getColumnIndex("userlevel"));
			retval = c.getString(c.getColumnIndex("perid"));
		}
		c.close();
	   }
	   dba.closeDB();
	 return retval;
	}  
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {    	
		ViewHolder holder;
		
		if (convertView == null) 
	    {
	     convertView = li.inflate(R.layout.revmain_item, null);
	     holder = new ViewHolder();
	     holder.mainImage = (ImageView)convertView.findViewById(R.id.mainImage);	
	     // The listener is made once per inflated view and reads clickHolder.ref at tap time, so a
	     // recycled view opens the row it currently shows.
	     final ViewHolder clickHolder = holder;
	     holder.mainImage.setOnClickListener(new View.OnClickListener() 
	     {  
			 @Override
			 public void onClick(View arg0)
			 {
			 try
			 {
				 FileValues dumVal = Vars.ccvalues.get(clickHolder.ref); 
				 openActivity(dumVal.activityid,dumVal.hotid, dumVal.fileheader);
			 }
			 catch (Exception e)
			 {
				 
			 }
			 }
     });
		 
	     convertView.setTag(holder);
	     
	     // The scaled flag stops Vars.scaleViewAndChildrenLayout from running on a view a second
	     // time.
	     if (!holder.scaled)
		 {	   
		    Vars.scaleViewAndChildrenLayout(context, convertView, Vars.scale);
		    holder.scaled = true;
		 }
	    } 
	    else
	    {
	    	 holder = (ViewHolder) convertView.getTag();
	    	 
	    	 if (!holder.scaled)
			 {	   
			    Vars.scaleViewAndChildrenLayout(context, convertView, Vars.scale);	    
			    holder.scaled = true;
			    holder.mainImage.setVisibility(View.VISIBLE);
			 }
	    	 
	    }
	
		FileValues dumVal = Vars.ccvalues.get(position); 
		// Set on every bind so the click listener follows recycling.
		holder.ref = position;	  	 

		//to know the orientation
 	    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    int width = display.getWidth();
	    int height = display.getHeight();
	    
    	// Width no greater than height, e.g. 1080 by 1920, uses filename; a wider screen uses
    	// filename2.
    	if (width <= height)
    	{	   
    		Uri uri = Uri.fromFile(new File(dumVal.filename));
    		// skipMemoryCache makes Picasso decode the file again on each bind; deflogo shows
    		// while loading and when loading fails, e.g. for a missing file.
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
	
	/**
	 * Same fallback as MainCC.getBitmap: the file if it exists, else the deflogo.jpg asset.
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
        		 imageBitmap = getBitmapFromAsset(context,"deflogo.jpg");
    		 }
    	 }
    	 catch (Exception ex)
    	 {
    		 imageBitmap = getBitmapFromAsset(context,"deflogo.jpg");
    	 }		 					
		
		 return imageBitmap;
	}
	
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
	 * Sets Vars.pageid first, then starts the class named after "Form:"; on failure it silently
	 * retries the whole string as a URI.
	 */
	public void openLink(String link,String hotid)
	{
		  try 
	      {	
			  Vars.pageid = hotid;
			  Intent intent = new Intent(context, Class.forName("com.app.crhesa." + link.replace("Form:",""))); 
			  context.startActivity(intent);				    
	      } 
	      catch (Exception e) 
	      {
	    	  
	    	try 
	    	  {
	    		  Uri uri = Uri.parse(link); 
	    		  context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	    	  }
		      catch (Exception ex)
		      {
		    	  
		      }
	    	  
	      }
	}
	
	/**
	 * ref holds the list position last bound to this view; scaled records whether the view has
	 * been scaled.
	 */
	class ViewHolder 
	{
		ImageView mainImage;
		int ref;
		boolean scaled = false;
    }

	/**
	 * Maps the extension to a MIME type, e.g. "guide.pdf" gives "pdf" and then "application/pdf";
	 * returns null when the extension is unknown or empty.
	 */
	public static String getMimeType(String url)
	{
	    String type = null;
	    
	    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
	    if (extension != null) 
	    {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
	    return type;
	}
	
}
