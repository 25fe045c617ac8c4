/*
 * Renders the rows of a section list from the shared list Vars.appsecvalues rather than from the
 * cursor passed in, and turns a tap on a row into navigation. Each row shows either an image or a
 * text header, depending on Vars.view, and loads its picture through Picasso from a local file
 * picked by screen orientation. A tap passes the row's FileValues fields to openActivity, which
 * looks up the activity string in the database and dispatches on its prefix. "Form:" entries start
 * an activity, usually after storing an id in Vars. "URL:" and "File:" entries open a link or a
 * file under filePath. getSalesID reads the personnel table and gates the settings and quiz
 * screens.
 */
package com.app.crhesa;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AppSectionCursorAdapter extends CursorAdapter {
	Context context;
	LayoutInflater li;
	Cursor cur,cr;
	/**
	 * Screen that receives the CheckUpdates call when an entry's activity contains
	 * "Form:CheckForUpdates".
	 */
	AppSection parent;
	/**
	 * Base directory on external storage; a type 1 entry's filename is resolved relative to it.
	 */
	String filePath;
	/**
	 * The row count comes from Vars.appsecvalues, not from the cursor, so that list must be filled
	 * before the list view asks for rows; getView indexes into it by position.
	 */
	@Override
	public int getCount()
	{
		return Vars.appsecvalues.size();
	}

	public AppSectionCursorAdapter(Context ctx, Cursor c, int flags,AppSection par) {
		super(ctx, c, flags);
		context = ctx;
		li = LayoutInflater.from(ctx);
		filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/CRHESA/Files";
		parent = par;
	}


	@Override
	public void bindView(View v, Context ctx, Cursor c) {

	}

	@Override
	public View newView(Context ctx, Cursor c, ViewGroup vg) {

		return null;
	}
	/**
	 * Opens its own DBAdapter for the whole dispatch and closes it at the end. If no activity row
	 * matches activityid, nothing is opened. hotid is stored in a different Vars field, or used as
	 * a lookup key, depending on which branch the activity string selects.
	 */
	public void openActivity(String activityid,String hotid,String fileheader)
	{
		DBAdapter dba = new DBAdapter(context);
		dba.openDBAdapter();
		Cursor c = dba.rawQuery("select * from activity where activityid = ?", new String[] { activityid });
		if (c != null)
		{
			if (c.getCount() != 0)
			{
				c.moveToFirst();
				String activity = c.getString(c.getColumnIndex("activity"));
				try {
				if (activity.indexOf("Form:") > -1)
				    {
						// The tests use substring matching, so order matters:
						// "Form:AppSectionPage" must be tested before "Form:AppSection", because
						// the latter is contained in the former and would otherwise set appsecid
						// instead of appsecpageid.
						if (activity.indexOf("Form:CheckForUpdates") > -1)
						{
							parent.CheckUpdates();
						}
						else if (activity.indexOf("Form:AppSectionPage") > -1)
						{
							Vars.appsecpageid = hotid;
							// The class name is the activity string with "Form:" removed and the
							// package prefixed; for example "Form:AppSectionPage" becomes
							// com.app.crhesa.AppSectionPage. An unknown name throws
							// ClassNotFoundException, which the outer catch shows as a toast.
							Intent intent = new Intent(context, Class.forName("com.app.crhesa."+activity.replace("Form:","")));
							context.startActivity(intent);
						}
						else if (activity.indexOf("Form:AppSection") > -1)
						{
							Vars.appsecid = hotid;
							Intent intent = new Intent(context, Class.forName("com.app.crhesa."+activity.replace("Form:","")));
							context.startActivity(intent);
						}
						else if (activity.indexOf("Form:DetailsPage") > -1)
				        {
				        	Vars.hotid = hotid;
							Intent intent = new Intent(context, Class.forName("com.app.crhesa."+activity.replace("Form:","")));
							context.startActivity(intent);
				        }
				        else if (activity.indexOf("Form:PromoPage") > -1)
				        {
				           	Vars.pageid = hotid;
					    	Intent intent = new Intent(context, Class.forName("com.app.crhesa."+activity.replace("Form:","")));
							context.startActivity(intent);
				        }
				        else if (activity.indexOf("Form:AppSettings") > -1)
				        {
				            // An empty sales id means no personnel row exists. The user is then
				            // sent to AppSettings with willsend cleared.
				            Vars.salesid = getSalesID();
			        	    if (Vars.salesid.length() == 0)
			        	    {
			        	       Vars.willsend = false;
			        	       Intent intent = new Intent(context, AppSettings.class);
							   context.startActivity(intent);
			        	    }
			        	    else
			        	    {
			        	    	// Deleting the personnel rows makes the next getSalesID return an
			        	    	// empty string. MainPage is then started with NEW_TASK and
			        	    	// CLEAR_TOP, so an existing MainPage in the task comes forward and
			        	    	// the activities above it are finished.
			        	    	dba.execQuery("delete from personnel");
			        	    	Intent intent = new Intent(context, MainPage.class);
			        	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							    context.startActivity(intent);
			        	    }
			        	}
				        else if (activity.indexOf("Form:QuizForm") > -1)
				        {
			            	// Quizzes also need a personnel row; without one the user goes to
			            	// AppSettings, the same as in the settings branch.
			            	Vars.salesid = getSalesID();
				        	if (Vars.salesid.length() == 0)
				        	{
				            	Vars.willsend = false;
				            	Intent intent = new Intent(context, AppSettings.class);
							   	context.startActivity(intent);	
				        	}
				            else
				            {
				        	     Cursor c1;
								 c1 = dba.rawQuery("Select * from quizgroup where quizgroupid = ?", new String[] { hotid });
								 if (c1 != null)
								 {
									if (c1.getCount() != 0)
								    {			
										c1.moveToFirst();
									    FileValues dumVal = new FileValues();
									    dumVal.fileid = c1.getString(c1.getColumnIndex("quizgroupid"));
									    dumVal.fileheader = c1.getString(c1.getColumnIndex("title"));
					    			    dumVal.filename = c1.getString(c1.getColumnIndex("filename"));
					    			    dumVal.noquestion = c1.getInt(c1.getColumnIndex("noquestion"));
					    			    dumVal.noanswer = c1.getInt(c1.getColumnIndex("noanswer"));
					    			    dumVal.type  = c1.getInt(c1.getColumnIndex("type"));
										// A quiz counts as unfinished when the answer count
										// differs from the question count. For example, 10
										// questions with 4 answers clears every stored answer,
										// resets noanswer to 0 and restarts QuizForm with
										// quizloaded 0. 10 questions with 10 answers opens
										// ResultsForm instead.
										if (dumVal.noquestion != dumVal.noanswer)
									    {
											Vars.quizloaded = 0;
											Vars.quizgroupid = dumVal.fileid;
											// execQuery takes a finished SQL string, so the id is
											// quoted with sqlEscapeString before it is
											// concatenated.
											dba.execQuery("update  quiz set answer = '' where quizgroupid = "+DatabaseUtils.sqlEscapeString(String.valueOf(Vars.quizgroupid)));
											dba.execQuery("update  quizgroup set noanswer = '0' where quizgroupid = "+DatabaseUtils.sqlEscapeString(String.valueOf(Vars.quizgroupid)));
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
									// The cursor is closed whether or not a quiz group row was
									// found.
									c1.close();
								 }
				            }	
				        }
				        else
				        {
				        	// Any other "Form:" name is started directly, without storing hotid
				        	// anywhere.
				        	Intent intent = new Intent(context, Class.forName("com.app.crhesa."+activity.replace("Form:","")));
							context.startActivity(intent);
				        }
				     }
					else if (activity.indexOf("URL:Raw") > -1)
			        {
			           	// Raw URLs take the link from the fileheader argument instead of looking
			           	// up a table row.
			           	openURL(fileheader);	
			        }
					else if (activity.indexOf("File:Hotel") > -1 || activity.indexOf("URL:Hotel") > -1 || 
							    activity.indexOf("File:Library") > -1 || activity.indexOf("URL:Library") > -1)
			        {
			           	// In hotelfiles, type 0 means filename holds a URL and type 1 means
			           	// filename is a file under filePath. Any other type opens nothing.
			           	Cursor c1 = dba.rawQuery("select * from hotelfiles where fileid = ?", new String[] { hotid });
			           	if (c1 != null)
			           	{
			           	   	if (c1.getCount() != 0)
			           	   	{
			           	   		c1.moveToFirst();
						        int type = c1.getInt(c1.getColumnIndex("type"));
						        if (type == 0)
			           	   		    openURL(c1.getString(c1.getColumnIndex("filename")));
			           	   		else if (type == 1)
			       	    	  		openFile(filePath+"/"+c1.getString(c1.getColumnIndex("filename")));
			           	   	}
			           	   	c1.close();
			           	}
			        }
					else if (activity.indexOf("File:Training") > -1 || activity.indexOf("URL:Training") > -1)
			        {
			        	// Training entries use the same type scheme, applied to the quizgroup row
			        	// whose id is hotid.
			        	Cursor c1 = dba.rawQuery("select * from quizgroup where quizgroupid = ?", new String[] { hotid });
			           	if (c1 != null)
			           	{
			           	   	if (c1.getCount() != 0)
			           	   	{
			           	   		c1.moveToFirst();
						        int type = c1.getInt(c1.getColumnIndex("type"));
						        if (type == 0)
			           	   		    openURL(c1.getString(c1.getColumnIndex("filename")));
			           	   		else if (type == 1)
			       	    	  		openFile(filePath+"/"+c1.getString(c1.getColumnIndex("filename")));
			           	   	}
			           	   	c1.close();
			           	}
			        }
			        else if (activity.indexOf("File:Promotion") > -1 || activity.indexOf("URL:Promotion") > -1)
			        {
			           	// For pages, a type 0 link is read from the info column, not from
			           	// filename.
			           	Cursor c1 = dba.rawQuery("select * from page where pageid = ?", new String[] { hotid });
			           	if (c1 != null)
			           	{
			           	   	if (c1.getCount() != 0)
			           	   	{
			           	   		c1.moveToFirst();
						        int type = c1.getInt(c1.getColumnIndex("type"));
						        if  (type  == 0)
			           	   		    openURL(c1.getString(c1.getColumnIndex("info")));
			           	   		else if (type == 1)
			       	    	  		openFile(filePath+"/"+c1.getString(c1.getColumnIndex("filename")));
			           	   	}
			           	   	c1.close();
			           	}
			        }				      
				} catch (Exception e)
				{
					// Any exception thrown by the dispatch is shown as a toast. Because the catch
					// sits inside the row check, the activity cursor and the database are still
					// closed afterwards.
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			c.close();
		}
		dba.closeDB();
	}
	
	/**
	 * Wraps the path in a file URI and asks for a viewer, with the MIME type guessed from the file
	 * extension. When no viewer can be started, the exception message is shown as a toast.
	 */
	protected void openFile(String fileName)
    {
	    try {
		    File f = new File(fileName);
		    Uri uri = Uri.fromFile(f);
		    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		    intent.setDataAndType(uri, getMimeType(fileName));
		    context.startActivity(intent);
	     } catch (Exception e){
		    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
	     } 
    }
    /**
     * Starts ACTION_VIEW on the parsed URI; if no app can handle it, the ActivityNotFoundException
     * is caught and shown as a toast.
     */
    public void openURL(String link)
    {
       try {
    	    Uri uri = Uri.parse(link);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
       } catch (Exception ex) {
    	   Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
       }
    } 
	/**
	 * Uses only the first personnel row and returns an empty string when the table is empty. As a
	 * side effect it copies that row's name and user level into Vars.salesname and Vars.userlevel.
	 */
	protected String getSalesID()
    {
        DBAdapter dba = new DBAdapter(context);
        dba.openDBAdapter();
        String salesid = "";
        Cursor c = dba.rawQuery("select * from personnel", null);
        if (c != null)
        {
            if (c.getCount() != 0)
            {
                c.moveToFirst();
                Vars.salesname = c.getString(c.getColumnIndex("pername"));
                Vars.userlevel =c.getString(c.getColumnIndex("userlevel"));
                salesid = c.getString(c.getColumnIndex("perid"));
            }
            c.close();
        }
        dba.closeDB();
        return salesid;	
    }
	/**
	 * ref holds the list position the view is currently bound to, so the click listener, which is
	 * created once per inflated view, still opens the right item after the view is recycled.
	 * scaled makes layout scaling run only once per view.
	 */
	class ViewHolder {
		TextView txtHeader;
		LinearLayout layoutHeader;
		ImageView mainImage;
		int ref;
		boolean scaled=false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		ViewHolder holder;
		// Image mode or header mode is chosen only when a row is inflated, so a recycled row keeps
		// the mode that was current when it was created.
		if (convertView == null) {
			convertView = li.inflate(R.layout.appmain_item, null);
			holder = new ViewHolder();
			holder.txtHeader = (TextView) convertView
					.findViewById(R.id.txtHeader);
			holder.layoutHeader = (LinearLayout) convertView.findViewById(R.id.layoutHeader);
			holder.mainImage = (ImageView) convertView.findViewById(R.id.mainImage);
			if (Vars.view.equals("0"))
			{
	  		   holder.mainImage.setVisibility(View.VISIBLE);
	  		   holder.layoutHeader.setVisibility(View.GONE);
	  		   holder.mainImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try
						{
							// holder.ref is read when the tap happens, not when the listener was
							// made. Any failure, such as a stale index, is silently ignored.
							FileValues  dumVal = Vars.appsecvalues.get(holder.ref);
							openActivity(dumVal.activityid,dumVal.hotid,dumVal.fileheader);
						} catch (Exception e)
						{
			    		   
						}
					}
				});
			}
			else
			{
		  		 holder.mainImage.setVisibility(View.GONE);
		  		 holder.layoutHeader.setVisibility(View.VISIBLE);
		  		 holder.layoutHeader.setOnClickListener(new View.OnClickListener() {
		  			public void onClick(View arg0) {
							try
							{
								FileValues  dumVal = Vars.appsecvalues.get(holder.ref);
								openActivity(dumVal.activityid,dumVal.hotid,dumVal.fileheader);
							} catch (Exception e)
							{
				    		   
							}
						}
					});
	  		}
			convertView.setTag(holder);
			if (!holder.scaled) {
				// Scaling directly after inflation marks the holder, so the recycled-view branch
				// does not scale the same view a second time.
				Vars.scaleViewAndChildrenLayout(context, convertView, Vars.scale);
	  			holder.scaled = true;
	  		}
		} else {
			  holder = (ViewHolder) convertView.getTag();
	  		  if (!holder.scaled)
	  		  {
	  			 Vars.scaleViewAndChildrenLayout(context, convertView, Vars.scale);
	  			 holder.scaled = true;
	  			 holder.mainImage.setVisibility(View.VISIBLE);
	  		  }
		}
		FileValues  dumVal = Vars.appsecvalues.get(position);
		// Updated on every bind, because the click listeners read it to find the tapped item.
		holder.ref = position;
		
		holder.txtHeader.setText(dumVal.fileheader);
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
			
        // Portrait or square screens use filename and landscape screens use filename2; for
        // example, 720x1280 loads filename. skipMemoryCache makes each bind read the file again,
        // and deflogo is shown while loading and when the file cannot be loaded.
        if (display.getWidth() <= display.getHeight()) {
		   Uri uri = Uri.fromFile(new File(dumVal.filename));
		   Picasso.with(context).load(uri).skipMemoryCache().placeholder(R.drawable.deflogo).
		   error(R.drawable.deflogo).into(holder.mainImage);
        }
        else
        {
		   Uri uri = Uri.fromFile(new File(dumVal.filename2));
	       Picasso.with(context).load(uri).skipMemoryCache().placeholder(R.drawable.deflogo).
		   error(R.drawable.deflogo).into(holder.mainImage);
		} 
		return convertView;
	}
	/**
	 * Decodes the file when it exists. Otherwise, or on any exception, it falls back to the
	 * bundled deflogo.jpg asset.
	 */
	public Bitmap getBitmap(String filename)
	{
		Bitmap imageBitmap;
		File fileout = new File(filename);
		try {
		     if (fileout.exists())
		     {
	              imageBitmap  = BitmapFactory.decodeFile(filename);
	         }
	         else {               
				  imageBitmap = getBitmapFromAsset(context, "deflogo.jpg");
	         }

	    } catch (Exception e) {
	    	imageBitmap = getBitmapFromAsset(context, "deflogo.jpg");
	    }
		return imageBitmap;
	}
	/**
	 * Returns null when the asset cannot be opened or read, because the IOException is swallowed.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String filePath) {
		AssetManager assetManager = context.getAssets();

		InputStream istr;
		Bitmap bitmap = null;
		try {
		     istr = assetManager.open(filePath);
		     bitmap = BitmapFactory.decodeStream(istr);
		     istr.close();
		} catch (IOException e) {
		}

		return bitmap;
	}	
	/**
	 * First treats the link as a "Form:" class name and sets Vars.pageid. If finding or starting
	 * that class fails, it opens the link as a URI instead, and a second failure is ignored.
	 */
	public void openLink(String link, String hotid)
    {
          try {
        	      Vars.pageid = hotid;
        	      Intent intent = new Intent(context, Class.forName("com.app.crhesa."+link.replace("Form:","")));
        	      context.startActivity(intent);
                  
             } catch (Exception e){
	        	 try { 
	        		 Uri uri = Uri.parse(link);
	        		 context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	             } catch (Exception ex){
	        	 }
	         }
    }
	/**
	 * Returns null when the URL has no extension that MimeTypeMap recognizes.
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
