/*
 * Grid adapter that builds each row from the shared Vars.filewelcome list rather than from the
 * Cursor it is given, so getView does all the work and bindView and newView stay empty. Each row
 * shows the type name and file header, a send check box and a Send button. Check box and Send
 * clicks write the new selected flag to the list entry and to the hotelfiles table, then call back
 * into the owning WelcomeEmailFragment to sync its select-all box or start sending. Tapping the
 * header opens the entry as a URL or as a local file under CRHESA/Files through an ACTION_VIEW
 * intent.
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
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class WelcomeCursorAdapter extends CursorAdapter {
	/**
	 * Used to inflate rows, open the database and start viewer activities.
	 */
	Context context;
	LayoutInflater li;
	/**
	 * Owning fragment, called after every selection change so its select-all box and send action
	 * match this list.
	 */
	WelcomeEmailFragment fragment;
    /**
     * Folder that local entries' filenames are resolved against; it is the same folder the
     * fragment checks when deciding which files to list.
     */
    String filePath;
    Cursor cr,cur;
    
	/**
	 * The cursor goes only to the base class. Rows come from Vars.filewelcome, so that list must
	 * be filled before the grid asks for views.
	 */
	public WelcomeCursorAdapter(Context context, Cursor c, int flags, WelcomeEmailFragment frag) {
		super(context, c, flags);
		this.context = context;
		this.li = LayoutInflater.from(context);
		this.fragment = frag;
		
		filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/CRHESA/Files";
	}      
 
        /**
         * Never reached from getView below, which replaces the base binding path entirely.
         */
        @Override
        public void bindView(View convertView, Context context, Cursor cursor) {
 
        }
        
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return null;
		}

        /**
         * Follows the shared list, so entries the fragment filtered out, such as missing local
         * files, never get a row.
         */
        @Override
        public int getCount(){
            return Vars.filewelcome.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            
        	// Listeners are attached only when a row is first inflated. They read holder.ref at
        	// click time, so a recycled row acts on the position it was last bound to.
        	final ViewHolder holder;
            if(convertView == null){
            	
                convertView = li.inflate(R.layout.hotelemail_item, null);
                
                holder = new ViewHolder();
                holder.txtHeader = (TextView) convertView.findViewById(R.id.txtHeader);
                holder.btnView = (Button) convertView.findViewById(R.id.btnView);
                holder.btnSend = (Button) convertView.findViewById(R.id.btnSend);
                holder.chkSend = (CheckBox) convertView.findViewById(R.id.chkSend);
                
                holder.chkSend.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						CheckBox checkBox = (CheckBox) v;
						
						if(checkBox.isChecked()){
						    Vars.filewelcome.get(holder.ref).selected = 1;
						}
						else{
						    Vars.filewelcome.get(holder.ref).selected = 0;
						}
						
						// Persists this file's flag, because the fragment reloads selected from
						// hotelfiles whenever it rebuilds the list.
						DBAdapter dba = new DBAdapter(context);
						dba.openDBAdapter();
						dba.execQuery("Update hotelfiles set selected = '"+Vars.filewelcome.get(holder.ref).selected+"' where fileid = '"+Vars.filewelcome.get(holder.ref).fileid+"'");
						dba.closeDB();
						
						fragment.checkCheckbox();
					}
				});
                
                // Send mails just this file: every selection is cleared in memory and in the
                // table, then only this entry is marked and the email flow starts.
                holder.btnSend.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						holder.chkSend.setChecked(true);
					    fragment.uncheckCheckbox();
					    Vars.filewelcome.get(holder.ref).selected = 1;
					    
					    DBAdapter dba = new DBAdapter(context);
						dba.openDBAdapter();
						// Clears selected on every hotelfiles row, including files not shown here,
						// before this file is re-marked.
						dba.execQuery("Update hotelfiles set selected = '0'");
						dba.execQuery("Update hotelfiles set selected = '"+Vars.filewelcome.get(holder.ref).selected+"' where fileid = '"+Vars.filewelcome.get(holder.ref).fileid+"'");
						dba.closeDB();
						
					    fragment.checkCheckbox();
					    // sendEmails gathers entries with selected 1, so after the steps above
					    // only this file goes out, provided its sendemail and showonlist are 1.
					    fragment.sendEmails();
						
					}
				});
                
                holder.txtHeader.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openFileURL(holder.ref);
					}
				});
                
                holder.btnView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openFileURL(holder.ref);
					}
				});
                
                
                
                convertView.setTag(holder);
                
            	// Scaling is applied once per inflated view; the flag stops a recycled view from
            	// being scaled again on each bind.
            	if(!holder.scaled){
            		Vars.scaleViewAndChildrenLayout(context, convertView, Vars.scale);
            		holder.scaled = true;
            	}
               
            }
            else
            {
            	holder = (ViewHolder)convertView.getTag();
            	
            	if(!holder.scaled){
            		Vars.scaleViewAndChildrenLayout(context, convertView, Vars.scale);
            		holder.scaled = true;
            	}
            	
            }
            
            FileValues dumVal = Vars.filewelcome.get(position);
            	
            // Keeps the listeners created above pointed at the row's current position.
            holder.ref = position;
            holder.txtHeader.setText(dumVal.typename);
            // Example: typename "Menu" with fileheader "Dinner" shows "Menu - Dinner"; an empty
            // typename shows just "Dinner"; a blank fileheader leaves the type name alone.
            if(dumVal.fileheader.trim().length()>0)
            	if(holder.txtHeader.getText().toString().equals(""))
            		holder.txtHeader.append(dumVal.fileheader);
            	else 
            		holder.txtHeader.append(" - "+dumVal.fileheader);

            // Rows with sendemail 0 always appear checked and have their controls hidden below;
            // other rows mirror selected.
            if(dumVal.selected==1 || dumVal.sendemail==0){
            	holder.chkSend.setChecked(true);
            }else{	
            	holder.chkSend.setChecked(false);
            }
            
            if(dumVal.sendemail==0){
            	holder.chkSend.setVisibility(View.INVISIBLE);
            	holder.btnSend.setVisibility(View.INVISIBLE);
            	holder.btnView.setVisibility(View.INVISIBLE);
            }else{
            	holder.chkSend.setVisibility(View.VISIBLE);
            	holder.btnSend.setVisibility(View.VISIBLE);
            	holder.btnView.setVisibility(View.INVISIBLE);
            }
           
            return convertView;
        }
        
        /**
         * Row view cache stored as the view tag; ref is the list position the row is currently
         * bound to.
         */
        class ViewHolder{
        	TextView txtHeader;
        	Button btnView;
        	Button btnSend;
        	CheckBox chkSend;
        	boolean scaled=false;
        	int ref;
        }
        
        /**
         * Type 0 entries hold a URL in filename; every other type names a file inside filePath.
         */
        protected void openFileURL(int position) {
			FileValues dumVal = Vars.filewelcome.get(position);
        	if(dumVal.type == 0)
        		openURL(dumVal.filename);
        	else{
        		openFile(filePath+"/"+dumVal.filename);
        	}
		}
        
        /**
         * Lets the system choose a viewer from a file Uri and its MIME type; a failure such as no
         * matching activity is shown as a toast with the exception message.
         */
        protected void openFile(String filename) {
        	try{
        		File f = new File(filename);
        		Uri uri = Uri.fromFile(f); 
        		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);  
        		intent.setDataAndType(uri, getMimeType(filename));
        		context.startActivity(intent);
        		
        	}catch(Exception ex){
        		Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
        	}
		}
        
        public void openURL(String url){
			try{
				Uri uri = Uri.parse(url);
				context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}catch(Exception ex){
				Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
        
        /**
         * Example: "brochure.pdf" gives extension "pdf", which the platform map turns into a type
         * such as "application/pdf". An unknown or missing extension returns null, leaving the
         * intent without a type.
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
