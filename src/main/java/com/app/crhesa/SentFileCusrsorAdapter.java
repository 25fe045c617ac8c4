/*
 * Fills a list of sent items from Vars.sentItemvalues rather than from the cursor it was built
 * with: getCount and getView are overridden, and the base cursor methods do nothing. Each row
 * shows one item's fields. Tapping the row opens EmailForm for that item, and the checkbox stores
 * the item's selection and then calls back into the owning SentFileFragment.
 */
package com.app.crhesa;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SentFileCusrsorAdapter extends CursorAdapter {

	LayoutInflater li;
	SentFileFragment p;
	Context context;
	Cursor cr, cur;
	
	public SentFileCusrsorAdapter(Context context, Cursor c, int flags, SentFileFragment v) {
		super(context, c, flags);
		li = LayoutInflater.from(context);
		this.context = context;
		p = v;
				
	}

	@Override
	public int getCount() {
		// The row count follows the shared list, not the cursor.
		return Vars.sentItemvalues.size();
	}

	@Override
	public void bindView(View v, Context arg1, Cursor c) {
		
	}

	@Override
	public View newView(Context arg0, Cursor c, ViewGroup arg2) {
		return null;
	}

	/**
	 * Caches a row's child views. ref holds the position the row is bound to now, so listeners
	 * created once still act on the right item after the view is reused.
	 */
	class ViewHolder
	{
		TextView txtName, txtEmail, txtCompany, txtType;
		LinearLayout layourTemp;
		CheckBox chkSend;
		int ref;
		
		/**
		 * Ensures that each inflated row is scaled only once, however often it is reused.
		 */
		boolean scaled = false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		
		View v = convertView;
		final ViewHolder holder;
		
		if(convertView == null)
		{
			v = li.inflate(R.layout.temp_item, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) v.findViewById(R.id.txtName);
			holder.txtCompany = (TextView) v.findViewById(R.id.txtCompany);
			holder.txtEmail = (TextView) v.findViewById(R.id.txtEmail);
			holder.txtType = (TextView) v.findViewById(R.id.txtType);
			holder.layourTemp = (LinearLayout) v.findViewById(R.id.layourTemp);
			holder.layourTemp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					// Records which sent item was tapped and clears Vars._id before EmailForm
					// opens.
					Vars.sentfile_id = Vars.sentItemvalues.get(holder.ref)._id;
					Vars._id = "";
					
					Vars.tempheader = "Send Email";
					Intent intent = new Intent(context,EmailForm.class);
					context.startActivity(intent);
					
				}
			});
			
			holder.chkSend = (CheckBox) v.findViewById(R.id.chkSend);
			holder.chkSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					CheckBox checkBox = (CheckBox) arg0;
					if (checkBox.isChecked()) 
					{
						Vars.sentItemvalues.get(holder.ref).selected = 1;
					}
					else
					{
						Vars.sentItemvalues.get(holder.ref).selected = 0;
					}
					
					p.checkCheckbox();
				}
			});
			
			v.setTag(holder);
			if(!holder.scaled)
			{
				Vars.scaleViewAndChildrenLayout(context, v, Vars.scale);
				holder.scaled = true;
			}
		}
		else
		{
			holder = (ViewHolder) v.getTag();
			if(!holder.scaled)
			{
				Vars.scaleViewAndChildrenLayout(context, v, Vars.scale);
				holder.scaled = true;
			}
		}
		
		Values dumVal = Vars.sentItemvalues.get(position);
		// Must be updated on every bind, because the click listeners read it to find their item.
		holder.ref = position;
		
		holder.txtName.setText("Name: " + dumVal.appname);
		holder.txtEmail.setText("Email Address: " + dumVal.appemail);
		
		holder.txtCompany.setText("Company Name: " + dumVal.appcompany);
		holder.txtCompany.setVisibility(View.GONE); 
		
		// This replaces the text set above, and the later setVisibility makes the field visible
		// again, so the row ends up showing "Property:".
		holder.txtCompany.setText("Property: " + dumVal.appcompany);
		
		holder.txtType.setText("Date: " + dumVal.appdate);
		holder.txtCompany.setVisibility(View.VISIBLE); 
		
		// The checkbox is set from the item each time, because a reused view keeps the check state
		// of its previous row.
		if(dumVal.selected == 1)
		{
			holder.chkSend.setChecked(true);
		}
		else
		{
			holder.chkSend.setChecked(false);
		}
		
		return v;
	}

    
}
