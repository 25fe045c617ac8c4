/*
 * Shows two fixed link labels and gives them click listeners only when the hotel row for
 * Vars.hotid exists in the database. The database is opened and closed within onCreateView.
 */
package com.app.crhesa;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class LinkFragment extends Fragment 
{
	/**
	 * Each fragment gets its own saved-state Bundle, so sharing this key string with the other
	 * fragments causes no clash.
	 */
	private static final String KEY_CONTENT = "Intro:Content";
	private String mContent = "";		
	TextView txtSalesForce;
	TextView txtYS;
	
	public static LinkFragment newInstance(String content) 
	{
		LinkFragment fragment = new LinkFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v=inflater.inflate(R.layout.linkfragment, container, false);
		Vars.scaleViewAndChildren(v.getContext(),v,Vars.scale);	
		
		txtSalesForce=(TextView)v.findViewById(R.id.txtSalesForce);
		txtYS=(TextView)v.findViewById(R.id.txtYS);
		
		// Label text is set in code rather than from the database, so it shows even when no hotel
		// row is found.
		txtSalesForce.setText("Sales Force Reports");
		txtYS.setText("Yours Sincerely information and Application Form");	
		
		Cursor c=null;
		DBAdapter dba=new DBAdapter(v.getContext());
		dba.openDBAdapter();			
		c=dba.rawQuery("select * from hotel where hotid =?", new String[]{String.valueOf(Vars.hotid)});
		if(c!=null && c.getCount()!=0)
		{			
			txtSalesForce.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
				}
			});
			txtYS.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
				}
			});
		}		
		// The cursor and database are closed before returning; the listeners hold no reference to
		// either.
		if(c!=null) c.close();
		dba.closeDB();		
		return v;
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}	
}
