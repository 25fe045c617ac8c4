/*
 * Lists the hotel files a user can email and turns their choices into the ID string used by the
 * email form. onCreateView rebuilds the shared Vars.filewelcome list from a hotelfiles and
 * filetype join for this hotid. Links are always kept, local files only when they exist under
 * CRHESA/Files, and the list is handed to WelcomeCursorAdapter. Selection lives both in each
 * entry's selected field and in the hotelfiles table, and every change writes both. sendEmails
 * puts the sales ID and the selection into Vars and starts EmailForm, or shows a toast when
 * nothing is selected.
 */
package com.app.crhesa;

import android.content.Intent;
import android.database.Cursor;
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

public final class WelcomeEmailFragment extends Fragment {
	private static final String KEY_CONTENT = "Intro:Content";
	private static final String KEY_HOTID = "WelcomeEmail:hotid";
	private String mContent = "";
	
	View v;
	CheckBox chkAll;
	TextView txt1,txt2;
	GridView gv;
	Button btnEmail;
	File fileout;
	String filePath,tempphoto;
	private String hotid = "";

	public static WelcomeEmailFragment newInstance(String content) {
		WelcomeEmailFragment fragment = new WelcomeEmailFragment();
		// hotid is set here and kept in onSaveInstanceState, so a fragment recreated by the
		// system still lists this hotel's files.
		fragment.hotid = content;

		return fragment;
	}

	/**
	 * Comma-joined IDs of entries that are selected, emailable and listed, with "APC" appended
	 * when hotid is "-1". Example: selected files 12 (hotid "5") and 7 (hotid "-1") give
	 * "12,7APC"; no selection gives "", which sendEmails treats as nothing to send.
	 */
	public String getSelected(){
		String res = "";
		
		for(int i=0;i<Vars.filewelcome.size();i++){
			if(Vars.filewelcome.get(i).selected == 1 && Vars.filewelcome.get(i).sendemail==1 && Vars.filewelcome.get(i).showonlist == 1){
				if(res.length()>0)
					res +=",";
				
				if(Vars.filewelcome.get(i).hotid.equals("-1"))
					res +=Vars.filewelcome.get(i).fileid+"APC";
				else
					res +=Vars.filewelcome.get(i).fileid;
			}
		}
		
		return res;
	}
	
