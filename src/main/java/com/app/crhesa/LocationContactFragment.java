/*
 * Fills the location and contact page from the hotel row for Vars.hotid and turns each contact
 * field into an action: phone fields open the dialer, the email opens a mail chooser, and both web
 * addresses open a viewer. If the row is missing, the fields stay as inflated and get no
 * listeners. The database is opened and closed inside onCreateView, so the listeners depend only
 * on the text views.
 */
package com.app.crhesa;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class LocationContactFragment extends Fragment 
{
	private static final String KEY_CONTENT = "Intro:Content";
	private String mContent = "";		
	TextView txtLoc;
	TextView txtDist;
	TextView txtPhone;
	TextView txtEmail;
	TextView txtURL;
	TextView txtBookURL;
	TextView txtNoRooms;
	
	public static LocationContactFragment newInstance(String content) 
	{
		LocationContactFragment fragment = new LocationContactFragment();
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
		View v=inflater.inflate(R.layout.locationcontactfragment, container, false);
		Vars.scaleViewAndChildren(v.getContext(),v,Vars.scale);	
		
		txtLoc=(TextView)v.findViewById(R.id.txtLoc);
		txtDist=(TextView)v.findViewById(R.id.txtDist);
		txtPhone=(TextView)v.findViewById(R.id.txtPhone);
		txtEmail=(TextView)v.findViewById(R.id.txtEmail);
		txtURL=(TextView)v.findViewById(R.id.txtURL);
		txtBookURL=(TextView)v.findViewById(R.id.txtBookURL);
		txtNoRooms=(TextView)v.findViewById(R.id.txtNoRooms);
		
		Cursor c=null;
		DBAdapter dba=new DBAdapter(v.getContext());
		dba.openDBAdapter();			
		c=dba.rawQuery("select * from hotel where hotid =?", new String[]{String.valueOf(Vars.hotid)});
		if(c!=null && c.getCount()!=0)
		{		
			txtLoc.setText(c.getString(c.getColumnIndex("hotloc")));
			// The distance text is HTML, and LinkMovementMethod makes any links in it tappable.
			txtDist.setText(Html.fromHtml(c.getString(c.getColumnIndex("hotdist"))));
			txtDist.setMovementMethod(LinkMovementMethod.getInstance());			
			
			txtPhone.setText(c.getString(c.getColumnIndex("hotphone")));
			txtPhone.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					try
					{
						// The number is read from the text view at tap time, so a shown value of
						// 012 345 gives tel:012 345; ACTION_DIAL only fills in the dialer and
						// places no call.
						Uri uri=Uri.parse("tel:"+txtPhone.getText().toString());
						startActivity(new Intent(Intent.ACTION_DIAL,uri));
					}
					catch(Exception ex){}
				}
			});
			txtEmail.setText(c.getString(c.getColumnIndex("hotemail")));
			txtEmail.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					try
					{
						// Uri.fromParts builds a mailto URI from the shown address, and
						// ACTION_SENDTO limits the chooser to apps that handle mailto.
						Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",txtEmail.getText().toString(), null));
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
						// Failures such as no matching app are caught, so the tap just does
						// nothing.
						startActivity(Intent.createChooser(emailIntent, "Contact Us"));
					}
					catch(Exception ex){}
				}
			});
			// The room-count field is also dialled as a number when tapped, using its shown text.
			txtNoRooms.setText(c.getString(c.getColumnIndex("hotnorooms")));	
			txtNoRooms.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					try
					{
						Uri uri=Uri.parse("tel:"+txtNoRooms.getText().toString());
						startActivity(new Intent(Intent.ACTION_DIAL,uri));
					}
					catch(Exception ex){}
				}
			});
			txtURL.setText(c.getString(c.getColumnIndex("hoturl")));
			txtURL.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					// The URL is parsed exactly as stored; if no app can view it, the exception
					// from startActivity is caught and ignored.
					try{Uri uri=Uri.parse(txtURL.getText().toString());startActivity(new Intent(Intent.ACTION_VIEW,uri));}catch(Exception ex){}
				}
			});
			txtBookURL.setText(c.getString(c.getColumnIndex("hotbookurl")));
			txtBookURL.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					try{Uri uri=Uri.parse(txtBookURL.getText().toString());startActivity(new Intent(Intent.ACTION_VIEW,uri));}catch(Exception ex){}
				}
			});
			
		}		
		// Closed whether or not the row was found.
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
