/*
 * Welcome tab that inflates and scales its layout and fills txtDesc with styled text whose links
 * respond to taps. It reads the description column of the welcome table into txtDesc, then sets
 * the text parsed by Html.fromHtml from the built-in string.
 */
package com.app.crhesa;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class WelcomeFragment extends Fragment {
	private static final String KEY_CONTENT = "Intro:Content";
	private String mContent = "";
	TextView txtDesc;

	public static WelcomeFragment newInstance(String content) {
		WelcomeFragment fragment = new WelcomeFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mContent is only carried through saved state; the text is rebuilt on every view
		// creation.
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.welcomefragment, container, false);
		Vars.scaleViewAndChildren(v.getContext(), v, Vars.scale);
		
		txtDesc = (TextView) v.findViewById(R.id.txtDesc);
		
		String htmlText= "<font color='#ffffff'><h1>It's in h1</h1><br/><h2>It's in h2</h2><br/><i>Italics</i><br/><b>Bold</b><br/><a href='http://hotelgroup.example/'>www.hotelgroup.example</a><br/></font>";
		
		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();
		Cursor c = dba.rawQuery("select * from welcome", null);
		
		if(c!=null){
			if(c.getCount()!=0){
				txtDesc.setText(c.getString(c.getColumnIndex("description")));
			}
		}
		
		
		txtDesc.setText(Html.fromHtml(htmlText));
		// Needed for the anchor tags in the parsed HTML to open on tap; without it they show as
		// plain styled text.
		txtDesc.setMovementMethod(LinkMovementMethod.getInstance());
		
		// The database is closed only after the welcome query has been read.
		dba.closeDB();
		
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}
}
