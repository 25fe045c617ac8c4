/*
 * One page of a zoomable image viewer hosted by ZoomPage. It decodes the image file named by
 * mContent from CRHESA/Files into a TouchImageView and shows the entry's header as a caption.
 * Vars.zoomtype picks which shared list, filevalues, fileinfos or filemeetings, the page indexes
 * by position. Its send check box keeps the entry's selected flag, the hotelfiles row and the host
 * in step, and the host can also set the box through setCheckbox.
 */
package com.app.crhesa;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public final class ZoomFragment extends Fragment {
	private static final String KEY_CONTENT = "Intro:Content";
	private static final String INDEX_CONTENT = "Intro:Index";

	private String mContent = "";
	/**
	 * Index into zoomvalues, saved and restored so a recreated page shows the same entry.
	 */
	private int position = 1;
	
	LinearLayout LayoutLink;
	
	View v;
	TouchImageView imageZoom;
	Bitmap imageBitmap;
	String filePath,tempphoto;
	TextView txtLink;
	CheckBox chkSend;
	File fileout;
	ZoomPage parent;
	ArrayList<FileValues> zoomvalues;
	

	/**
	 * content is the image file name inside CRHESA/Files. position must be a valid index in the
	 * list that Vars.zoomtype selects when the view is created.
	 */
	public static ZoomFragment newInstance(String content, int position) {
		ZoomFragment fragment = new ZoomFragment();
		fragment.mContent = content;
		fragment.position = position;
		

		return fragment;
	}

	//-----------CheckBox Code----------
	public void setCheckbox(boolean stat){
		chkSend.setChecked(stat);
		setCheckboxDB();
	}
	
	/**
	 * Needs onCreateView to have run, since it uses v and zoomvalues.
	 */
	public void setCheckboxDB(){
		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();
		dba.execQuery("Update hotelfiles set selected = '"+zoomvalues.get(position).selected+"' where fileid = '"+zoomvalues.get(position).fileid+"'");
		dba.closeDB();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
		
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(INDEX_CONTENT)) {
			position = savedInstanceState.getInt(INDEX_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Vars.zoomtype must be 1, 2 or 3 before the view is built. The list is picked here each
		// time, so it follows the host's current data.
		if(Vars.zoomtype==1)
			zoomvalues = Vars.filevalues;
		else if(Vars.zoomtype==2)
			zoomvalues = Vars.fileinfos;
		else if(Vars.zoomtype==3)
			zoomvalues = Vars.filemeetings;
		
		v = inflater.inflate(R.layout.zoomfragment, container, false);
		Vars.scaleViewAndChildren(v.getContext(), v, Vars.scale);
		
		parent = (ZoomPage) this.getActivity();
		
		filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/CRHESA/Files"; 
        File mFilePath = new File(filePath);
        if (!mFilePath.exists()) {
        	 if (!mFilePath.mkdirs()) {
             }
        }
		
		imageZoom = (TouchImageView) v.findViewById(R.id.imageZoom);
		
		chkSend = (CheckBox) v.findViewById(R.id.chkSend);
		chkSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;
				
				if(checkBox.isChecked()){
					zoomvalues.get(position).selected = 1;
				}
				else{
					zoomvalues.get(position).selected = 0;
				}
				
				setCheckboxDB();
				// Notifies the host ZoomPage once the change is stored.
				parent.checkCheckbox();
			}
		});
		
		// Showing the stored flag also writes that same flag back to hotelfiles through
		// setCheckbox.
		if(zoomvalues.get(position).selected == 1)
			setCheckbox(true);
		else
			setCheckbox(false);
		
		
		fileout = new File(mFilePath.getAbsolutePath() + "/" + mContent);
		tempphoto = fileout.getAbsolutePath();
		
		// decodeFile returns null for a missing or undecodable file, leaving the image view empty.
		imageBitmap = BitmapFactory.decodeFile(tempphoto);
		
		imageZoom.setImageBitmap(imageBitmap);
		
		LayoutLink = (LinearLayout) v.findViewById(R.id.LayoutLink);

		txtLink =  (TextView) v.findViewById(R.id.txtLink);
		
		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();
		Cursor c = dba.rawQuery("select * from hotel where hotid ='"+Vars.hotid+"'", null);
		
		if(c!=null){
			if(c.getCount()!=0)
			{
				
			}
		}
		
		FileValues dumVal = zoomvalues.get(position);
		txtLink.setText(dumVal.typename);
		txtLink.setText("");
        // The caption ends up holding only the file header; a blank header leaves it empty.
        if(dumVal.fileheader.trim().length()>0)
            txtLink.append(dumVal.fileheader);

		dba.closeDB();
		
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
		outState.putInt(INDEX_CONTENT, position);
	}
}
