/*
 * Shows the facilities text of the hotel whose hotid equals Vars.hotid, read from the local hotel
 * table and rendered from HTML into a TextView. The lookup runs in onCreateView, so the text is
 * read again each time the view is created. mContent is written to the saved state and read back
 * in onCreate under KEY_CONTENT.
 */
package com.app.crhesa;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class USPFragment extends Fragment {

	private static final String KEY_CONTENT = "Intro:Content";
	private String mContent = "";
	TextView txtFacilities;

	public static USPFragment newInstance(String facilities) {
		USPFragment fragment = new USPFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.uspfragment, container, false);
		
		Vars.scaleViewAndChildren(v.getContext(), v, Vars.scale);

		txtFacilities = (TextView) v.findViewById(R.id.txtFacilities);
		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();
		// If no hotel row matches, txtFacilities keeps its layout text.
		Cursor c = dba.rawQuery(
				"select * from hotel where hotid ='" + Vars.hotid + "'", null);
		if (c != null) {
			if (c.getCount() != 0) {
				c.moveToFirst();
				txtFacilities.setText(Html.fromHtml(c.getString(c
						.getColumnIndex("hotfacilities"))));
			}
			c.close();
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
