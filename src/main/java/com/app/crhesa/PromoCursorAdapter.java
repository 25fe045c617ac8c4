/*
 * Shows the promotion pages as rows of a grid and opens the page behind a tapped row. Rows come
 * from the shared list Vars.filepromo, which PromoFragment.loadList fills before it builds this
 * adapter, so the Cursor given to the constructor does not drive the rows. A tap on a row's title
 * or button looks that page up in the local database and, by its type, opens a web link, a file
 * under the external Files folder, or another activity. Building the adapter also refreshes
 * Vars.salesid, salesname and userlevel from the personnel table.
 */
package com.app.crhesa;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class PromoCursorAdapter extends CursorAdapter{
	LayoutInflater li;
	Cursor cr;
	Context context;
	String _id,filename, filePath;
	Cursor cur;
	PromoFragment p;

	public PromoCursorAdapter(Context ctx, Cursor c, int flags, PromoFragment v) {
		super(ctx, c, flags);
		context = ctx;
		li = LayoutInflater.from(ctx);
		p = v;

		// Base folder for type 1 pages; openPromotion appends "/" and the page's filename column
		// to it.
		filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/CRHESA/Files";
		
		Vars.salesid = getSalesID();
	}
	
	/**
	 * The row count follows the shared list rather than the cursor, so the list must be filled
	 * before the grid asks for rows.
	 */
	@Override
	public int getCount() {
		return Vars.filepromo.size();
	}
	@Override
	public void bindView(View v, Context ctx, Cursor c) {
	}
	@Override
	public View newView(Context ctx, Cursor c, ViewGroup vg) {
		return null;
	}
	
	/**
	 * Kept as the row view's tag so a recycled row reuses its looked-up views; ref holds the list
	 * position last bound to the row, and scaled records that layout scaling was already applied.
	 */
	class ViewHolder { 
	    TextView txtHeader; 
	    Button btnView; 
	    int ref; 
	    boolean scaled=false; 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        	/* create a new view of my layout and inflate it in the row */
		        ViewHolder holder; 
		        if (convertView == null) {
		    		convertView = li.inflate(R.layout.promoitem, null);
		            holder = new ViewHolder(); 
		            
		            holder.txtHeader = (TextView) convertView.findViewById(R.id.txtHeader);
		            holder.btnView = (Button) convertView.findViewById(R.id.btnView);
		            
		            // The listeners capture the holder, not the position, and read ref only when
		            // clicked, so a recycled row opens the item it shows now rather than the one
		            // it was inflated for.
		            final ViewHolder capturedHolder = holder; 
		            
		            holder.btnView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							openPromotion(capturedHolder.ref); 
						}
		            });
		            holder.txtHeader.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							openPromotion(capturedHolder.ref); 
						}
		            });
		 
		            convertView.setTag(holder); 
		            // Scaling runs once per inflated view; a recycled row whose scaled flag is set
		            // skips it, so its sizes are not scaled a second time.
		            if (!holder.scaled) {
		            	Vars.scaleViewAndChildrenLayout(context, convertView, Vars.scale);
		            	holder.scaled = true; 
		            }
		        } else { 
		            holder = (ViewHolder) convertView.getTag(); 
		            if (! holder.scaled) {
		            	Vars.scaleViewAndChildrenLayout(context, convertView, Vars.scale);
		            	holder.scaled = true; 
		            }
		        } 
		        
		        FileValues  dumVal = Vars.filepromo.get(position);
		        holder.ref = position;  
		        holder.txtHeader.setText(dumVal.fileheader);
		        holder.btnView.setVisibility(View.VISIBLE); 
		        
		    return convertView;
	}
	
	/**
	 * Vars.pageid is set to the chosen row's id before the lookup and keeps that value after
	 * return. Type 0 passes the info column as a link, type 1 passes the filename column under
	 * filePath, type 2 starts PromoPage, and any other type takes the activity row named by
	 * activityid. An id with no page row only closes the cursor and database.
	 */
	protected void openPromotion(int ref ) {
		FileValues  dumVal = Vars.filepromo.get(ref);
		Vars.pageid = dumVal.fileid;
		
		DBAdapter dba = new DBAdapter(context);
		dba.openDBAdapter();
		Cursor c1 = dba.rawQuery("select * from page where pageid = ?", new String[] { Vars.pageid });
		if (c1 != null && c1.getCount() != 0) {
			c1.moveToFirst();
			int type =  c1.getInt(c1.getColumnIndex("type"));
			
			if (type==0) {
				openURL(c1.getString(c1.getColumnIndex("info")));
			} else if (type==1) {
				openFile(filePath + "/" + c1.getString(c1.getColumnIndex("filename")));
			} else if (type==2) {
				try {
					// A class that cannot be found or started ends in the catch, and its message
					// is shown as a short toast.
					Intent intent = new Intent(context, Class.forName("com.app.crhesa." + "PromoPage"));
					context.startActivity(intent);
				} catch (Exception e)  {
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Cursor c = dba.rawQuery("select * from activity where activityid = ?", new String[] { c1.getString(c1.getColumnIndex("activityid")) });
				if (c != null && c.getCount() != 0) {
					c.moveToFirst();
					String activity = c.getString(c.getColumnIndex("activity"));
					
					// The activity text is "Form:" plus a class name: for "Form:DetailsPage" the
					// page's hotid column is copied to Vars.hotid, and the stripped prefix leaves
					// com.app.crhesa.DetailsPage as the class to start.
					if (activity.indexOf("Form:DetailsPage") > -1) Vars.hotid  = c1.getString(c1.getColumnIndex("hotid"));				
					
					try {
						Intent intent = new Intent(context, Class.forName("com.app.crhesa." + activity.replace("Form:", "")));
						context.startActivity(intent);
					} catch (Exception e)  {
						Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				
				}
				if (c != null) c.close();
		
			}
		}
		if (c1 != null) c1.close();
		dba.closeDB();
	}
	
	/**
	 * Builds a file Uri and asks the system to view it with the type guessed from its extension; a
	 * start failure, such as no app for that type, is shown as a toast.
	 */
	protected void openFile(String fileName) {
		try {
		    File file = new File(fileName);
		 Uri uri = Uri.fromFile(file);
		 
		 Intent intent = new Intent(Intent.ACTION_VIEW);
		 intent.setDataAndType(uri, getMimeType(fileName));
		 
		 context.startActivity(intent);
		} catch (Exception ex) {
			Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT)
			.show();
		}
	}
	
	public void openURL(String link) {
		try {
			Uri uri = Uri.parse(link);
			Intent newAct =  new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(newAct);
		}
		catch (Exception ex) {
			Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT)
			.show();
		}
		
	}
	
	/**
	 * Reads only the first personnel row, sets Vars.salesname and Vars.userlevel from it and
	 * returns perid; with an empty table it returns "" and leaves both unchanged.
	 */
	protected String getSalesID() {
		String res="";
		  DBAdapter dba = new DBAdapter(context);
			dba.openDBAdapter();	
			 Cursor c = dba.rawQuery("select * from personnel", null);
				if (c!=null){
					if (c.getCount()!=0) {
						 c.moveToFirst();
						 Vars.salesname = c.getString(c.getColumnIndex("pername"));
						 Vars.userlevel =  c.getString(c.getColumnIndex("userlevel"));
						 res = c.getString(c.getColumnIndex("perid"));
					}
					c.close();
				}
				dba.closeDB();
				return res;
	}
	
	/**
	 * For "promo.pdf" the extension "pdf" maps to "application/pdf"; an extension the platform map
	 * does not know gives null.
	 */
	public static String getMimeType(String url)
    {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
             MimeTypeMap mime = MimeTypeMap.getSingleton();
             type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }	
}