	/**
	 * Returns perid from the first personnel row, or "" when the table is empty or no cursor comes
	 * back. It uses v, so it needs onCreateView to have run.
	 */
	protected String getSalesID() {
		String res="";
		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();
		Cursor c = dba.rawQuery("select * from personnel", null);
		if(c!=null){
			if(c.getCount() != 0){
				c.moveToFirst();
				res = c.getString(c.getColumnIndex("perid"));
			}
			c.close();
		}
		dba.closeDB();
		return res;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// hotid is restored only under KEY_CONTENT, which onSaveInstanceState always writes next
		// to it.
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
			hotid = savedInstanceState.getString(KEY_HOTID);
		}
	}
	
	/**
	 * Select-all is ticked only when no entry has selected 0; an empty list also ticks it. chkAll
	 * must already be bound by onCreateView.
	 */
	public void checkCheckbox(){
		boolean allcheck = true;
		
		for(int i=0;i<Vars.filewelcome.size();i++){
			if(Vars.filewelcome.get(i).selected==0){
				allcheck=false;
				break;
			}	
		}
		
		chkAll.setChecked(allcheck);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		v = inflater.inflate(R.layout.viewemailfragment, container, false);
		Vars.scaleViewAndChildren(v.getContext(), v, Vars.scale);
		
		gv = (GridView) v.findViewById(R.id.gridFiles);
		chkAll = (CheckBox) v.findViewById(R.id.chkAll);
		txt1 = (TextView) v.findViewById(R.id.txt1);
		txt2 = (TextView) v.findViewById(R.id.txt2);
		
		// The hint shown depends on whether the host activity is DetailsPage; any other host shows
		// txt1.
		if(getActivity().getClass().getSimpleName().equals("DetailsPage")){
			txt2.setVisibility(View.VISIBLE);
		}else{
			txt1.setVisibility(View.VISIBLE);
		}
		
		chkAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox chkAll = (CheckBox) v;

				// Every entry takes the box's state and is written to hotelfiles with its own
				// database open and close. The grid is then redrawn so the row check boxes follow.
				for(int i=0;i<Vars.filewelcome.size();i++){
					if(chkAll.isChecked()){
					    Vars.filewelcome.get(i).selected = 1;
					}
					else{
					    Vars.filewelcome.get(i).selected = 0;
					}
					DBAdapter dba = new DBAdapter(WelcomeEmailFragment.this.v.getContext());
					dba.openDBAdapter();
					dba.execQuery("Update hotelfiles set selected = '"+Vars.filewelcome.get(i).selected+"' where fileid = '"+Vars.filewelcome.get(i).fileid+"'");
					dba.closeDB();
				}

				gv.invalidateViews();
				
			}
		});
		
		btnEmail = (Button) v.findViewById(R.id.btnEmail);
		btnEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendEmails();
			}
		});
		
		// A failed mkdirs is ignored; the only effect is that no local file passes the existence
		// check below.
		filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/CRHESA/Files"; 
        File mFilePath = new File(filePath);
        if (!mFilePath.exists()) {
        	 if (!mFilePath.mkdirs()) {
             }
        }
		
		// A fresh list stops repeated visits from duplicating entries. The adapter reads
		// Vars.filewelcome on every call, so it sees the replacement.
		if(Vars.filewelcome!=null){
			Vars.filewelcome.clear();
			Vars.filewelcome = null;
		}
		
		Vars.filewelcome = new ArrayList<FileValues>();
		
		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();
		
		// Rows with hotid -1 or 0 are listed for every hotel alongside this hotel's own files.
		// Both active flags and hotelbase 0 or 2 filter further. Rows are ordered by type sort,
		// then file sort, header and name.
		Cursor c = dba.rawQuery("Select * from hotelfiles as hf inner join filetype as f on filetype = typeid where showonlist = 1 and hf.active = 1 and f.active = 1 and (hotid = -1 or hotid = 0 or hotid ='"+hotid+"') and (hotelbase = 0 or hotelbase = 2)  order by f.sort, hf.sort asc, hf.fileheader, hf.filename ",null);
		if(c!=null){
			if(c.getCount() != 0){
				do{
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
					
					// Links are always listed; local files only when present on storage
					if(val.type == 0)
						Vars.filewelcome.add(val);
					else{
						fileout = new File(mFilePath.getAbsolutePath() + "/" + val.filename);
						if(fileout.exists())
							Vars.filewelcome.add(val);
					}
				}while(c.moveToNext());
			}
		}
		
		WelcomeCursorAdapter cca = new WelcomeCursorAdapter(v.getContext(), c, 0 , this);                
		gv.setAdapter(cca);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
			}
		});
		
		dba.closeDB();
		
		// Syncs select-all with the selections just loaded from the table.
		checkCheckbox();
		
		return v;
	}
	
	/**
	 * Clears selected on every listed entry in memory and in hotelfiles, one database open per
	 * entry, then redraws the grid. The Send button calls this before marking its single file.
	 */
	public void uncheckCheckbox(){
		for(int i=0;i<Vars.filewelcome.size();i++){
		    Vars.filewelcome.get(i).selected = 0;
		    
		    DBAdapter dba = new DBAdapter(v.getContext());
			dba.openDBAdapter();
			dba.execQuery("Update hotelfiles set selected = '"+Vars.filewelcome.get(i).selected+"' where fileid = '"+Vars.filewelcome.get(i).fileid+"'");
			dba.closeDB();
		}
		
		gv.invalidateViews();
	}
	
	/**
	 * The sales ID, the selected IDs and the reset fields reach EmailForm through static Vars
	 * fields, not intent extras. Both branches of the sales-ID check do the same thing.
	 */
	public void sendEmails(){
			Vars.salesid = getSalesID();
			
			Vars.sendEmail = getSelected();
	        if(Vars.sendEmail.length() > 0)
	        {
				if(Vars.salesid.equals("")){
					Vars._id = "";
					Vars.sentfile_id = "";
					Vars.prevhotid = "0";
					
			    	Intent intent = new Intent(v.getContext(), EmailForm.class);
			        startActivity(intent);
				}else{
					
					Vars._id = "";
					Vars.sentfile_id = "";
					Vars.prevhotid = "0";
					
			    	Intent intent = new Intent(v.getContext(), EmailForm.class);
			        startActivity(intent);
				}
	        }
	        else
	        {
	            Toast.makeText(v.getContext(), "Kindly select files to send.", Toast.LENGTH_SHORT).show();
	        }
	}
	
	/**
	 * hotid is saved next to KEY_CONTENT so onCreate can restore it.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
		outState.putString(KEY_HOTID, hotid);
	}
}
