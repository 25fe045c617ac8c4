/*
 * Shows the files that can be emailed for one hotel and lets the user pick them. loadList queries
 * the local hotelfiles and filetype tables and rebuilds Vars.filesend. It keeps rows of type 0,
 * plus other rows whose file exists in the CRHESA/Files folder on external storage. The grid gets
 * its adapter from the query cursor. The select-all checkbox and uncheckCheckbox write each
 * entry's selected flag both to Vars.filesend and to the hotelfiles table. sendEmails joins the
 * selected ids into Vars.sendEmail, reads the personnel id into Vars.salesid and opens EmailForm,
 * or shows a toast when nothing is selected.
 */
package com.app.crhesa;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public final class ViewEmailFragment extends Fragment {
    private static final String KEY_CONTENT = "Intro:Content";
    
    private String mContent = "";
    Button btnEmail;
    
    /**
     * Hotel id set by newInstance. loadList passes it through sqlEscapeString and uses it to
     * filter files and activities.
     */
    public String hotid = "";
    
    View v;
    
    String filePath ;
    File fileout;
    
    String tempphoto ;
    
    GridView gv ;
    
    CheckBox chkAll;
    
    TextView txt1 ;
    TextView txt2 ;
    
    public static ViewEmailFragment newInstance(String content) {
        ViewEmailFragment fragment = new ViewEmailFragment();
        fragment.hotid = content;
        
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    /**
     * Ticks select-all unless some entry is unselected while having both sendemail and showonlist
     * equal to 1. Entries failing either flag are ignored, so an empty list leaves the box ticked.
     */
    public void checkCheckbox()
    {
    	boolean allcheck = true;
    	for(int i = 0; i<Vars.filesend.size(); i++)
    	{
    		if((Vars.filesend.get(i).selected == 0) && Vars.filesend.get(i).sendemail == 1 && Vars.filesend.get(i).showonlist == 1)
    		{
    			allcheck = false;
    			break;
    		}
    	}
    	chkAll.setChecked(allcheck);
    }
    /**
     * Joins the fileid of every entry with selected == 1 in list order. Selected ids 4 and 9 give
     * "4,9", and no selection gives "", which sendEmails treats as nothing to send.
     */
    public String getSelected()
    {
    	String res = "";
    	for(int i = 0; i<Vars.filesend.size(); i++)
    	{
    		if(Vars.filesend.get(i).selected == 1)
    		{
    			if(res.length() > 0)
    				res += ",";
    			res += Vars.filesend.get(i).fileid;
    		}
    	}
        return res;
    }
    
    /**
     * Returns the perid of the first personnel row. It returns "" when the cursor is null or has
     * no rows.
     */
    protected String getSalesID()
   	{
           DBAdapter dba = new DBAdapter(v.getContext());
           dba.openDBAdapter();
           String salesid = "";
           Cursor crs;
           crs = dba.rawQuery("select * from personnel", null);
           if (crs != null ) {
        	   if(crs.getCount() == 0)
        	   {
        	   }else
        	   {
        	   crs.moveToFirst();
        		   salesid = crs.getString(crs.getColumnIndex("perid"));
               }
               crs.close();
           }
           dba.closeDB();
           return salesid;
   	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// v must be set first, because the click handlers, getSalesID and loadList all build
    	// DBAdapter and Intent objects from v.getContext().
    	v = inflater.inflate(R.layout.viewemailfragment, container, false);
    	Vars.scaleViewAndChildren(v.getContext(), v, Vars.scale);
    	gv = (GridView)v.findViewById(R.id.gridFiles);
    	chkAll = (CheckBox)v.findViewById(R.id.chkAll);
    	txt1 = (TextView)v.findViewById(R.id.txt1);
    	txt2 = (TextView)v.findViewById(R.id.txt2);
    	// The host activity's simple class name picks the hint text. DetailsPage shows txt2,
    	// PresentPage hides both texts, and any other host shows txt1.
    	if(((getActivity().getClass().getSimpleName())).equals("DetailsPage"))
    	{
    		txt2.setVisibility(View.VISIBLE);
    	}else if(((getActivity().getClass().getSimpleName())).equals("PresentPage"))
    	{
    		txt1.setVisibility(View.GONE);
    		txt2.setVisibility(View.GONE);
    	}
    	else
    	{
    		txt1.setVisibility(View.VISIBLE);
    	}
    	
    	chkAll.setOnClickListener(new View.OnClickListener() {
	           
            @Override
            public void onClick(View view) {
          	  // Applies the box's new state to every entry, not just the visible ones, then
          	  // redraws the grid cells so their own checkboxes reflect it.
          	  CheckBox chkAll = (CheckBox) view;
            	for(int i = 0; i<Vars.filesend.size(); i++)
            	{
            		if(chkAll.isChecked())
            			Vars.filesend.get(i).selected = 1;
            		else
            			Vars.filesend.get(i).selected = 0;

                   // Each row opens and closes its own DBAdapter. Only the selected column of the
                   // hotelfiles row with this fileid changes.
                   DBAdapter dba = new DBAdapter(v.getContext());
                   dba.openDBAdapter();
                   dba.execQuery("Update hotelfiles set selected = '" + Vars.filesend.get(i).selected + "' where fileid = " + DatabaseUtils.sqlEscapeString(Vars.filesend.get(i).fileid));
                   dba.closeDB();
            	}
            	gv.invalidateViews();
            }
        });
    	
    btnEmail = (Button)v.findViewById(R.id.btnEmail);
    btnEmail.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			sendEmails();
		}
    });
    
    // Runs last because loadList uses gv, and its checkCheckbox call uses chkAll, both of which
    // are looked up above.
    loadList();
    
        return v;
    }
    
    /**
     * Clears selection for every entry both in memory and in hotelfiles, then redraws the grid.
     */
    public void uncheckCheckbox()
    {
    	for(int i = 0; i<Vars.filesend.size(); i++)
    	{
    		Vars.filesend.get(i).selected = 0;

           DBAdapter dba = new DBAdapter(v.getContext());
           dba.openDBAdapter();
           dba.execQuery("Update hotelfiles set selected = '" + Vars.filesend.get(i).selected + "' where fileid = " + DatabaseUtils.sqlEscapeString(Vars.filesend.get(i).fileid));
           dba.closeDB();
    	}
    	gv.invalidateViews();
    }

    /**
     * The ids come from the in-memory list, so selections written only to the database are not
     * seen here.
     */
    public void sendEmails()
    {

    	Vars.salesid = getSalesID();
    	Vars.sendEmail = getSelected();
    	
    	if(Vars.sendEmail.length() > 0)
    	{
			if(Vars.salesid.equals(""))
			{
				// Both branches clear _id, prevhotid and sentfile_id and open EmailForm, so an
				// empty salesid does not block sending.
				Vars._id = "";
				Vars.prevhotid = "";
				Vars.sentfile_id = "";
				Intent intent = new Intent(v.getContext(), EmailForm.class);
				startActivity(intent);
			}else
			{
				Vars._id = "";
				Vars.prevhotid = "";
				Vars.sentfile_id = "";
				Intent intent = new Intent(v.getContext(), EmailForm.class);
				startActivity(intent);
			}
    	}else
    	{
    		Toast.makeText(v.getContext(), "Kindly select files to send.", Toast.LENGTH_SHORT).show();
    	}
		
    }
    
    public void loadList()
    {


	    // The mkdirs result is ignored. If the folder cannot be made, non-type-0 files simply fail
	    // the exists check below.
	    filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/CRHESA/Files";
	    File mFilePath = new File(filePath);
	    if(!mFilePath.exists())
	    {
	    	if(mFilePath.mkdirs())
	    	{
	    		
	    	}
	    }
	    
 	   // Replaces the shared list rather than appending, so repeated loads never duplicate
 	   // entries.
 	   if(Vars.filesend != null)
 	   {
 		   Vars.filesend.clear(); Vars.filesend = null;
 	   }
 	   
 	   Vars.filesend = new ArrayList<FileValues>();

      DBAdapter dba = new DBAdapter(v.getContext());
      dba.openDBAdapter();
      
      Cursor c;
      // The PresentPage query differs only in also excluding hotelfiles rows with filetype 1.
      if(((getActivity().getClass().getSimpleName())).equals("PresentPage"))
    	{
	      // A file qualifies if its type has no activity or has an activity linked to this hotel
	      // in hotelactivity. Both the file and its type must be active. The file must belong to
	      // hotel 0 or to this hotel, and its hotelbase must be 0 or 1.
	      c = dba.rawQuery("Select * from hotelfiles as hf inner join filetype as f on filetype = typeid where "
	      		+ "(f.activityid = '' or f.activityid is null or exists(select * from hotelactivity as h where"
	    		+ " f.activityid = h.activityid and h.hotid = "+DatabaseUtils.sqlEscapeString(hotid)+")) and "
	    		+ "showonlist = 1 and hf.active = 1 and f.active = 1 and hf.filetype != 1 "
	    		+ "and (hotid = 0 or hotid ="+DatabaseUtils.sqlEscapeString(hotid)+") and "
	    		+ "(hotelbase = 0  or hotelbase = 1) " +  
	    		" order by f.sort, hf.sort asc, hf.fileheader, hf.filename ", null); 
	      
    	}else
    	{
    		c = dba.rawQuery("Select * from hotelfiles as hf inner join filetype as f on filetype = typeid where "
    	      		+ "(f.activityid = '' or f.activityid is null or exists(select * from hotelactivity as h where"
    	    		+ " f.activityid = h.activityid and h.hotid = "+DatabaseUtils.sqlEscapeString(hotid)+")) and "
    	    		+ "showonlist = 1 and hf.active = 1 and f.active = 1 "
    	    		+ "and (hotid = 0 or hotid ="+DatabaseUtils.sqlEscapeString(hotid)+") and "
    	    		+ "(hotelbase = 0  or hotelbase = 1) " +  
    	    		" order by f.sort, hf.sort asc, hf.fileheader, hf.filename ", null);
    	}
		
		// A null or empty cursor leaves Vars.filesend empty, which makes checkCheckbox tick
		// select-all.
		if(c != null && c.getCount() != 0)
	      {	
	         do {
	        	FileValues val = new FileValues();
	        	val.fileid = c.getString(c.getColumnIndex("fileid"));
	        	val.active = c.getString(c.getColumnIndex("active"));
	        	val.fileheader = c.getString(c.getColumnIndex("fileheader"));
	        	val.filename = c.getString(c.getColumnIndex("filename"));
	        	val.filetype = c.getString(c.getColumnIndex("filetype"));
	        	val.hotid = c.getString(c.getColumnIndex("hotid"));
	        	val.stat = c.getString(c.getColumnIndex("stat"));
	        	val.typename = c.getString(c.getColumnIndex("typename"));
	        	val.type = c.getInt(c.getColumnIndex("type"));
	        	val.selected = c.getInt(c.getColumnIndex("selected"));
	        	val.showonlist = c.getInt(c.getColumnIndex("showonlist"));
	        	val.sendemail = c.getInt(c.getColumnIndex("sendemail"));
	        	
	        	// Files of type 0 are listed always, others only when present on storage
	        	if(val.type == 0)
        		{
	        		Vars.filesend.add(val);
	        	}else
	        	{
	    			fileout = new File(mFilePath.getAbsolutePath()
	    					+ "/" + val.filename);
	    			if(fileout.exists())
	    			{
	    				Vars.filesend.add(val);
	    			}
	        	}
	        	
	        } while (c.moveToNext()) ;
	      }
		
		
	      // The adapter receives the query cursor, not Vars.filesend, so it sees every queried
	      // row, including those filtered out above for missing files.
	      HotelCursorAdapter cca = new HotelCursorAdapter(v.getContext(),c, 0, this);
	      gv.setAdapter(cca);
	      gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	          
          @Override
          public void onItemClick(AdapterView<?> parent, View v,
                  final int position, long id) {
          }
	      });
	    
	    dba.closeDB();
	    
	    // Syncs select-all with the selection flags just read from the database.
	    checkCheckbox();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }

}
