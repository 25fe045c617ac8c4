/*
 * Builds list rows from strings and scales each TextView once by Vars.scale. Both getView and
 * getDropDownView take the row from ArrayAdapter.getView and use its tag as a marker: an untagged
 * view gets a ViewHolder and is scaled, so a recycled view is not scaled again.
 */
package com.app.crhesa;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class listAdapter extends ArrayAdapter<String> {

	private Context privcontext;
	private Typeface customFont;

	class ViewHolder {
		boolean scaled = false;
	}

	public listAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		super(context, textViewResourceId, objects);
		this.privcontext = context;
		// Loads a font file from the app assets once, when the adapter is built.
		customFont = Typeface.createFromAsset(context.getAssets(),
				"MYRIADPRO-REGULAR_1.OTF");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView tv = (TextView) super.getView(position, convertView, parent);
		if (tv.getTag() == null) {
			ViewHolder holder = new ViewHolder();
			holder.scaled = true;
			tv.setTag(holder);
			Vars.scaleViewAndChildrenLayout(privcontext, tv, Vars.scale);
		}
		return tv;
	}
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down rows also come from getView, so they use the same row layout as the closed
		// view.
		TextView tv = (TextView) super.getView(position, convertView, parent);
		if (tv.getTag() == null) {
			ViewHolder holder = new ViewHolder();
			holder.scaled = true;
			tv.setTag(holder);
			Vars.scaleViewAndChildrenLayout(privcontext, tv, Vars.scale);
		}
		return tv;
	}

}
