/*
 * Tab that inflates ysfragment, scales it to Vars.scale, and shows the info column from the ys
 * table query in txtDesc.
 */
package com.app.crhesa;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class YSFragment extends Fragment {
	private static final String KEY_CONTENT = "Intro:Content";
	private String mContent = "";
	TextView txtDesc;

	public static YSFragment newInstance(String content) {
		YSFragment fragment = new YSFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only mContent survives recreation; the shown text is read again from the database each
		// time the view is built.
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.ysfragment, container, false);
		Vars.scaleViewAndChildren(v.getContext(), v, Vars.scale);
		txtDesc = (TextView) v.findViewById(R.id.txtDesc);
		
		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();
		Cursor c = dba.rawQuery("select * from ys", null);
		
		// A null cursor or an empty table leaves txtDesc as the layout defined it.
		if(c!=null){
			if(c.getCount()!=0){
				txtDesc.setText(c.getString(c.getColumnIndex("info")));
			}
		}
		
		dba.closeDB();
		
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}
}
